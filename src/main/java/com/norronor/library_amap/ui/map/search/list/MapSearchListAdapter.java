/*
 * Fills search-result list rows from POIs. Each row shows the title, the straight-line distance in
 * kilometres from the current location stored in Constants, and an address built from province,
 * city and snippet. The adapter also holds a no-argument callback that callers set and read.
 */
package com.norronor.library_amap.ui.map.search.list;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.norronor.library_amap.R;
import com.norronor.library_amap.common.Constants;
import com.norronor.library_amap.databinding.MapSearchListItemBinding;
import com.norronor.library_amap.utils.map.AMapUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import library.common.framework.ui.adapter.recyclerview.CommonAdapter;
import library.common.framework.ui.adapter.recyclerview.ViewHolder;

public final class MapSearchListAdapter extends CommonAdapter<PoiItem> {
    public Function0<Unit> checkListener;

    public MapSearchListAdapter(Context context) {
        super(context, R.layout.map_search_list_item);
    }

    @Override
    public Class<MapSearchListItemBinding> getViewBindClass(int viewType) {
        return MapSearchListItemBinding.class;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PoiItem item = getItem(position);
        // The cast is valid because getViewBindClass declares MapSearchListItemBinding for every
        // view type.
        MapSearchListItemBinding viewBinding = (MapSearchListItemBinding) holder.getViewBinding();
        viewBinding.tvTitle.setText(item.getTitle());
        viewBinding.tvDistance.setText(calculateDistance(item.getLatLonPoint()));
        // The parts are joined with no separator, and any null part shows up as the text "null".
        viewBinding.tvAddress.setText(item.getProvinceName() + item.getCityName() + item.getSnippet());

    }


    // Distance from the current location, converted from meters to kilometers
    private final String calculateDistance(LatLonPoint location) {
        // If either coordinate of the current location is unknown, or the POI has no point, the
        // distance text is empty.
        if (Constants.INSTANCE.getCurLocationLatitude() != null && Constants.INSTANCE.getCurLocationLongitude() != null && location != null) {
            // Metres are divided by 1000 and shown to one decimal: 2340 m gives 2.34, which shows
            // as "2.3公里". The default locale may use a comma as the separator.
            return String.format("%.1f公里", AMapUtils.calculateLineDistance(Constants.INSTANCE.getCurLocationLatitude(), Constants.INSTANCE.getCurLocationLongitude(), location.getLatitude(), location.getLongitude()) / 1000.0);
        }
        return "";
    }

    public final void setCheckListener(Function0<Unit> listener) {
        checkListener = listener;
    }

    public final Function0<Unit> getCheckListener() {
        return checkListener;
    }
}
