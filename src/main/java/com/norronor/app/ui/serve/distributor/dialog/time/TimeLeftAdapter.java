/*
 * Binds each yyyy-MM-dd string to a row that shows the month and day in a 月/日 pattern plus a
 * weekday label from DateUtil. The row at selectedIndex is painted white and every other row a
 * pale tint. setSelectedIndex rebinds the whole list, so the highlight moves to the new row in one
 * step.
 */
package com.norronor.app.ui.serve.distributor.dialog.time;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.motuofans.app.R;
import com.yummo.app.databinding.TimeLeftItemBinding;
import com.norronor.app.base.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import library.common.framework.ui.adapter.recyclerview.CommonAdapter;
import library.common.framework.ui.adapter.recyclerview.ViewHolder;

public final class TimeLeftAdapter extends CommonAdapter<String> {
    /**
     * Defaults to 0, so the first day is highlighted until setSelectedIndex is called.
     */
    public int selectedIndex;

    public TimeLeftAdapter(Context context) {
        super(context, R.layout.time_left_item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = getItem(position);
        TimeLeftItemBinding viewBinding = (TimeLeftItemBinding) holder.getViewBinding();
        viewBinding.tvDate.setText(format(item, "MM月dd日") + "（" + DateUtil.customDayForWeek(item) + "）");

        viewBinding.tvDate.setBackgroundColor(ContextCompat.getColor(mContext, selectedIndex == position ? com.norronor.amap.R.color.c_ffffff : com.norronor.amap.R.color.c_f8f9fd));
    }

    @Override
    public Class<TimeLeftItemBinding> getViewBindClass(int viewType) {
        return TimeLeftItemBinding.class;
    }

    /**
     * Parses with a fixed yyyy-MM-dd pattern and reformats with the given pattern. A string that
     * does not parse prints its stack trace and yields an empty string, so that row shows no date
     * part.
     */
    public final String format(String dateString, String pattern) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
            return DateUtil.format(date, pattern);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int value) {
        this.selectedIndex = value;
        notifyDataSetChanged();
    }

}
