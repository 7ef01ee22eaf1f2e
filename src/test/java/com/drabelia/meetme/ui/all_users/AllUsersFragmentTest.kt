/*
 * As fb-erik, rates all four cards of the Users screen's Koloda deck: the like button and a right
 * swipe, then the dislike button and a left swipe. It checks that the server records the matching
 * likes and dislikes and that the empty-deck text appears.
 */
package com.drabelia.meetme.ui.all_users

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.drabelia.meetme.R
import com.yalantis.library.Koloda

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import standin.Host
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AllUsersFragmentTest {

    @Before
    fun startServer() = Host.startServer()

    @Test
    fun buttonsAndSwipesRateTheActedCardsUserUntilTheDeckIsEmpty() {
        val activity = Host.openMain("fb-erik")
        activity.findViewById<View>(R.id.buttonUsers).performClick()
        // Views are looked up on each use rather than held.
        val koloda = { activity.findViewById<Koloda>(R.id.koloda) }
        val name = { koloda()?.findViewById<TextView>(R.id.nameItemKoloda)?.text }
        // Waiting for a width above zero matters because swipe places its touches at half the
        // deck's width.
        Host.waitUntil { name() == "Anna" && koloda().width > 0 }
        val erik = StandInServer.user("fb-erik")

        fun swipe(distance: Float) {
            val time = SystemClock.uptimeMillis()
            val x = koloda().width / 2f
            // The down and up events share a timestamp and a height of 10 px; only the horizontal
            // distance between them differs.
            koloda().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
            koloda().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x + distance, 10f, 0))
        }

        activity.findViewById<View>(R.id.like).performClick()
        assertEquals("Boris", name())
        // A drag of half the width to the right acts as a like on the second card.
        swipe(koloda().width / 2f)
        // The first two cards' users must both be liked, whether by button or by swipe.
        Host.waitUntil { erik.likes == setOf(1, 2) }
        activity.findViewById<View>(R.id.dislike).performClick()
        // A negative distance drags left, disliking the last card.
        swipe(-koloda().width / 2f)
        Host.waitUntil { erik.dislikes == setOf(3, 4) }

        val empty = activity.findViewById<TextView>(R.id.textKolodaEmpty)
        // With all four cards rated, the deck is empty and its notice is shown.
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(activity.getString(R.string.empty_koloda), empty.text)
    }
}
