/*
 * Holds one device's dashboard record (identity, state, location, Wi-Fi and Bluetooth connection
 * settings, and nested function and module lists) and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the fields in constructor order, and CREATOR.createFromParcel
 * reads them back in exactly that order, so the two must always change together. A nullable double
 * or list is preceded by an int flag, 0 for null and 1 for present. Booleans travel as 0/1 ints,
 * and list elements are written and read by ProductDevice and DeviceModuleList themselves.
 */
package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

/**
 * The reader applies !! to id, deviceCode, deviceModel, productCode and typeCode, so a parcel that
 * carries null in any of those slots throws while it is being read.
 */
data class DeviceDashboard(
    /** 记录ID */
    val id: String,
    /** 设备编码 */
    val deviceCode: String,
    /** 设备型号 */
    val deviceModel: String,
    /** 设备状态 */
    val deviceState: String?,
    /** 电锁状态 */
    val electricLockState: String?,
    val equipmentState: String?,
    /** 设备地址 */
    val address: String?,
    /** 设备定位-纬度 */
    val latitude: Double?,
    /** 设备定位-经度 */
    val longitude: Double?,
    /** 设备别名 */
    val name: String?,
    /** 设备图片 */
    val picture: String?,
    /** 产品Key */
    val productCode: String,
    /** 类型key */
    val typeCode: String,
    /** 数据分组key */
    val dataGroupCode: String?,
    /** 是否存在子设备 */
    val hasChild: Boolean,
    /** 设备功能列表 */
    val funcList: List<ProductDevice>?,
    /** Wifi服务器ip */
    val wifiIp: String?,
    /** Wifi服务器端口号 */
    val wifiPort: String?,
    /** 蓝牙连接名称前缀 */
    val bluetoothNamePrefix: String?,
    /** 蓝牙连接服务UUID */
    val bluetoothServiceUuid: String?,
    /** 蓝牙连接通知UUID */
    val bluetoothNotifyUuid: String?,
    /** 蓝牙连接写入UUID */
    val bluetoothWriteUuid: String?,
    /** 蓝牙特征值 */
    val bluetoothCharacteristic: String?,
    /** 屏幕连接指令数据格式 */
    val screenProtocolDataFormat: String?,
    /** 是否支持驾驶舱功能 */
    val supportDashboard: Boolean,
    /** 设备模块列表 */
    val moduleList: List<DeviceModuleList>?,
    /** 是否支持wifi连接 */
    val wifi: Boolean,
    /** 是否支持蓝牙连接 */
    val bluetooth: Boolean,
    /** 是否需要蓝牙匹配 */
    val needMatchBluetooth: Boolean
) : Parcelable {
    /**
     * No field is a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.deviceCode)
        parcel.writeString(this.deviceModel)
        parcel.writeString(this.deviceState)
        parcel.writeString(this.electricLockState)
        parcel.writeString(this.equipmentState)
        parcel.writeString(this.address)
        // The field is copied into a local so it can be smart-cast to Double. The flag tells the
        // reader whether a double follows: null writes only 0, while 31.2 writes 1 and then 31.2.
        val latitude = this.latitude
        if (latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }
        // Same flag-then-value layout as latitude, and it is read back by the second
        // nullable-double argument.
        val longitude = this.longitude
        if (longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
        parcel.writeString(this.name)
        parcel.writeString(this.picture)
        parcel.writeString(this.productCode)
        parcel.writeString(this.typeCode)
        parcel.writeString(this.dataGroupCode)
        // The reader treats any nonzero int as true, so 1 and 0 round-trip to true and false.
        parcel.writeInt(if (this.hasChild) 1 else 0)
        // The list is laid out as a presence flag, a size and then each element inline. For
        // example, two functions write 1, then 2, then two ProductDevice blocks, while null writes
        // only 0.
        if (funcList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            val funcList = this.funcList
            funcList?.let {
                parcel.writeInt(it.size)
                for (destination in it) {
                    // Each element appends its own fields directly into this parcel, so
                    // ProductDevice's reader must consume exactly what its writer produced, or
                    // every field after the list shifts.
                    destination.writeToParcel(parcel, flags)
                }
            }
        }
        parcel.writeString(this.wifiIp)
        parcel.writeString(this.wifiPort)
        parcel.writeString(this.bluetoothNamePrefix)
        parcel.writeString(this.bluetoothServiceUuid)
        parcel.writeString(this.bluetoothNotifyUuid)
        parcel.writeString(this.bluetoothWriteUuid)
        parcel.writeString(this.bluetoothCharacteristic)
        parcel.writeString(this.screenProtocolDataFormat)
        parcel.writeInt(if (this.supportDashboard) 1 else 0)
        // Same flag, size and elements layout as funcList, with DeviceModuleList elements.
        if (moduleList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            val moduleList = this.moduleList
            moduleList?.let {
                parcel.writeInt(it.size)
                for (destination in it) {
                    destination.writeToParcel(parcel, flags)
                }
            }
        }
        // These three flags close the parcel and must stay in the same order as the last three
        // readInt calls.
        parcel.writeInt(if (this.wifi) 1 else 0)
        parcel.writeInt(if (this.bluetooth) 1 else 0)
        parcel.writeInt(if (this.needMatchBluetooth) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceDashboard> =
            object : Parcelable.Creator<DeviceDashboard> {
                // The arguments are evaluated left to right, and each call consumes the next slot
                // in the parcel. Reordering either side misaligns every later field.
                override fun createFromParcel(parcel: Parcel): DeviceDashboard =
                    DeviceDashboard(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else {
                            // The size is read only after a nonzero presence flag. A size of 0
                            // yields an empty list rather than null, which keeps an empty list
                            // distinct from a missing one.
                            val size = parcel.readInt()
                            val arrayList =
                                ArrayList<ProductDevice>(size)
                            var i = 0
                            while (i != size) {
                                arrayList.add(ProductDevice.CREATOR.createFromParcel(parcel))
                                i++
                            }
                            arrayList
                        },
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else {
                            // Mirrors the funcList read, with elements built by
                            // DeviceModuleList.CREATOR.
                            val size = parcel.readInt()
                            val arrayList =
                                ArrayList<DeviceModuleList>(size)
                            var i = 0
                            while (i != size) {
                                arrayList.add(DeviceModuleList.CREATOR.createFromParcel(parcel))
                                i++
                            }
                            arrayList
                        },
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                    )

                // Supplies the typed array the Parcelable framework needs when unparceling arrays
                // of this type. Its slots start as null.
                override fun newArray(size: Int): Array<DeviceDashboard?> =
                    arrayOfNulls(size)
            }
    }
}
