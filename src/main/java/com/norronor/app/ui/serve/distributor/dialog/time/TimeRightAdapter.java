/*
 * Binds time-slot entries, each an IdNameBean whose name is a time label, and marks the selected
 * slot with a blue label and a visible indicator. Each row also joins selectDayValue with its
 * label to judge whether the slot is already past, dims and disables it if so, and registers
 * llRoot as a click target. Changing the day or the selection rebinds every row, so the past-slot
 * checks follow the chosen day.
 */
package com.norronor.app.ui.serve.distributor.dialog.time;

import android.content.Context;
import android.view.View;

import com.motuofans.app.R;
import com.yummo.app.databinding.TimeRightItemBinding;
import com.norronor.app.base.api.responses.IdNameBean;
import com.norronor.app.base.util.DateUtil;

import library.common.framework.ui.adapter.recyclerview.CommonAdapter;
import library.common.framework.ui.adapter.recyclerview.ViewHolder;

public final class TimeRightAdapter extends CommonAdapter<IdNameBean> {
    public int selectedIndex;
    /**
     * Starts as the current date in the yyyy-MM-dd form, so until a day is chosen, slots are
     * judged against today.
     */
    public String selectDayValue = DateUtil.getNowDate("yyyy-MM-dd");

    public TimeRightAdapter(Context context) {
        super(context, R.layout.time_right_item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IdNameBean item = getItem(position);
        TimeRightItemBinding viewBinding = (TimeRightItemBinding) holder.getViewBinding();
        viewBinding.tvTime.setText(item.getName());

        viewBinding.tvTime.setTextColor(mContext.getResources().getColor(position == selectedIndex ? com.norronor.amap.R.color.c_2778FB : com.norronor.amap.R.color.c_131d34));

        viewBinding.selectedIndicator.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);

        // time slots already in the past are dimmed and disabled
        String slotTime = selectDayValue + " " + item.getName() + ":00";
        // For a name of 09:30 the string becomes the day, a space and 09:30:00, which gives
        // compareSecond a full date-time to compare with the current time.
        boolean notPast = DateUtil.compareSecond(DateUtil.getNowDate(), slotTime);
        viewBinding.llRoot.setAlpha(notPast ? 1.0f : 0.5f);
        viewBinding.llRoot.setEnabled(notPast);

        holder.addOnClickListener(R.id.llRoot);
    }

    @Override
    public Class<TimeRightItemBinding> getViewBindClass(int viewType) {
        return TimeRightItemBinding.class;
    }

    public final String getSelectDayValue() {
        return this.selectDayValue;
    }

    public final void setSelectDayValue(String value) {
        this.selectDayValue = value;
        notifyDataSetChanged();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * No bounds check is made; a value outside the list simply matches no position, so no row is
     * highlighted.
     */
    public final void setSelectedIndex(int value) {
        this.selectedIndex = value;
        notifyDataSetChanged();
    }
}
