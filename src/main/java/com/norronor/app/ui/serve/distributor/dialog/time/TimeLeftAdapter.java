package com.norronor.app.ui.serve.distributor.dialog.time;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.motuofans.app.R;
import com.yummo.app.databinding.TimeLeftItemBinding;
import com.norronor.app.base.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import library.common.framework.ui.adapter.recyclerview.CommonAdapter;
import library.common.framework.ui.adapter.recyclerview.ViewHolder;

/**
 * Left column of the time dialog. Each item is a "yyyy-MM-dd" date string, and only the row at
 * selectedIndex gets the c_ffffff background; every other row gets c_f8f9fd.
 */
public final class TimeLeftAdapter extends CommonAdapter<String> {
    public int selectedIndex;

    public TimeLeftAdapter(Context context) {
        super(context, R.layout.time_left_item);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        String item = getItem(position);
        TimeLeftItemBinding viewBinding = (TimeLeftItemBinding) holder.getViewBinding();
        TextView textView = viewBinding.tvDate;
        Intrinsics.checkNotNullExpressionValue(item, "item");
        // For example, "2023-07-05" shows "07月05日" followed by the weekday in full-width
        // parentheses. A string that fails to parse shows only the parenthesised part.
        textView.setText(format(item, "MM月dd日") + "（" + DateUtil.customDayForWeek(item) + "）");
        TextView txt = viewBinding.tvDate;

        txt.setBackgroundColor(ContextCompat.getColor(selectedIndex == position ? mContext : mContext, selectedIndex == position ? com.norronor.amap.R.color.c_ffffff : com.norronor.amap.R.color.c_f8f9fd));
    }

    @Override
    public Class<TimeLeftItemBinding> getViewBindClass(int viewType) {
        return TimeLeftItemBinding.class;
    }

    /**
     * Input must start with a "yyyy-MM-dd" date. A ParseException is printed and turned into "",
     * so a bad item never throws during binding.
     */
    public final String format(String dateString, String pattern) {
        Intrinsics.checkNotNullParameter(dateString, "dateString");
        Intrinsics.checkNotNullParameter(pattern, "pattern");
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
            String format = DateUtil.format(date, pattern);
            Intrinsics.checkNotNullExpressionValue(format, "format(date, pattern)");
            return format;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Rebinds every row so the old and new selection both repaint. The value is not range-checked,
     * and an index outside the list leaves no row highlighted.
     */
    public final void setSelectedIndex(int value) {
        this.selectedIndex = value;
        notifyDataSetChanged();
    }

}
