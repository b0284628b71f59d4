/*
 * Shows a confirm dialog built from a fixed layout. show() adds the fragment and returns it at
 * once. The fragment manager commits asynchronously, so the chained setters run before
 * onViewCreated reads the fields. onViewCreated copies the texts and bold flags into the views and
 * wires the two buttons. Each button first asks the DialogListener, if one is set, and leaves
 * closing to it. Otherwise the Listener decides, and with no listener at all the dialog simply
 * closes.
 */
package com.norronor.app.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.motuofans.app.R;

/**
 * A title, a message and two buttons. The texts and the listener are set on the instance that
 * {@link #show(FragmentActivity)} returns, before its view is created.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Return true to keep the dialog open; on false it is dismissed.
     */
    public interface Listener {
        boolean onOk(DialogFragment dialog);

        boolean onCancel(DialogFragment dialog);
    }

    /**
     * The listener dismisses the dialog itself.
     */
    public interface DialogListener {
        void onCancel(DialogFragment dialog);

        void onConfirm(DialogFragment dialog);
    }

    private String title;
    private String message;
    private String cancelText;
    private String confirmText;
    private boolean fakeBoldCancel;
    private boolean fakeBoldConfirm;
    private Listener listener;
    private DialogListener dialogListener;

    /**
     * The tag is the class's simple name. The instance is returned before it is shown so the
     * setters can be chained on it.
     */
    public static ConfirmDialog show(FragmentActivity activity) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(activity.getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
        return dialog;
    }

    /**
     * This sets whether the dialog can be cancelled at all, so false also blocks the back key, not
     * only touches outside.
     */
    public ConfirmDialog setCanceledOnTouchOutside(boolean cancel) {
        setCancelable(cancel);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmDialog setFakeBoldCancel(boolean fakeBold) {
        this.fakeBoldCancel = fakeBold;
        return this;
    }

    public ConfirmDialog setFakeBoldConfirm(boolean fakeBold) {
        this.fakeBoldConfirm = fakeBold;
        return this;
    }

    public ConfirmDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A DialogListener takes precedence over any Listener, because both button handlers check it
     * first.
     */
    public ConfirmDialog setListener(DialogListener listener) {
        this.dialogListener = listener;
        return this;
    }

    /**
     * Does the same as the DialogListener overload of setListener. Its distinct name needs no
     * overload choice, for example when passing null.
     */
    public ConfirmDialog setDialogListener(DialogListener listener) {
        return setListener(listener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_confirm_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.confirmDialogTitle);
        tvTitle.setText(title);
        // A null title hides the whole title view. The other texts are set as given, and a null
        // one leaves its view empty.
        tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.confirmDialogMessage)).setText(message);
        TextView tvCancel = view.findViewById(R.id.confirmDialogCancel);
        tvCancel.setText(cancelText);
        // Fake bold thickens the strokes of the view's current font instead of switching to a bold
        // typeface.
        tvCancel.getPaint().setFakeBoldText(fakeBoldCancel);
        // dismissAllowingStateLoss lets a click close the dialog even after the activity has saved
        // its state.
        tvCancel.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onCancel(this);
            } else if (listener == null || !listener.onCancel(this)) {
                dismissAllowingStateLoss();
            }
        });
        TextView tvConfirm = view.findViewById(R.id.confirmDialogConfirm);
        tvConfirm.setText(confirmText);
        tvConfirm.getPaint().setFakeBoldText(fakeBoldConfirm);
        tvConfirm.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onConfirm(this);
            } else if (listener == null || !listener.onOk(this)) {
                dismissAllowingStateLoss();
            }
        });
    }
}
