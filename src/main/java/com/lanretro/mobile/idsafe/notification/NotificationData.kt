/*
 * Carries the id, title, body text and channel of one notification so it can travel as a
 * Parcelable extra through an alarm broadcast. Builder offers a step-by-step way to make one, with
 * id defaulting to 1.
 */
package com.lanretro.mobile.idsafe.notification

import android.os.Parcel
import android.os.Parcelable

data class NotificationData(val id: Int, val title: String, val desc: String,
                            val channelID: String, val channelName: String): Parcelable{
    /**
     * Fields are read in exactly the order writeToParcel writes them. A null string read back
     * becomes empty instead of failing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * 0 signals that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(channelID)
        parcel.writeString(channelName)
    }

    /**
     * A companion named CREATOR compiles to the static CREATOR field that Android looks up to
     * rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<NotificationData> {
        override fun createFromParcel(parcel: Parcel): NotificationData {
            return NotificationData(parcel)
        }

        override fun newArray(size: Int): Array<NotificationData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each setter returns the same builder so calls can be chained. Fields left unset keep their
     * initial values in build().
     */
    class Builder{
        private var id = 1
        private var title = ""
        private var desc = ""
        private var channelID =  ""
        private var channelName =""

        fun id(id :Int) :Builder {
            this.id = id
            return this
        }

        fun title(title :String) :Builder {
            this.title = title
            return this
        }

        fun desc(desc :String) :Builder {
            this.desc = desc
            return this
        }

        fun channelID(channelID :String) :Builder {
            this.channelID = channelID
            return this
        }

        fun channelName(channelName :String) :Builder {
            this.channelName = channelName
            return this
        }

        fun build() :NotificationData{
             return NotificationData(id, title, desc, channelID, channelName)
        }
    }
}
