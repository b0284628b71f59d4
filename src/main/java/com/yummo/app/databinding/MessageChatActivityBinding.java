/*
 * Collects typed references to eight views under a LinearLayout root, for a screen with a message
 * list, an input field and a refresh container. bind is the entry point. It takes an inflated root
 * and searches for each view by id in a fixed order. It builds the binding only when every search
 * succeeds, and otherwise throws naming the first id that was not found. The public constructor
 * accepts views already resolved and stores them unchanged. The instance itself holds no other
 * state.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import library.common.framework.ui.widget.RoundImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;

/** Binding for message_chat_activity.xml (MessageChatDelegate). */
public final class MessageChatActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvMessage;

  @NonNull
  public final TextView tvRoomName;

  @NonNull
  public final RoundImageView ivRoomLogo;

  @NonNull
  public final View titleBar;

  @NonNull
  public final View keyboardSpace;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final View messageNotifyTip;

  /**
   * Stores the views exactly as given, with no lookups or checks, so argument order must match the
   * field meaning.
   */
  public MessageChatActivityBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvMessage, @NonNull TextView tvRoomName, @NonNull RoundImageView ivRoomLogo, @NonNull View titleBar, @NonNull View keyboardSpace, @NonNull EditText etMessage, @NonNull SmartRefreshLayout refreshLayout, @NonNull View messageNotifyTip) {
    this.rootView = rootView;
    this.rvMessage = rvMessage;
    this.tvRoomName = tvRoomName;
    this.ivRoomLogo = ivRoomLogo;
    this.titleBar = titleBar;
    this.keyboardSpace = keyboardSpace;
    this.etMessage = etMessage;
    this.refreshLayout = refreshLayout;
    this.messageNotifyTip = messageNotifyTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up rvMessage first and messageNotifyTip last. A layout lacking several of these views
   * produces an error for the earliest one in that order.
   */
  @NonNull
  public static MessageChatActivityBinding bind(@NonNull View rootView) {
    int id;
    // Any null result breaks out of this block before the constructor call, so a partly bound
    // object is never returned.
    missingId: {
      id = R.id.rvMessage;
      RecyclerView rvMessage = rootView.findViewById(id);
      if (rvMessage == null) {
        break missingId;
      }

      id = R.id.tvRoomName;
      TextView tvRoomName = rootView.findViewById(id);
      if (tvRoomName == null) {
        break missingId;
      }

      id = R.id.ivRoomLogo;
      RoundImageView ivRoomLogo = rootView.findViewById(id);
      if (ivRoomLogo == null) {
        break missingId;
      }

      id = R.id.titleBar;
      View titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.keyboardSpace;
      View keyboardSpace = rootView.findViewById(id);
      if (keyboardSpace == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = rootView.findViewById(id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.messageNotifyTip;
      View messageNotifyTip = rootView.findViewById(id);
      if (messageNotifyTip == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout, and otherwise throws ClassCastException even though
      // every child was found.
      return new MessageChatActivityBinding((LinearLayout) rootView, rvMessage, tvRoomName, ivRoomLogo, titleBar, keyboardSpace, etMessage, refreshLayout, messageNotifyTip);
    }
    // Reached only by a break, so id still holds the identifier whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
