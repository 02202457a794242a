/*
 * Carries a named task event through an Android Parcel and turns its event code into a short
 * phrase for notification text.
 */
package com.quabevel.models

import android.os.Parcel
import android.os.Parcelable

data class TaskEventModel(
    val id: Long,
    val name:String,
    val asset_id: Long,
    var event:String
): Parcelable{

    /**
     * Fields are written in declaration order, and createFromParcel reads them back in that same
     * order, so both methods must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeLong(asset_id)
        out.writeString(event)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskEventModel> {
        override fun createFromParcel(parcel: Parcel): TaskEventModel {
            // A null string read from the parcel makes the non-null assertion throw.
            return TaskEventModel(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TaskEventModel?> {
            return arrayOfNulls(size)
        }
    }

    fun getEventType():String{
        return when(event){
            "task-assigned" -> "newly assigned to you"
            "task-unassigned" -> "unassigned from you"
            "task-deleted" -> "deleted"
            else -> ""
        }
    }

    /**
     * For an unrecognised event code the phrase is empty, so the text is just the name followed by
     * a space.
     */
    fun getNotificationText() : String{
        return "$name ${getEventType()}"
    }



}
