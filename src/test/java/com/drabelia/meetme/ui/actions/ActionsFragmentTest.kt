/*
 * Drives the Actions screen's RecyclerView. It covers the activities the screen opens with, the
 * switch to events and their dates, switching while offline, and the like button. The default time
 * zone is set to GMT+02:00 before each test and restored after. Each test begins once the first
 * two rows are laid out.
 */
package com.drabelia.meetme.ui.actions

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drabelia.meetme.MainActivity
import com.drabelia.meetme.R

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import standin.Host

import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ActionsFragmentTest {
    /**
     * Captured when the class is built, before open changes it. The default zone is JVM-wide, so
     * restoreZone must put this one back or later tests would run in +02:00.
     */
    private val zone = TimeZone.getDefault()
    private lateinit var activity: MainActivity

    @Before
    fun open() {
        Host.startServer()
        // Set before the activity opens, so all date formatting on this screen happens in +02:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
        activity = Host.openMain("fb-anna")
        // Starts only after the two activity rows are bound.
        Host.waitUntil { rows().size == 2 }
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun rows(): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewActions)
        // Only laid-out children are counted, not the adapter's items; with two items on screen
        // the two agree.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(id: Int) = rows().map { it.findViewById<TextView>(id).text.toString() }

    /**
     * The like state a row shows is read from its button's selected flag.
     */
    private fun likeButtons() = rows().map { it.findViewById<View>(R.id.cbButtonLike).isSelected }

    @Test
    fun listsActivitiesFirstAndSwitchesToEventsWithTheTimeTheServerSent() {
        assertEquals(listOf("Tennis", "Hiking"), texts(R.id.tv_item_Name))
        assertEquals(listOf("Sport", "Outdoors"), texts(R.id.tv_item_Cat))

        activity.findViewById<View>(R.id.radioEvents).performClick()
        Host.waitUntil { texts(R.id.tv_item_Name) == listOf("Jazz night", "Gallery opening") }
        // Although the zone is +02:00, the expected texts still end in GMT at the server's times,
        // e.g. 18:30:00 GMT and not 20:30.
        assertEquals(listOf("12 Jun 2099 18:30:00 GMT", "1 Sep 2099 11:00:00 GMT"), texts(R.id.tv_item_Date))

        activity.findViewById<View>(R.id.radioActions).performClick()
        Host.waitUntil { texts(R.id.tv_item_Name) == listOf("Tennis", "Hiking") }
    }

    @Test
    fun offlineSwitchShowsCheckInternetAndKeepsTheList() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, Tools.isConnectInternet returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        activity.findViewById<View>(R.id.radioEvents).performClick()

        // Checked without waiting, so the toast must come during the click itself, and the
        // activity rows must still be shown.
        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Tennis", "Hiking"), texts(R.id.tv_item_Name))
    }

    @Test
    fun likeButtonTogglesTheLikeAndTheReloadedListShowsIt() {
        // Clicking the second row twice turns its like on and then off again; each state is
        // awaited because it comes back from the server.
        rows()[1].findViewById<View>(R.id.cbButtonLike).performClick()
        Host.waitUntil { likeButtons() == listOf(false, true) }
        rows()[1].findViewById<View>(R.id.cbButtonLike).performClick()
        Host.waitUntil { likeButtons() == listOf(false, false) }

        activity.findViewById<View>(R.id.radioEvents).performClick()
        Host.waitUntil { texts(R.id.tv_item_Name) == listOf("Jazz night", "Gallery opening") }
        // After switching to events, liking the first row shows the like state is kept per list.
        rows()[0].findViewById<View>(R.id.cbButtonLike).performClick()
        Host.waitUntil { likeButtons() == listOf(true, false) }
    }
}
