/*
 * Checks that MainActivity's four buttons switch the fragment in its container and that each
 * screen shows the check-internet toast when the server is set down. Before each test,
 * Host.startServer seeds the server. Host.openMain then logs in with a Facebook access token and
 * builds the MainActivity that AuthActivity starts.
 */
package com.drabelia.meetme

import android.os.Looper
import android.view.View

import com.drabelia.meetme.ui.actions.ActionsFragment
import com.drabelia.meetme.ui.all_users.AllUsersFragment
import com.drabelia.meetme.ui.likes.LikeFragment
import com.drabelia.meetme.ui.likes.ProfileFragment

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import standin.Host
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun startServer() = Host.startServer()

    @Test
    fun buttonsSwitchAmongTheFourScreens() {
        val activity = Host.openMain("fb-anna")
        // Reads the class of whatever fragment R.id.container holds now. It starts as
        // ActionsFragment because a fresh activity has no saved state.
        fun shown() = activity.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass
        assertEquals(ActionsFragment::class.java, shown())

        for ((button, screen) in listOf(R.id.buttonUsers to AllUsersFragment::class.java,
                R.id.buttonLikes to LikeFragment::class.java, R.id.buttonProfile to ProfileFragment::class.java,
                R.id.buttonActions to ActionsFragment::class.java)) {
            activity.findViewById<View>(button).performClick()
            // commit() is asynchronous, so the main looper must run before the container holds the
            // new fragment.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen, shown())
        }
    }

    @Test
    fun eachScreenAsksForInternetWhenTheServerCantBeReached() {
        val activity = Host.openMain("fb-anna")
        StandInServer.down = true
        for (button in listOf(R.id.buttonUsers, R.id.buttonLikes, R.id.buttonProfile, R.id.buttonActions)) {
            // Cleared before each click so the previous screen's toast cannot satisfy the wait.
            ShadowToast.reset()
            activity.findViewById<View>(button).performClick()
            // Screens load over the network, so the toast only appears after the looper has run
            // for a while.
            Host.waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.check_internet) }
        }
    }
}
