/*
 * The app's start here: under Robolectric, its host on this machine, with the stand-in server, it
 * signs in with the Facebook access token given as -Dmeetme.token and prints the text of the
 * visible views of each of MainActivity's four screens. README gives the command.
 */
package standin

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.drabelia.meetme.R

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val accessToken = checkNotNull(System.getProperty("meetme.token")) { "Give -Dmeetme.token=<access token>" }
        Host.startServer()
        val activity = Host.openMain(accessToken)
        for (id in listOf(R.id.buttonActions, R.id.buttonUsers, R.id.buttonLikes, R.id.buttonProfile)) {
            val button = activity.findViewById<Button>(id)
            button.performClick()
            Host.settle()
            println("== ${button.text}")
            texts(activity.findViewById(R.id.container)).forEach { println("   $it") }
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
