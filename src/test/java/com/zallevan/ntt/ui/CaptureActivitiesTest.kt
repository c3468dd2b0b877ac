/*
 * Each test asks a real MainActivity to start a capture screen and takes the intent it recorded.
 * It then builds the target activity from that intent and checks what it shows.
 */
package com.zallevan.ntt.ui

import android.widget.TextView

import com.zallevan.ntt.StatusModel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 15 and 16: the web and text screens for a scan's result. */
@RunWith(RobolectricTestRunner::class)
class CaptureActivitiesTest {

    /**
     * Built lazily on first use, once per test instance.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    @Test
    fun captureWebLoadsTheUrlWithTheToken() {
        StatusModel.instance.saveToken("T")
        CaptureWebActivity.start(main, "http://portal.test/a?b=1")
        val intent = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(CaptureWebActivity::class.java, intent).setup().get()
        // The token joins the existing query with &, so b=1 is kept ahead of token=T.
        assertEquals("http://portal.test/a?b=1&token=T", page.loadedUrl())
    }

    @Test
    fun captureTextShowsTheText() {
        CaptureTextResultActivity.start(main, "scanned text")
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(CaptureTextResultActivity::class.java, intent).setup().get()
        // The screen's content is expected to be a single TextView placed directly under the
        // content frame.
        val content = screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("scanned text", content.text.toString())
    }
}
