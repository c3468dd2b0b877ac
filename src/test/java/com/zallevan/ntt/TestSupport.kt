/*
 * Polls a condition for up to ten seconds, idling the main looper and sleeping 10 ms between
 * checks, and fails the test if it never holds.
 */
package com.zallevan.ntt

import android.os.Looper

import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds: Volley and RxAndroid deliver there. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // Checks one last time, so a condition met on the final pass still counts.
    assertTrue("condition not reached in time", condition())
}
