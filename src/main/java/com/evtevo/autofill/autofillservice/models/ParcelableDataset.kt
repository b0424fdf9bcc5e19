/*
 * Parcelable container for autofill field ids, their values and an optional RemoteViews
 * presentation. Callers create it with a presentation, then append ids and values through the add
 * methods. writeToParcel and the Parcel constructor handle the three parts in one fixed order.
 */
package com.evtevo.autofill.autofillservice.models

import android.annotation.TargetApi
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import android.widget.RemoteViews

@TargetApi(Build.VERSION_CODES.O)
class ParcelableDataset private constructor() : Parcelable {

    var fieldIds : MutableList<AutofillId> = ArrayList()
    var fieldValues: MutableList<AutofillValue> = ArrayList()
    var presentation: RemoteViews? = null

    constructor(remoteViews: RemoteViews?) : this() {
        presentation = remoteViews
    }

    /**
     * Reads ids, then values, then presentation, in the same order writeToParcel writes them;
     * changing either side would misread the parcel.
     */
    private constructor(parcel: Parcel) : this() {
        parcel.readTypedList(fieldIds, AutofillId.CREATOR)
        parcel.readTypedList(fieldValues, AutofillValue.CREATOR)
        presentation = parcel.readParcelable(RemoteViews::class.java.classLoader)
    }

    /**
     * Appends without touching fieldValues, so the two lists grow independently.
     */
    fun addFieldId(fieldId: AutofillId) {
        fieldIds.add(fieldId)
    }

    fun addFieldValue(fieldValue: AutofillValue) {
        fieldValues.add(fieldValue)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(fieldIds)
        dest.writeTypedList(fieldValues)
        dest.writeParcelable(presentation, flags)
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<ParcelableDataset> = object : Parcelable.Creator<ParcelableDataset> {
            override fun createFromParcel(parcel: Parcel): ParcelableDataset? {
                return ParcelableDataset(parcel)
            }

            override fun newArray(size: Int): Array<ParcelableDataset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
