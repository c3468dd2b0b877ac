/*
 * Stand-in for the picture selector SDK's screen: asks the system picker for an image and returns
 * RESULT_OK with a PictureBean of its uri under "picture_result", or RESULT_CANCELED.
 */
package com.wildma.pictureselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class PictureSelectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) {
            setResult(RESULT_OK, Intent().putExtra(PictureSelector.PICTURE_RESULT, PictureBean(uri)))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val PICK_IMAGE = 1
    }
}
