/*
 * Opens the agreement page with a chosen type extra and checks its title and loaded URL. A missing
 * extra behaves like type 0, and the close button finishes the screen.
 */
package com.zallevan.ntt.ui

import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView

import com.zallevan.ntt.R
import com.zallevan.ntt.StatusModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 3: the service page (type 0 or none) and the privacy page (type 1). */
@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {

    private fun open(type: Int?): PrivacyActivity {
        // Saved without a trailing slash; the expected URLs still have exactly one slash before
        // app_html.
        StatusModel.instance.saveServerUrl("http://portal.test")
        val intent = Intent(RuntimeEnvironment.getApplication(), PrivacyActivity::class.java)
        // A null type leaves the extra out entirely.
        type?.let { intent.putExtra("type", it) }
        return Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
    }

    private fun PrivacyActivity.assertPage(title: Int, url: String) {
        assertEquals(getString(title), findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals(url, loadedUrl())
    }

    @Test
    fun typeZeroOrNoneShowsTheServicePage() {
        // Type 0 maps to the service title and to service.html under the server's app_html folder.
        open(0).assertPage(R.string.agree_service_nobook, "http://portal.test/app_html/service.html")
        open(null).assertPage(R.string.agree_service_nobook, "http://portal.test/app_html/service.html")
    }

    @Test
    fun typeOneShowsThePrivacyPageAndCloseFinishes() {
        val page = open(1)
        page.assertPage(R.string.agree_privacy_nobook, "http://portal.test/app_html/privacy.html")
        page.findViewById<ImageButton>(R.id.closeBtn).performClick()
        assertTrue(page.isFinishing)
    }
}
