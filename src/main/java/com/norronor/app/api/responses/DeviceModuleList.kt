/*
 * Carries one module entry (id, code, optional name and icon, sort position) through an Android
 * Parcel, for example inside DeviceParamBody. writeToParcel and CREATOR.createFromParcel must keep
 * the same field order.
 */
package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable

data class DeviceModuleList(
        val id: String,
        val code: String,
        val name: String?,
        val icon: String?,
        val sort: Int): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(code)
        dest.writeString(name)
        dest.writeString(icon)
        dest.writeInt(sort)
    }

    companion object CREATOR : Parcelable.Creator<DeviceModuleList> {
        override fun createFromParcel(parcel: Parcel): DeviceModuleList {
            // Reads fields in writeToParcel's order; the two !! require id and code to be
            // non-null, so a null there throws.
            return DeviceModuleList(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<DeviceModuleList?> {
            return arrayOfNulls(size)
        }
    }
}
