/*
 * A parcelable point row that pairs a fixed type code with a replaceable PoiItem, passed to
 * NaviActivity as the start and end extras.
 */
package com.norronor.library_amap.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.PoiItem;

/**
 * A row of the route's point list: type 0 start, 1 end, 2 way point.
 */
public class PointBean implements Parcelable {
    private final int type;
    /**
     * Mutable so rows can trade places: exchangeStartAndPoint moves pois between the first and
     * last rows while each row keeps its type.
     */
    private PoiItem poi;

    public PointBean(int type, PoiItem poi) {
        this.type = type;
        this.poi = poi;
    }

    public int getType() {
        return type;
    }

    public PoiItem getPoi() {
        return poi;
    }

    public void setPoi(PoiItem poi) {
        this.poi = poi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // Written after the int and read back in the same order in createFromParcel; a null poi is
        // written and read back as null.
        dest.writeParcelable(poi, flags);
    }

    public static final Creator<PointBean> CREATOR = new Creator<PointBean>() {
        @Override
        public PointBean createFromParcel(Parcel in) {
            return new PointBean(in.readInt(), in.readParcelable(PoiItem.class.getClassLoader()));
        }

        @Override
        public PointBean[] newArray(int size) {
            return new PointBean[size];
        }
    };
}
