package com.drabelia.meetme.auth

import com.drabelia.meetme.MainActivity
import com.drabelia.meetme.SharedPrefs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import standin.Host
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    @Before
    fun startServer() = Host.startServer()

    @Test
    fun logInSavesTheServerTokenAndOpensMain() {
        val auth = Host.logIn("fb-anna")
        Host.waitUntil { auth.isFinishing }

        assertEquals(StandInServer.user("fb-anna").token, SharedPrefs.getServerToken(auth))
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancelledLogInShowsServerErrorAndStays() {
        val auth = Host.logIn("")
        Host.waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Server error", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(auth).nextStartedActivity)
        assertFalse(auth.isFinishing)
    }
}
