/*
 * Tests ProfileFragment as fb-anna. It covers loading the profile into its fields, saving edits,
 * field validation, offline saving and an unknown token. It also covers taking a photo from the
 * gallery or the camera, which is scaled, shown and uploaded, and a denied camera permission.
 * Finally it calls ProfileViewModel.sendDataImageToServer directly. Gallery answers the fragment's
 * content queries for picked images. The photo tests run through pickPhoto, which waits until the
 * server's avatar URL changes.
 */
package com.drabelia.meetme.ui.likes

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders

import com.drabelia.meetme.MainActivity
import com.drabelia.meetme.R
import com.drabelia.meetme.SharedPrefs
import com.drabelia.meetme.Tools

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import standin.Host
import standin.StandInServer

import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    private lateinit var activity: MainActivity

    @Before
    fun open() {
        Host.startServer()
        activity = Host.openMain("fb-anna")
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)

    private fun showProfile() {
        activity.findViewById<View>(R.id.buttonProfile).performClick()
        // The username reading "anna" means the server's profile has arrived and filled the
        // fields.
        Host.waitUntil { field(R.id.etProfileUsername)?.text.toString() == "anna" }
    }

    private fun save(): CharSequence? {
        // Clearing first makes the wait below stop on this save's toast, not an earlier one.
        ShadowToast.reset()
        activity.findViewById<View>(R.id.buttonSave).performClick()
        Host.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun showsTheProfileAndSaveStoresTheEditedFields() {
        showProfile()
        assertEquals(listOf("Anna", "Berg", "anna@example.com"),
            listOf(R.id.etProfileName, R.id.etProfileLastName, R.id.etProfileEmail).map { field(it).text.toString() })

        field(R.id.etProfileName).setText("Annie")
        field(R.id.etProfileEmail).setText("annie@example.com")
        assertEquals("Your profile was updated", save())
        val anna = StandInServer.user("fb-anna")
        assertEquals("Annie" to "annie@example.com", anna.firstName to anna.email)

        // Taking another user's username gets the server-error toast, and the stored username
        // stays "anna".
        field(R.id.etProfileUsername).setText("boris")
        assertEquals("Server error, your profile is not saved", save())
        assertEquals("anna", anna.username)
    }

    @Test
    fun badFieldsAreFlaggedAndNothingIsSentAndOfflineSaveAsksForInternet() {
        showProfile()
        field(R.id.etProfileUsername).setText("")
        field(R.id.etProfileEmail).setText("not an e-mail")
        val requests = StandInServer.requests
        activity.findViewById<View>(R.id.buttonSave).performClick()
        Host.settle()
        // An empty username and a malformed email are flagged on their fields.
        assertEquals("Field required", field(R.id.etProfileUsername).error)
        assertEquals("Invalid email", field(R.id.etProfileEmail).error)
        // An unchanged request count shows that validation stopped the save before anything was
        // sent.
        assertEquals(requests, StandInServer.requests)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // The fields are still invalid here, yet the check-internet toast is expected.
        assertEquals(activity.getString(R.string.check_internet), save())
    }

    @Test
    fun anUnknownTokenLeavesTheFieldsEmpty() {
        // A token the server does not know, written before the Profile screen loads.
        SharedPrefs.setServerToken("Token unknown", activity)
        activity.findViewById<View>(R.id.buttonProfile).performClick()
        val requests = StandInServer.requests
        // Waits until the fetch has gone out, then settles so its reply is handled before the
        // fields are read.
        Host.waitUntil { StandInServer.requests > requests }
        Host.settle()
        assertEquals("", field(R.id.etProfileUsername).text.toString())
    }

    /**
     * Plays the gallery: a picked image's stream, and its path in the DATA column, which a provider
     * under the "photos" authority leaves out.
     */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           selectionArgs: Array<out String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(if (uri.authority == "photos") MediaStore.Images.Media.TITLE else MediaStore.Images.Media.DATA))
                .apply { addRow(arrayOf(uri.path)) }
        /**
         * Serves the file at the URI's path, so the image can be read even when the DATA column is
         * missing.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    /** On the profile shown, clicks the photo button, then the dialog's CAMERA or GALLERY, and answers the started activity. */
    private fun pickPhoto(dialogButton: Int, action: String, result: Intent): Bitmap {
        // Kept so the wait below can tell when the upload has replaced it.
        val avatar = StandInServer.user("fb-anna").avatar
        activity.findViewById<View>(R.id.fabEditPhoto).performClick()
        // The photo button asks for the camera permission under ProfileFragment's photo code
        // before the dialog shows.
        assertEquals(ProfileFragment.PERMISSION_PHOTO_REQUEST_CODE, shadowOf(activity).lastRequestedPermission.requestCode)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(dialogButton).performClick()
        // Runs the looper so the dialog click can start its activity.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        // The result comes back through the activity to the fragment that asked for it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        Host.waitUntil { StandInServer.user("fb-anna").avatar != avatar }
        return (activity.findViewById<ImageView>(R.id.imageProfile).drawable as BitmapDrawable).bitmap
    }

    /**
     * Downloads the current avatar and returns its decoded height.
     */
    private fun uploadedHeight() = StandInServer.user("fb-anna").avatar.let { url ->
        BitmapFactory.decodeStream(java.net.URL(url).openStream()).height
    }

    @Test
    fun galleryPhotoIsScaledShownAndUploadedWithOrWithoutAPath() {
        val picked = File(activity.cacheDir, "picked.png")
        // Writes a 320×240 PNG for the gallery to serve.
        picked.outputStream().use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        showProfile()
        // "gallery" supplies a DATA path and "photos" leaves it out, so both ways of reading the
        // pick are covered.
        for (authority in listOf("gallery", "photos")) {
            Robolectric.setupContentProvider(Gallery::class.java, authority)
            val shown = pickPhoto(AlertDialog.BUTTON_NEGATIVE, Intent.ACTION_PICK, Intent().setData(Uri.parse("content://$authority${picked.path}")))

            // The shown bitmap is twice the picked size, 640×480. The upload is still 240 high, so
            // the file as picked is sent.
            assertEquals(640 to 480, shown.width to shown.height)
            assertEquals(240, uploadedHeight())
        }
    }

    @Test
    fun cameraPhotoIsScaledShownAndUploaded() {
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } }
        // Gives ACTION_IMAGE_CAPTURE a matching activity, so the camera intent has somewhere to
        // go.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        val thumbnail = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
        showProfile()

        // The camera's reply carries a 320×240 bitmap in the "data" extra.
        val shown = pickPhoto(AlertDialog.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE, Intent().putExtra("data", thumbnail))

        assertEquals(640 to 480, shown.width to shown.height)
        // Unlike the gallery case, 480 is uploaded, so the scaled 640×480 bitmap is what gets
        // sent.
        assertEquals(480, uploadedHeight())
    }

    @Test
    fun deniedCameraPermissionShowsItsToast() {
        showProfile()
        activity.findViewById<View>(R.id.fabEditPhoto).performClick()
        // Sent through MainActivity, which passes the result on to the shown fragment.
        activity.onRequestPermissionsResult(ProfileFragment.PERMISSION_PHOTO_REQUEST_CODE,
            arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission required, to take photos", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sendDataImageToServerUpdatesFieldsAndAvatarInOneRequest() {
        showProfile()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        // Fetched with the fragment as owner, so this is the ViewModel the fragment itself uses.
        val viewModel = ViewModelProviders.of(fragment).get(ProfileViewModel::class.java)
        // Three bytes, not a real image, so the upload can be compared byte for byte.
        val image = RequestBody.create(MediaType.parse("image/png"), byteArrayOf(1, 2, 3))
        fun send(username: String): CharSequence? {
            ShadowToast.reset()
            // One call sends the text parts, the avatar part, the activity for its toast, and the
            // stored token.
            viewModel.sendDataImageToServer(Tools.createPartFromString("1"), Tools.createPartFromString(username),
                Tools.createPartFromString("Anna"), Tools.createPartFromString("Berg"),
                MultipartBody.Part.createFormData("avatar", "new.png", image),
                Tools.createPartFromString("anna@example.com"), activity, SharedPrefs.getServerToken(activity))
            Host.waitUntil { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        val anna = StandInServer.user("fb-anna")

        // A taken username fails the whole request; "annie" then succeeds.
        assertEquals("Server error, your profile is not saved", send("boris"))
        assertEquals("Your profile was updated", send("annie"))
        assertEquals("annie", anna.username)
        // The same request that changed the username also replaced the avatar with exactly the
        // sent bytes.
        assertEquals(listOf<Byte>(1, 2, 3), java.net.URL(anna.avatar).readBytes().toList())
    }
}
