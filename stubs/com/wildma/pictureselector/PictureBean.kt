/*
 * Stand-in for the picture selector SDK's result: the chosen picture's uri.
 */
package com.wildma.pictureselector

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class PictureBean(val uri: Uri?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PictureBean> {
            override fun createFromParcel(source: Parcel) =
                PictureBean(source.readParcelable(Uri::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<PictureBean>(size)
        }
    }
}
