/*
 * Bundles a device's id, name, cover, type code, wifi and bluetooth flags, and optional lists of
 * DeviceParamInfo and DeviceModuleList, and flattens it into an Android Parcel. writeToParcel
 * emits the scalars first, then each list as a presence flag, a count and the elements, each
 * written by its own writeToParcel. CREATOR reads everything back in exactly that order. Both
 * nested lists share one Parcel stream, so any change to the layout of DeviceParamInfo or
 * DeviceModuleList shifts every later read here.
 */
package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable

data class DeviceParamBody(
        val id: String,
        val name: String?,
        val cover: String?,
        val typeCode: String,
        val wifi: Boolean,
        val bluetooth: Boolean,
        val params: List<DeviceParamInfo>?,
        val moduleList: List<DeviceModuleList>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(cover)
        dest.writeString(typeCode)
        // Booleans travel as ints, 1 for true and 0 for false, and are decoded with != 0 on read.
        dest.writeInt(if(wifi) 1 else 0)
        dest.writeInt(if(bluetooth) 1 else 0)
        val params = this.params
        when {
            // A null list writes only 0 and no count, so the reader must not read a size after a 0
            // flag. An empty list writes 1 and then 0.
            params == null -> dest.writeInt(0)
            else -> {
                // presence flag, then the element count
                dest.writeInt(1)
                dest.writeInt(params.size)
                for (param in params) {
                    param.writeToParcel(dest, flags)
                }
            }
        }
        val moduleList = this.moduleList
        when {
            moduleList == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(moduleList.size)
                for (module in moduleList) {
                    module.writeToParcel(dest, flags)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<DeviceParamBody> {
        override fun createFromParcel(parcel: Parcel) = DeviceParamBody(
                id = parcel.readString()!!,
                name = parcel.readString(),
                cover = parcel.readString(),
                typeCode = parcel.readString()!!,
                wifi = parcel.readInt() != 0,
                bluetooth = parcel.readInt() != 0,
                params = when(parcel.readInt()) {
                    // Any nonzero flag means a count and that many DeviceParamInfo records follow.
                    // For example, 1, 2 and then two records rebuild a two-element list.
                    0 -> null
                    else -> {
                        val size = parcel.readInt()
                        val list = ArrayList<DeviceParamInfo>(size)
                        for (index in 0 until size) {
                            list.add(DeviceParamInfo.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                },
                moduleList = when(parcel.readInt()) {
                    // A 0 flag restores a null moduleList, which stays distinct from an empty
                    // list.
                    0 -> null
                    else -> {
                        val size = parcel.readInt()
                        val list = ArrayList<DeviceModuleList>(size)
                        for (index in 0 until size) {
                            list.add(DeviceModuleList.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                }
        )

        override fun newArray(size: Int): Array<DeviceParamBody?> {
            return arrayOfNulls(size)
        }
    }
}
