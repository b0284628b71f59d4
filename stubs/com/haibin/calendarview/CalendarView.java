package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for com.haibin:calendarview's month view (not served): it draws nothing; select(day)
 * stands for the user's tap on a day and tells the listener.
 */
public class CalendarView extends FrameLayout {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private OnCalendarSelectListener listener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    public void select(Calendar day) {
        // Every day goes to onCalendarSelect here, whereas the library sends a day outside its
        // range to onCalendarOutOfRange.
        listener.onCalendarSelect(day, true);
    }
}
