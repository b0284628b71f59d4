package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * 采购车,采购单 通用POJO
 *
 * @param id 采购车商品id 用于删除采购车商品使用
 *
 * @param goodsDistributorId 采购商id
 *
 * @param spec 商品规格
 *
 * @param specPic 规格图片
 *
 * @param specCode 规格编码
 *
 * @param goodsCode 商品编码 创建采购单使用
 *
 * @param number 货品数量 创建采购单使用
 *
 * @param goodsName 商品名称
 *
 * @param cover 商品封面
 *
 * @param unit 单位
 *
 * @param wholesalesPrice 货品批发价
 *
 * @param vipWholesalesPrice 货品VIP批发价
 *
 */
data class PurchaseCart(
    val id: String,
    val goodsDistributorId: String?,
    val spec: String,
    val specPic: String?,
    val specCode: String,
    val goodsCode: String,
    var number: Int,
    val goodsName: String?,
    val cover: String?,
    val unit: String?,
    val stock: Int,
    val wholesalesPrice: Double,
    val vipWholesalesPrice: Double
) : Parcelable {
    /**
     * Read order mirrors writeToParcel field for field, including stock before the two prices.
     * Since number is a var, the parcel carries whatever value it held at write time.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    /**
     * Two entries are equal whenever specCode matches, regardless of id, number or prices, so list
     * searches such as contains or indexOf find a cart line by spec code alone. Any other type is
     * never equal. The hash follows the spec code too, so hash sets and map keys agree.
     */
    override fun equals(other: Any?): Boolean {
        if (other is PurchaseCart) {
            return specCode == other.specCode
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return specCode.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(goodsDistributorId)
        parcel.writeString(spec)
        parcel.writeString(specPic)
        parcel.writeString(specCode)
        parcel.writeString(goodsCode)
        parcel.writeInt(number)
        parcel.writeString(goodsName)
        parcel.writeString(cover)
        parcel.writeString(unit)
        parcel.writeInt(stock)
        parcel.writeDouble(wholesalesPrice)
        parcel.writeDouble(vipWholesalesPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR field to rebuild entries and arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseCart> {
        override fun createFromParcel(parcel: Parcel): PurchaseCart {
            return PurchaseCart(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseCart?> {
            return arrayOfNulls(size)
        }
    }
}
