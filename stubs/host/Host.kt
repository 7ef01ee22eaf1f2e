/*
 * The host's part in runs of the app here, under Robolectric: it seeds the stand-in API server and
 * points the app at it, starts the Facebook SDK as Android would, plays the Facebook service's side
 * of a login, and runs the main looper while the app waits for the server's replies.
 */
package standin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable

import com.drabelia.meetme.MainActivity
import com.drabelia.meetme.R
import com.drabelia.meetme.auth.AuthActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.widget.LoginButton

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import java.time.Duration

object Host {

    /** Seeds the stand-in server afresh and points RetroClient at it. */
    fun startServer() {
        System.setProperty("meetme.api.url", StandInServer.start())
    }

    /** Runs the main looper until the condition holds, while OkHttp's threads talk to the server. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Runs the main looper for a while, for replies that nothing waits for by name. */
    fun settle() {
        val end = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > end }
    }

    /**
     * Starts AuthActivity, clicks its LoginButton and answers as the Facebook service would: a login
     * with that access token, or a cancelled one when the token is empty.
     */
    fun logIn(accessToken: String): AuthActivity {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        AccessToken.setCurrentAccessToken(null)
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        activity.findViewById<LoginButton>(R.id.login_button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).nextStartedActivity // FacebookActivity: the one started activity the app's own checks skip
        if (accessToken.isEmpty()) {
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
            return activity
        }
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!
            .getParcelable<Parcelable>("request")!!
        val token = AccessToken(accessToken, FacebookSdk.getApplicationId(), "user-$accessToken", listOf("email"),
            null, null, AccessTokenSource.WEB_VIEW, null, null, null)
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }
            .invoke(null, request, token) as Parcelable
        val data = Intent().putExtra("com.facebook.LoginFragment:Result", result)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        return activity
    }

    /** Logs in with the access token and opens the MainActivity that AuthActivity starts. */
    fun openMain(accessToken: String): MainActivity {
        val auth = logIn(accessToken)
        var intent: Intent? = null
        waitUntil {
            intent = shadowOf(auth).nextStartedActivity
            intent != null
        }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }
}
