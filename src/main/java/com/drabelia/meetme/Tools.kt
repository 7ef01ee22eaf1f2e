/*
 * Gathers stateless helpers the screens share: a connectivity check, a progress dialog, a mailto
 * intent, keyboard hiding, multipart text parts, an avatar upload and runtime permission requests.
 * The upload reads the token from SharedPrefs and enqueues the call on RetroClient's apiService.
 * Its result is only logged through Logger, so callers learn nothing of success or failure.
 * Permission requests carry ProfileFragment's request codes to the given activity. When that
 * activity is MainActivity, it passes the results on to its fragments.
 */
package com.drabelia.meetme

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.drabelia.meetme.network.RetroClient
import com.drabelia.meetme.ui.likes.ProfileFragment

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File

object Tools {

    fun isConnectInternet(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, and comparing with true turns that
        // null into false; the tests null it to force this offline path.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * A progress bar with the message; the caller shows it.
     */
    fun setProgressDialog(context: Context, message: String): AlertDialog {
        val layout = LinearLayout(context)
        // setPadding takes pixels, so the margin around the spinner and text is 30 px whatever the
        // screen density.
        layout.setPadding(30, 30, 30, 30)
        layout.addView(ProgressBar(context))
        layout.addView(TextView(context).apply { text = message })
        // Not cancellable, so back or an outside tap cannot close it; the caller that shows it
        // must also dismiss it.
        return AlertDialog.Builder(context).setCancelable(false).setView(layout).create()
    }

    fun sendEmail(context: Context, email: String) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
    }

    fun hideKeyboardFrom(context: Context, view: View, clearFocus: Boolean) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view only supplies its window token; it keeps focus unless clearFocus is true.
        manager.hideSoftInputFromWindow(view.windowToken, 0)
        if (clearFocus) view.clearFocus()
    }

    fun createPartFromString(text: String): RequestBody {
        // Text fields of a multipart request are sent as text/plain bodies built here.
        return RequestBody.create(MediaType.parse("text/plain"), text)
    }

    /**
     * Sends the file as the profile's avatar.
     */
    fun uploadFile(context: Context, file: File) {
        val body = RequestBody.create(MediaType.parse("image/*"), file)
        val part = MultipartBody.Part.createFormData("avatar", file.name, body)
        // The token is sent as stored, which is "" if none has been saved.
        RetroClient.apiService.upload(SharedPrefs.getServerToken(context), part)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Any HTTP status, error codes included, arrives here and is only logged.
                    Logger.test("Upload: ${response.code()}")
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Only transport failures, such as no connection, reach this method.
                    Logger.error("Upload: ${t.message}")
                }
            })
    }

    fun requestPermissionsCamera(activity: Activity) {
        requestPermission(activity, Manifest.permission.CAMERA, ProfileFragment.PERMISSION_PHOTO_REQUEST_CODE)
    }

    fun requestPermissionsStorage(activity: Activity) {
        requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE,
            ProfileFragment.PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE)
    }

    private fun requestPermission(activity: Activity, permission: String, requestCode: Int) {
        // When the permission is already held nothing is requested, so no
        // onRequestPermissionsResult follows for that code.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }
}
