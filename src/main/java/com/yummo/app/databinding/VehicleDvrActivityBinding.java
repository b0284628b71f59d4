/*
 * Binds a screen layout combining a video player, a calendar, a record label, a list and two
 * container views under a LinearLayout root. bind resolves the six children in a fixed order with
 * the labeled-block pattern. It either returns a complete instance or throws naming the first ID
 * that could not be found.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.haibin.calendarview.CalendarView;
import com.motuofans.app.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/** Binding for vehicle_dvr_activity.xml (VehicleDvrDelegate). */
public final class VehicleDvrActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * A GSYVideoPlayer library type. The view with the videoPlayer ID must be this class or a
   * subclass, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final StandardGSYVideoPlayer videoPlayer;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final View llCurDate;

  @NonNull
  public final View llCalendarView;

  @NonNull
  public final TextView tvVideoRecord;

  @NonNull
  public final RecyclerView rvDvr;

  public VehicleDvrActivityBinding(@NonNull LinearLayout rootView, @NonNull StandardGSYVideoPlayer videoPlayer, @NonNull CalendarView calendarView, @NonNull View llCurDate, @NonNull View llCalendarView, @NonNull TextView tvVideoRecord, @NonNull RecyclerView rvDvr) {
    this.rootView = rootView;
    this.videoPlayer = videoPlayer;
    this.calendarView = calendarView;
    this.llCurDate = llCurDate;
    this.llCalendarView = llCalendarView;
    this.tvVideoRecord = tvVideoRecord;
    this.rvDvr = rvDvr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleDvrActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.videoPlayer;
      StandardGSYVideoPlayer videoPlayer = rootView.findViewById(id);
      if (videoPlayer == null) {
        break missingId;
      }

      id = R.id.calendarView;
      // This is the CalendarView from the com.haibin calendar library, not the Android framework's
      // CalendarView, so the layout must declare that class.
      CalendarView calendarView = rootView.findViewById(id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.llCurDate;
      View llCurDate = rootView.findViewById(id);
      if (llCurDate == null) {
        break missingId;
      }

      id = R.id.llCalendarView;
      View llCalendarView = rootView.findViewById(id);
      if (llCalendarView == null) {
        break missingId;
      }

      id = R.id.tvVideoRecord;
      TextView tvVideoRecord = rootView.findViewById(id);
      if (tvVideoRecord == null) {
        break missingId;
      }

      id = R.id.rvDvr;
      RecyclerView rvDvr = rootView.findViewById(id);
      if (rvDvr == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The root must be a LinearLayout or the cast
      // throws.
      return new VehicleDvrActivityBinding((LinearLayout) rootView, videoPlayer, calendarView, llCurDate, llCalendarView, tvVideoRecord, rvDvr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
