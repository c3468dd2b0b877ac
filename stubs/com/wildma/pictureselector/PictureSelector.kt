/*
 * Stand-in for the picture selector SDK (com.wildma.pictureselector), which no registry serves.
 * It has no cropping: PictureSelectActivity asks the system picker for an image and hands its uri back.
 */
package com.wildma.pictureselector

import android.app.Activity
import android.content.Intent

class PictureSelector private constructor(private val activity: Activity, private val requestCode: Int) {

    /** Starts the selection; the result reaches the activity's onActivityResult under requestCode. */
    fun selectPicture(cropEnabled: Boolean, cropWidth: Int, cropHeight: Int, aspectX: Int, aspectY: Int) {
        activity.startActivityForResult(Intent(activity, PictureSelectActivity::class.java), requestCode)
    }

    companion object {
        /** The result extra: a PictureBean. */
        const val PICTURE_RESULT = "picture_result"

        fun create(activity: Activity, requestCode: Int) = PictureSelector(activity, requestCode)
    }
}
