/*
 * Renders a flat list of strings as two kinds of rows: each non-empty string becomes a header
 * showing its text, and each empty string becomes a row holding a nested three-column grid of time
 * labels. The type mapping in the constructor, getLayoutId and getViewBindClass each compare only
 * against DateItem's type, so any other view type falls to the video layout and binding. The inner
 * DvrVideoAdapter fills each grid, and ItemTypeEnum supplies the integer view types.
 */
package com.norronor.app.ui.serve.dvr;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewbinding.ViewBinding;

import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.yummo.app.databinding.DvrDateItemLayoutBinding;
import com.yummo.app.databinding.DvrVideoChildItemBinding;
import com.yummo.app.databinding.DvrVideoItemLayoutBinding;
import com.norronor.amap.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import library.common.framework.ui.adapter.recyclerview.CommonAdapter;
import library.common.framework.ui.adapter.recyclerview.MultiTypeAdapter;
import library.common.framework.ui.adapter.recyclerview.MultiTypeSupport;
import library.common.framework.ui.adapter.recyclerview.ViewHolder;

public final class VehicleDvrAdapter extends MultiTypeAdapter<String> {

    public VehicleDvrAdapter(Context context) {
        super(context, new MultiTypeSupport<String>() {
            // non-empty items are month headers, empty ones are video rows
            @Override
            public int getItemViewType(String item, int position) {
                // TextUtils.isEmpty also treats null as empty, so a null entry becomes a video
                // row, not a header.
                VehicleDvrAdapter.ItemTypeEnum itemType = !TextUtils.isEmpty(item) ? VehicleDvrAdapter.ItemTypeEnum.DateItem : VehicleDvrAdapter.ItemTypeEnum.VideoItem;
                return itemType.getType();
            }

            @Override
            public int getLayoutId(int viewType) {
                return VehicleDvrAdapter.ItemTypeEnum.DateItem.getType() == viewType ? com.motuofans.app.R.layout.dvr_date_item_layout : com.motuofans.app.R.layout.dvr_video_item_layout;
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = this.getItem(position);
        int itemViewType = this.getItemViewType(position);
        ViewBinding viewBinding = holder.getViewBinding();
        // The casts below must agree with getViewBindClass, which maps the same view type to the
        // same binding class.
        if (itemViewType == ItemTypeEnum.DateItem.getType()) {
            ((DvrDateItemLayoutBinding)viewBinding).tvDate.setText(item);
        } else {
            // Each bind of a video row builds a fresh three-column grid and child adapter for its
            // nested list; the divider is added on the first bind only.
            DvrVideoItemLayoutBinding binding = (DvrVideoItemLayoutBinding)viewBinding;
            binding.rv.setLayoutManager(new GridLayoutManager(this.mContext, 3));
            // Every video row gets the same fixed four time labels, through a new child adapter
            // that replaces the old one on each bind.
            binding.rv.setAdapter(new DvrVideoAdapter(this.mContext, new ArrayList<>(Arrays.asList("05:00", "06:00", "07:00", "08:00"))));
            // divider sized dp_10, attached to the grid below
            RecyclerViewDivider.Builder builder = RecyclerViewDivider.with(this.mContext);
            builder.size(this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_10));
            builder.asSpace();
            RecyclerViewDivider divider = builder.build();
            // Row views are recycled, so without this check each rebind would stack another
            // spacing decoration onto the same grid.
            if (binding.rv.getItemDecorationCount() == 0) {
                divider.addTo(binding.rv);
            }
        }

    }

    @Override
    public Class<? extends ViewBinding> getViewBindClass(int viewType) {
        return ItemTypeEnum.DateItem.getType() == viewType ? DvrDateItemLayoutBinding.class : DvrVideoItemLayoutBinding.class;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing
     * VehicleDvrAdapter; it binds each string to tvTime in a dvr_video_child_item cell.
     */
    public final class DvrVideoAdapter extends CommonAdapter<String> {
        public DvrVideoAdapter(Context context, List<String> dataSource) {
            super(context, dataSource, com.motuofans.app.R.layout.dvr_video_child_item);
        }

        @Override
        public int getItemCount() {
            return this.getDataSource().size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String item = this.getItem(position);
            ((DvrVideoChildItemBinding)holder.getViewBinding()).tvTime.setText(item);
        }

        @Override
        public Class<DvrVideoChildItemBinding> getViewBindClass(int viewType) {
            return DvrVideoChildItemBinding.class;
        }
    }

    /**
     * DateItem's value is the only one compared anywhere in this file, so VideoItem acts as the
     * fallback for every other view type.
     */
    public static enum ItemTypeEnum {
        DateItem(0),
        VideoItem(1);

        public final int type;

        private ItemTypeEnum(int type) {
            this.type = type;
        }

        public final int getType() {
            return this.type;
        }

    }
}
