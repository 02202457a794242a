/*
 * Carries one video call's signalling data between an origin and a destination asset, and makes it
 * Parcelable so it can be passed between Android components. writeToParcel writes each field in a
 * fixed order, and CREATOR.createFromParcel reads them back in that same order, so both must
 * change together. The sdp object crosses the parcel as JSON text and is parsed again on read.
 */
package com.quabevel.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class VideoCallModel(
		val origin_asset_id: Long,
		val dest_asset_id: Long,
		var type: String,
		val origin_asset_type_name: String,
		val origin_asset_name: String,
		var video_call_id: String,
		var answer: String?,
		var sdp: JSONObject?,
		var reason: String?,
		var missed_call_timeout: Int
) : Parcelable {
	/**
	 * Builds a model from a type alone: both ids are 0, the names and call id are empty, sdp is
	 * null and the missed-call timeout is 10.
	 */
	constructor(t: String) : this(0, 0, t, "", "", "", "", null, "", 10) {

	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeLong(origin_asset_id)
		out.writeLong(dest_asset_id)
		out.writeString(type)
		out.writeString(origin_asset_type_name)
		out.writeString(origin_asset_name)
		out.writeString(video_call_id)
		out.writeString(answer)
		// sdp is written as its JSON text so that a null JSONObject can be stored and read back as
		// null.
		out.writeString(sdp?.toString())
		out.writeString(reason)
		out.writeInt(missed_call_timeout)
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<VideoCallModel> = object : Parcelable.Creator<VideoCallModel> {


			override fun createFromParcel(parcel: Parcel): VideoCallModel {
				// The four non-null strings are asserted with !!, so a null read in those
				// positions throws instead of building a model.
				return VideoCallModel(parcel.readLong(),
										parcel.readLong(),
										parcel.readString()!!,
										parcel.readString()!!,
										parcel.readString()!!,
										parcel.readString()!!,
										parcel.readString(),
										parcel.readString()?.let { JSONObject(it) },
										parcel.readString(),
										parcel.readInt())
			}

			override fun newArray(size: Int): Array<VideoCallModel?> {
				return kotlin.arrayOfNulls(size)
			}
		}

	}

}
