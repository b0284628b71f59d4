/*
 * Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch (not served; the
 * real one asks AMap's servers). A run or a test puts the places a keyword finds with
 * putPois(keyword, list); searchPOIAsyn() answers, on the main looper with rCode 1000, the places
 * put under every keyword that contains the query's keyword (case-insensitive) and, when the query
 * names a city, lie in it; nothing matching gives an empty list.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    private static final Map<String, List<PoiItem>> places = new LinkedHashMap<>();

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public String getQueryString() { return keyword; }

        public String getCity() { return city; }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public static synchronized void putPois(String keyword, List<PoiItem> pois) {
        places.put(keyword, new ArrayList<>(pois));
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<>();
        String wanted = query.getQueryString() == null ? "" : query.getQueryString().toLowerCase();
        synchronized (PoiSearch.class) {
            for (Map.Entry<String, List<PoiItem>> entry : places.entrySet()) {
                if (!wanted.isEmpty() && entry.getKey().toLowerCase().contains(wanted)) {
                    for (PoiItem item : entry.getValue()) {
                        if (query.getCity() == null || query.getCity().isEmpty() || query.getCity().equals(item.getCityName())) {
                            found.add(item);
                        }
                    }
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onPoiSearched(new PoiResult(found), 1000);
        });
    }
}
