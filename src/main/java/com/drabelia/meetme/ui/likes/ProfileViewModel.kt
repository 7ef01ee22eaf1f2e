/*
 * Loads a profile from the server and sends profile edits back through RetroClient.apiService.
 * Construction starts the load at once, using the server token from SharedPrefs. The parsed
 * UserProfileModel is published through responseProfileModel for observers. The two send methods
 * take the token from the caller instead, enqueue one request each and report only by Toast. They
 * use updateMessage to pick the text from the HTTP status.
 */
package com.drabelia.meetme.ui.likes

import android.app.Application
import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drabelia.meetme.Logger
import com.drabelia.meetme.R
import com.drabelia.meetme.SharedPrefs
import com.drabelia.meetme.items.UserProfileModel
import com.drabelia.meetme.items.UserProfileModelNoImage
import com.drabelia.meetme.network.RetroClient

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileViewModel(private val application: Application) : ViewModel() {

    /**
     * Written only from getMeetProfile. It is exposed read-only as responseProfileModel, so
     * observers cannot push values.
     */
    private val _responseP: MutableLiveData<UserProfileModel> = MutableLiveData()
    val responseProfileModel: LiveData<UserProfileModel>
        get() = _responseP

    /**
     * Runs once per instance, so the profile is fetched when the ViewModel is created and not
     * again when a configuration change reuses it.
     */
    init {
        val tokenServer = SharedPrefs.getServerToken(application)
        getMeetProfile(tokenServer)
    }

    private fun getMeetProfile(tokenServer: String) {
        val call = RetroClient.apiService.getUserProfile(tokenServer)
        call.enqueue(object : Callback<UserProfileModel> {
            override fun onResponse(
                call: Call<UserProfileModel>,
                response: Response<UserProfileModel>
            ) {
                // Logs before the null check, so a reply without a body logs "null".
                Logger.test(response.body().toString())
                // body() is null for non-2xx replies, and only a body that is there is published.
                // Retrofit runs callbacks on the main thread on Android, which setValue requires.
                if (response.body() != null) {
                    _responseP.value = response.body()
                }

            }

            override fun onFailure(call: Call<UserProfileModel>, t: Throwable) {
                t.printStackTrace()
                Log.d("myLog", "Response Failure: ${Unit}")
                // Uses the Application context because no Activity is held here. After a failed
                // load, responseProfileModel keeps no value.
                Toast.makeText(application, R.string.check_internet, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Multipart upload: each text field is its own RequestBody part and avatar is the image part.
     * The Context is used only for the result Toast.
     */
    fun sendDataImageToServer(
        id: RequestBody,
        username: RequestBody,
        firstName: RequestBody,
        lastName: RequestBody,
        avatar: MultipartBody.Part,
        email: RequestBody,
        activity: Context,
        serverToken: String
    ) {

        val call = RetroClient.apiService.setProfileImageData(
            id,
            username,
            firstName,
            lastName,
            avatar,
            email,
            serverToken
        )
        // onResponse runs for every HTTP reply, error statuses included, so only a successful one
        // tells of the update. Only transport failures such as no connection reach onFailure.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Toast.makeText(activity, updateMessage(response), Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d("myLog", "Failure ViewModelProfile: ${t.message}}")
                Toast.makeText(activity, "Server error, your photo is not saved", Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Shared by both send methods through Response<*>. isSuccessful means a status in 200..299, so
     * a 201 shows "Your profile was updated" while a 401 or 500 shows the error text.
     */
    private fun updateMessage(response: Response<*>) =
        if (response.isSuccessful) "Your profile was updated" else "Server error, your profile is not saved"

    /**
     * Sends the profile fields without an image as one body object. The reply is parsed as
     * UserProfileModelNoImage, but only its status is used.
     */
    fun sendDataToServer(
        userProfileBody: UserProfileModelNoImage,
        activity: Context,
        serverToken: String
    ) {
        val call = RetroClient.apiService.setProfileData(userProfileBody, serverToken)
        // The same callback rule applies as for the image upload: only a successful reply shows the
        // updated message.
        call.enqueue(object : Callback<UserProfileModelNoImage> {
            override fun onResponse(
                call: Call<UserProfileModelNoImage>,
                response: Response<UserProfileModelNoImage>
            ) {
                Toast.makeText(activity, updateMessage(response), Toast.LENGTH_SHORT).show()

            }

            override fun onFailure(call: Call<UserProfileModelNoImage>, t: Throwable) {
                Log.d("myLog", "Failure ViewModelProfile: ${t.message}}")
                Toast.makeText(activity, "Server error, your photo is not saved", Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }
}
