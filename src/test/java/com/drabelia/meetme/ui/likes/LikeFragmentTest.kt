/*
 * Checks that two users who like each other list each other on the Likes screen, and that a row's
 * button opens a mail intent to that user. open logs in and clicks one bottom button. names reads
 * the name of each laid-out row.
 */
package com.drabelia.meetme.ui.likes

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drabelia.meetme.MainActivity
import com.drabelia.meetme.R

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import standin.Host

@RunWith(RobolectricTestRunner::class)
class LikeFragmentTest {

    @Before
    fun startServer() = Host.startServer()

    private fun open(accessToken: String, button: Int): MainActivity {
        val activity = Host.openMain(accessToken)
        activity.findViewById<View>(button).performClick()
        return activity
    }

    private fun names(activity: MainActivity): List<CharSequence> {
        // Before the Likes screen is in the container the list is absent, so an empty result keeps
        // waitUntil polling.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewLikes) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_item_NameL).text }
    }

    @Test
    fun usersWhoLikeEachOtherListEachOtherAndTheRowMailsThem() {
        // Each user likes the other, who is the top card of their deck.
        for ((accessToken, topCard) in listOf("fb-anna" to "Boris", "fb-boris" to "Anna")) {
            val activity = open(accessToken, R.id.buttonUsers)
            Host.waitUntil { activity.findViewById<TextView>(R.id.nameItemKoloda)?.text == topCard }
            activity.findViewById<View>(R.id.like).performClick()
            // Nothing on screen marks the like as sent, so the looper just runs long enough for
            // its reply.
            Host.settle()
        }

        val anna = open("fb-anna", R.id.buttonLikes)
        // Anna's list must read Boris then Carl, in that order.
        Host.waitUntil { names(anna) == listOf("Boris", "Carl") }
        val boris = open("fb-boris", R.id.buttonLikes)
        Host.waitUntil { names(boris) == listOf("Anna") }

        // Boris has one row, Anna's, so its button mails her address.
        boris.findViewById<View>(R.id.imageButtonLikeL).performClick()
        val mail = shadowOf(boris).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:anna@example.com", mail.dataString)
    }
}
