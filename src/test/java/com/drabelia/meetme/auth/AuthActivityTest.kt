/*
 * Checks AuthActivity's three login outcomes. A Facebook login stores the server's token and
 * starts MainActivity. A cancelled login sends no request. An unreachable server shows the
 * check-internet toast and leaves the activity open. During the successful login, OkHttpClient's
 * java.util.logging output is captured to check that it contains neither the access token nor the
 * token's secret part.
 */
package com.drabelia.meetme.auth

import com.drabelia.meetme.MainActivity
import com.drabelia.meetme.R
import com.drabelia.meetme.SharedPrefs

import okhttp3.OkHttpClient

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import standin.Host
import standin.StandInServer

import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    @Before
    fun startServer() = Host.startServer()

    @Test
    fun logInSavesTheServerTokenAndOpensMainAndLogsNoToken() {
        val logged = CopyOnWriteArrayList<String>()
        // Collects each record's message. A CopyOnWriteArrayList is used because OkHttp may
        // publish from its own threads.
        val capture = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // Lowered to INFO so that info records reach the handler; it is set to WARNING again once
        // the login is over.
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name).apply { level = Level.INFO; addHandler(capture) }

        val auth = Host.logIn("fb-anna")
        // AuthActivity finishes after starting MainActivity, so isFinishing marks the end of the
        // login.
        Host.waitUntil { auth.isFinishing }
        okHttpLog.apply { removeHandler(capture); level = Level.WARNING }

        val token = StandInServer.user("fb-anna").token
        assertEquals(token, SharedPrefs.getServerToken(auth))
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        // Some output must exist, or the next check would pass with nothing logged.
        assertTrue(logged.isNotEmpty())
        // substringAfter(" ") keeps what follows the first space, e.g. "Token abc" gives "abc"; it
        // keeps the whole token when there is no space.
        assertTrue(logged.none { "fb-anna" in it || token.substringAfter(" ") in it })
    }

    @Test
    fun cancelledLogInSendsNothingAndAnUnreachableServerAsksForInternet() {
        // An empty access token makes Host answer the login as cancelled, and settle gives any
        // stray request time to show.
        val cancelled = Host.logIn("")
        Host.settle()
        assertEquals(0, StandInServer.requests)
        assertNull(ShadowToast.getTextOfLatestToast())

        StandInServer.down = true
        val offline = Host.logIn("fb-anna")
        // Waits for any toast, then checks that it is the check-internet one.
        Host.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(offline.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast())

        // Neither activity may start anything or finish.
        for (auth in listOf(cancelled, offline)) {
            assertNull(shadowOf(auth).nextStartedActivity)
            assertFalse(auth.isFinishing)
        }
    }
}
