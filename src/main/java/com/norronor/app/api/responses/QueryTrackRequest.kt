/*
 * Packs key, sid, tid, trid, an optional vehicleId and the start and end TrackPointRequest points
 * into a Parcelable. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable

data class QueryTrackRequest(
    /**
     * 秘钥
     */
    val key: String,
    /**
     * 服务id
     */
    val sid: Long,

    /**
     * 终端id
     */
    val tid: Long,
    val trid: Long,
    /**
     * 车id
     */
    val vehicleId: String?,
    /**
     * 起点
     */
    val startPoint: TrackPointRequest,

    /**
     * 终点
     */
    val endPoint: TrackPointRequest,

    ) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        TrackPointRequest.CREATOR.createFromParcel(parcel),
        TrackPointRequest.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeLong(sid)
        parcel.writeLong(tid)
        parcel.writeLong(trid)
        parcel.writeString(vehicleId)
        // Each point writes itself inline with no null marker, start before end, which is why the
        // constructor reads them through TrackPointRequest.CREATOR in that order.
        startPoint.writeToParcel(parcel, flags)
        endPoint.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QueryTrackRequest> {
        override fun createFromParcel(parcel: Parcel): QueryTrackRequest {
            return QueryTrackRequest(parcel)
        }

        override fun newArray(size: Int): Array<QueryTrackRequest?> {
            return arrayOfNulls(size)
        }
    }
}
