/*
 * Carries one product device record as a Parcelable so it can pass between Android components.
 * writeToParcel writes the eleven fields in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two lists must change together.
 */
package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * @param dataGroupCode 数据域编码
 *
 * @param icon 图标
 *
 * @param id ID
 *
 * @param isShow 是否显示
 *
 * @param name 名称
 *
 * @param productCode 产品编码
 *
 * @param productTypeCode 产品类型
 *
 * @param sort 排序
 *
 * @param typeCode 类型编码
 *
 * @param wifi 是否连接WIFI
 *
 * @param bluetooth 是否连接bluetooth
 **/
data class ProductDevice(
    val dataGroupCode: String,
    val icon: String?,
    val id: String,
    val isShow: Int,
    val name: String?,
    val productCode: String,
    val productTypeCode: String,
    val sort: Int,
    val typeCode: String,
    val wifi: Boolean,
    val bluetooth: Boolean
) : Parcelable {
    /**
     * The !! reads throw if dataGroupCode, id, productCode, productTypeCode or typeCode arrive as
     * null; only icon and name may be null. Any nonzero int reads back as true for wifi and
     * bluetooth.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dataGroupCode)
        parcel.writeString(icon)
        parcel.writeString(id)
        parcel.writeInt(isShow)
        parcel.writeString(name)
        parcel.writeString(productCode)
        parcel.writeString(productTypeCode)
        parcel.writeInt(sort)
        parcel.writeString(typeCode)
        // Booleans are written as 1 or 0, so wifi true becomes 1 and reads back as true.
        parcel.writeInt(if (wifi) {
            1
        } else {
            0
        })
        parcel.writeInt(if (bluetooth) {
            1
        } else {
            0
        })
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductDevice> {
        override fun createFromParcel(parcel: Parcel): ProductDevice {
            return ProductDevice(parcel)
        }

        override fun newArray(size: Int): Array<ProductDevice?> {
            return arrayOfNulls(size)
        }
    }

}
