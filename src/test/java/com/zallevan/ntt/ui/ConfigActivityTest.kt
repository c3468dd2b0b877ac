/*
 * Checks the server-setting screen. It opens showing the stored or default auth server and the app
 * version, and it saves only non-blank text, which later screens and URLs then use. Tapping the
 * background hides the keyboard. Each test builds a fresh, fully set-up activity.
 */
package com.zallevan.ntt.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 7: the hidden server setting. */
@RunWith(RobolectricTestRunner::class)
class ConfigActivityTest {

    private fun open() = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()

    @Test
    fun saveStoresTheServerThatEveryUrlThenUses() {
        val config = open()
        val field = config.findViewById<EditText>(R.id.authEt)
        // With nothing saved, the field is expected to show StatusModel's default server.
        assertEquals(StatusModel.defaultAuthUrl, field.text.toString())
        assertEquals("1.0.0", config.findViewById<TextView>(R.id.versionTv).text.toString())

        field.setText("http://portal.test:8080/")
        config.findViewById<Button>(R.id.saveBtn).performClick()
        // A successful save must both show the success toast and finish the screen.
        assertEquals(config.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        assertTrue(config.isFinishing)
        // A second, newly opened screen proves the value was stored, not just kept in the view.
        assertEquals("http://portal.test:8080/", open().findViewById<EditText>(R.id.authEt).text.toString())
        // The saved address is used as given, trailing slash included, followed by
        // vsk/app/user/forgot-password.
        assertEquals("http://portal.test:8080/vsk/app/user/forgot-password", StatusModel.instance.getVisitorPasswdWebSite())
    }

    @Test
    fun saveIsEnabledOnlyForNonBlankText() {
        val config = open()
        val field = config.findViewById<EditText>(R.id.authEt)
        val save = config.findViewById<Button>(R.id.saveBtn)
        // Enabled from the start, because the field opens with text in it.
        assertTrue(save.isEnabled)
        // Whitespace alone counts as blank and disables saving.
        field.setText("   ")
        assertFalse(save.isEnabled)
        field.setText("")
        assertFalse(save.isEnabled)
        field.setText("http://x")
        assertTrue(save.isEnabled)
    }

    @Test
    fun backgroundTapHidesTheKeyboard() {
        val config = open()
        val field = config.findViewById<EditText>(R.id.authEt)
        val imm = config.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is shown first so that its hiding can be observed.
        imm.showSoftInput(field, 0)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        config.findViewById<ConstraintLayout>(R.id.mainLy).performClick()
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }
}
