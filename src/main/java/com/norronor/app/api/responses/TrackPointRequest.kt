/*
 * A Parcelable point with no fields. writeToParcel writes nothing and createFromParcel reads
 * nothing, so a point always comes back as a fresh empty instance.
 */
package com.norronor.app.api.responses

import android.os.Parcel
import android.os.Parcelable

/**
 * A point of a track query. It is written into its QueryTrackRequest's parcel inline.
 */
class TrackPointRequest() : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        // No file descriptors are held, so no content flags are set.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrackPointRequest> {
        override fun createFromParcel(parcel: Parcel): TrackPointRequest {
            return TrackPointRequest()
        }

        override fun newArray(size: Int): Array<TrackPointRequest?> {
            return arrayOfNulls(size)
        }
    }
}
