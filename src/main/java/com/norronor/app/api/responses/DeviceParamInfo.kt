/*
 * Carries one parameter's seven nullable strings plus its sort, top, topSort and isOnline fields,
 * and converts it to and from an Android Parcel so DeviceParamBody can embed a list of them.
 * Several fields are var, so a holder can change the display value, ordering and pin state in
 * place before writing it again.
 */
package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable

data class DeviceParamInfo(
        val code: String?, // 代码
        val name: String?, // 名称
        val value: String?, // 值
        var valueShow: String?, // 显示值
        val state: String?, // 状态
        val icon: String?, // 图标
        val unit: String?, // 单位
        var sort: Int, // 排序
        var top:Boolean, // 是否置顶
        var topSort:Int,  // 置顶排序
        var isOnline: Boolean // 在线状态
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // All seven strings may be null and are written in declaration order. createFromParcel
        // reads them back without !!, so nulls round-trip.
        dest.writeString(code)
        dest.writeString(name)
        dest.writeString(value)
        dest.writeString(valueShow)
        dest.writeString(state)
        dest.writeString(icon)
        dest.writeString(unit)
        dest.writeInt(sort)
        // top and isOnline are encoded as 1 or 0, with topSort between them, so reordering these
        // writes breaks the matching reads.
        dest.writeInt(if(top)1 else 0)
        dest.writeInt(topSort)
        dest.writeInt(if(isOnline)1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<DeviceParamInfo> {
        override fun createFromParcel(parcel: Parcel) = DeviceParamInfo(
                code = parcel.readString(),
                name = parcel.readString(),
                value = parcel.readString(),
                valueShow = parcel.readString(),
                state = parcel.readString(),
                icon = parcel.readString(),
                unit = parcel.readString(),
                sort = parcel.readInt(),
                top = parcel.readInt() != 0,
                topSort = parcel.readInt(),
                isOnline = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<DeviceParamInfo?> {
            return arrayOfNulls(size)
        }
    }
}
