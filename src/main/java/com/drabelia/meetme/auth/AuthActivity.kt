/*
 * Signs the user in with Facebook, then trades the Facebook access token for the app's own server
 * token. onCreate sets up the login button and registers a callback that stores the token. The
 * login result comes back through onActivityResult, which passes it to the callback manager and
 * then calls getServerToken. getServerToken posts the token through RetroClient without blocking.
 * A reply with a token is saved through SharedPrefs, and the activity opens MainActivity and
 * closes itself. A missing token or a failed call shows a toast and keeps the user on this screen.
 */
package com.drabelia.meetme.auth

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.drabelia.meetme.Logger
import com.drabelia.meetme.MainActivity
import com.drabelia.meetme.R
import com.drabelia.meetme.SharedPrefs
import com.drabelia.meetme.items.AuthModel
import com.drabelia.meetme.items.AuthServerToken
import com.drabelia.meetme.network.RetroClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthActivity : AppCompatActivity() {
    private var progressDialog: AlertDialog? = null
    /**
     * Created in onCreate; onActivityResult depends on onCreate having run, because reading a
     * lateinit property before it is assigned throws.
     */
    private lateinit var callbackManager: CallbackManager
    lateinit var pref: SharedPreferences
    /**
     * Name of the private preferences file that onCreate opens into pref.
     */
    val APP_PREFERENCES = "mysettings"
    /**
     * Empty until onSuccess stores the Facebook access token; onActivityResult sends it only once
     * it is set.
     */
    private var facebookToken : String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.auth)

        pref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE)

        callbackManager = CallbackManager.Factory.create()

        val loginButton = findViewById<LoginButton>(R.id.login_button)
        // Asks Facebook only for read access to the user's email.
        loginButton.setReadPermissions(listOf("email"))

        // Keeps the Facebook access token for the exchange in onActivityResult
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Log.d("myLogs", "AuthActivity Ok")
                facebookToken = loginResult.accessToken.token
            }

            override fun onCancel() {
                Log.d("myLogs", "Cancel")
            }

            override fun onError(exception: FacebookException) {
                Log.d("myLogs", "Error: " + exception.localizedMessage)
            }
        })


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs first so onSuccess can set facebookToken before getServerToken reads it below.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed login leaves facebookToken empty, and then nothing is sent.
        if (facebookToken.isNotEmpty()) getServerToken(facebookToken, this)
    }

    /**
     * Retrofit runs these callbacks later, on the Android main thread, which lets them show toasts
     * and start activities; context is this activity.
     */
    private fun getServerToken(token: String, context: Context) {
        RetroClient.apiService.serverAuthorization(AuthModel(token))
                .enqueue(object : Callback<AuthServerToken> {
                    override fun onResponse(call: Call<AuthServerToken>, response: Response<AuthServerToken>) {
                        // Success needs a body whose token is not null; an error status gives a
                        // null body, so it ends up in the else branch like a reply without a
                        // token.
                        if (response.body()?.token != null) {
                            SharedPrefs.setServerToken(response.body()!!.token, context)
                            startActivity(Intent(context, MainActivity::class.java))
                            // Closing this activity keeps it out of the back stack, so Back from
                            // MainActivity does not return to the login screen.
                            finish()
                            Log.d("myLog", "ResponseMainActivityToken received")
                        } else {
                            Logger.error("${response.errorBody()}")
                            Toast.makeText(context, "Server error", Toast.LENGTH_LONG).show()
                        }
                    }

                    // Runs when no usable response arrives at all, for example on a network
                    // failure, so the message asks the user to check the connection.
                    override fun onFailure(call: Call<AuthServerToken>, t: Throwable) {
                        Logger.error("${t.message}")
                        Toast.makeText(context, getString(R.string.check_internet), Toast.LENGTH_LONG).show()
                    }

                })
    }

}
