/*
 * Carries a device update record (id, type, latest version, force flag as an Int, optional url)
 * across an Android Parcel, writing and reading fields in the same order.
 */
package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * 设备更新数据
 */
data class DeviceUpdateResponse(
        val id: String,
        val type: String,
        val latestVersion: String,
        val isForceUpdate: Int,
        val url: String?
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(type)
        dest.writeString(latestVersion)
        // isForceUpdate stays a raw Int, not a Boolean, so any value, not only 0 or 1, round-trips
        // unchanged.
        dest.writeInt(isForceUpdate)
        dest.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<DeviceUpdateResponse> {
        override fun createFromParcel(parcel: Parcel) = DeviceUpdateResponse(
                id = parcel.readString()!!,
                type = parcel.readString()!!,
                latestVersion = parcel.readString()!!,
                isForceUpdate = parcel.readInt(),
                url = parcel.readString()
        )

        override fun newArray(size: Int): Array<DeviceUpdateResponse?> {
            return arrayOfNulls(size)
        }
    }
}
