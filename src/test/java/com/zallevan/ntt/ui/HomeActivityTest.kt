/*
 * Each test builds the splash screen and checks that nothing has started yet. It then waits until
 * the screen finishes on its own delay and reports which screen was started. The stored token
 * state decides between login and main.
 */
package com.zallevan.ntt.ui

import com.zallevan.ntt.StatusModel
import com.zallevan.ntt.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 1: the launcher's splash opens login or the main screen after a second, then finishes. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private fun nextScreen(): String? {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Nothing may be started synchronously during setup.
        assertEquals(null, shadowOf(home).nextStartedActivity)
        waitUntil { home.isFinishing }
        return shadowOf(home).nextStartedActivity.component?.className
    }

    @Test
    fun opensLoginWithNothingStored() {
        assertEquals(LoginActivity::class.java.name, nextScreen())
    }

    @Test
    fun opensMainWithTokenAndTypeStored() {
        StatusModel.instance.saveToken("t0k3n")
        StatusModel.instance.saveTokenType("bearer")
        assertEquals(MainActivity::class.java.name, nextScreen())
    }

    @Test
    fun tokenWithoutTypeStillOpensLogin() {
        // A stored token without a token type is not enough to skip login.
        StatusModel.instance.saveToken("t0k3n")
        assertEquals(LoginActivity::class.java.name, nextScreen())
    }
}
