/*
 * Lets the user view and edit their profile. Profile data from the view model fills four text
 * fields and the avatar. The save button checks the username and email, then sends either a
 * multipart request carrying the image part or a plain model without one. A dialog offers camera
 * or gallery, and onActivityResult scales the returned picture to 480 pixels high, shows it and
 * passes a file to Tools.uploadFile. Callbacks share state through fields: the observer sets
 * user_ID, save reads it, and sendImagePart decides which send path runs.
 */
package com.drabelia.meetme.ui.likes

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.drabelia.meetme.Logger
import com.drabelia.meetme.R
import com.drabelia.meetme.SharedPrefs
import com.drabelia.meetme.Tools
import com.drabelia.meetme.items.UserProfileModelNoImage
import com.drabelia.meetme.viewmodel.ProfileViewModelFactory
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream

class ProfileFragment : Fragment() {


    private lateinit var ibEditPhoto: AppCompatImageButton
    private lateinit var btProfileSave: Button
    private lateinit var etEditEmail: EditText
    private lateinit var etEditUserName: EditText
    private lateinit var etEditName: EditText
    private lateinit var etEditLastName: EditText

    /**
     * When non-null, save uses sendDataImageToServer with this part; otherwise it builds a
     * UserProfileModelNoImage and calls sendDataToServer.
     */
    private var sendImagePart: MultipartBody.Part? = null
    private var avatarSend: RequestBody? = null
    private lateinit var imageProfile: ImageView
    /**
     * Stays 0 until the observer delivers a profile, so a save before then sends id 0.
     */
    private var user_ID = 0
    /**
     * Created on first access in onActivityCreated; activity!! throws if the fragment is not
     * attached at that moment.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(
            this,
            ProfileViewModelFactory(activity!!.application!!)
        )
            .get(ProfileViewModel::class.java)
    }
    /**
     * Set only in the gallery branch of onActivityResult; reading it before a gallery pick throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectedImageURi: Uri
    private var postPath: String? = null
    /**
     * Filesystem path from the DATA column of the last gallery pick, or null when the provider has
     * no such column.
     */
    private var mediaPath: String? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every lateinit view must be bound here, because onActivityCreated attaches listeners to
        // them right after. The placeholder shows until Glide loads the avatar.
        val root = inflater.inflate(R.layout.profile, container, false)
        ibEditPhoto = root.findViewById(R.id.fabEditPhoto)
        btProfileSave = root.findViewById(R.id.buttonSave)
        etEditEmail = root.findViewById(R.id.etProfileEmail)
        etEditUserName = root.findViewById(R.id.etProfileUsername)
        etEditName = root.findViewById(R.id.etProfileName)
        etEditLastName = root.findViewById(R.id.etProfileLastName)
        imageProfile = root.findViewById(R.id.imageProfile)
        imageProfile.setImageResource(R.drawable.no_photo)
        // Done on the last field hides the keyboard and returns true to consume the action; any
        // other action returns false, so default handling continues.
        etEditLastName.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            return@setOnEditorActionListener when (actionId) {
                IME_ACTION_DONE -> {
                    Tools.hideKeyboardFrom(activity!!, etEditLastName, false)
                    true
                }
                else -> {
                    false
                }
            }
        }
        return root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; each emission
        // overwrites the fields, replacing any unsaved edits.
        viewModel.responseProfileModel.observe(viewLifecycleOwner, Observer {
            etEditEmail.setText(it.email)
            etEditUserName.setText(it.username)
            etEditName.setText(it.first_name)
            etEditLastName.setText(it.last_name)
            user_ID = it.id
            Glide.with(activity!!).load(it.avatar).into(imageProfile)
            Logger.test(it.avatar)
        })


        ibEditPhoto.setOnClickListener { view: View ->
            withButtonCentered(
                view
            )
        }

        // The connectivity check comes first. If both checks pass, the request is sent and the
        // handler returns; otherwise control falls through to the error markers below.
        btProfileSave.setOnClickListener {
            if (!Tools.isConnectInternet(activity!!)) {
                Toast.makeText(
                    activity,
                    getString(R.string.check_internet),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            if (etEditUserName.text.toString().isNotEmpty()
            ) {
                if (isEmailValid(etEditEmail.text.toString())) {
                    val uID: RequestBody =
                        Tools.createPartFromString(user_ID.toString())
                    val u_Name: RequestBody =
                        Tools.createPartFromString(etEditUserName.text.toString())
                    val fName: RequestBody =
                        Tools.createPartFromString(etEditName.text.toString())
                    val lName: RequestBody =
                        Tools.createPartFromString(etEditLastName.text.toString())
                    val mail: RequestBody =
                        Tools.createPartFromString(etEditEmail.text.toString())

                    // The image path sends each field as a separate RequestBody part, as multipart
                    // requires; the other path sends one model object.
                    if (sendImagePart != null) {
                        viewModel.sendDataImageToServer(
                            uID, u_Name, fName, lName, sendImagePart!!, mail, activity!!,
                            SharedPrefs.getServerToken(activity!!)
                        )
                    } else {
                        val user = UserProfileModelNoImage(
                            user_ID,
                            etEditUserName.text.toString(),
                            etEditName.text.toString(),
                            etEditLastName.text.toString(),
                            etEditEmail.text.toString()
                        )

                        viewModel.sendDataToServer(
                            user, activity!!, SharedPrefs
                                .getServerToken(activity!!)
                        )
                    }
                    return@setOnClickListener
                }
            }
            // Each failing field gets its own error, so an empty username and an empty email both
            // show errors on the same click.
            if (etEditUserName.text.toString().isEmpty()
            ) {
                etEditUserName.error = "Field required"
            }
            if (!isEmailValid(etEditEmail.text.toString()))
                etEditEmail.error = "Invalid email"
        }
        // Runs on every onActivityCreated, so the storage permission is requested again whenever
        // the view is recreated.
        Tools.requestPermissionsStorage(activity!!)




    }


    /**
     * The picked image comes back to onActivityResult under REQUEST_GALLERY.
     */
    private fun pickFromGallery() {
        //Create an Intent with action as ACTION_PICK
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Launching the Intent
        startActivityForResult(intent, REQUEST_GALLERY)
    }


    /**
     * Only RESULT_OK is handled, so a cancelled camera or gallery pick leaves the current avatar
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                //data gives you the image uri. Try to convert that to bitmap
                if (data?.data != null) {
                    Log.d("myLog", "Select Image Ok")
                    // The stream is opened and closed by use, and the same URI is opened again
                    // later if the image must be copied.
                    selectedImageURi = data.data!!

                    // Get the Bitmap from Gallery
                    var bitmap = activity!!.contentResolver.openInputStream(selectedImageURi).use {
                        BitmapFactory.decodeStream(it)
                    }

                    val height = 480
                    // Height is converted to Double to avoid integer division: 1920x1080 gives
                    // 1.777…, while integer division would give 1.
                    val aspectRatio = bitmap.width / bitmap.height.toDouble()
                    // For 1920x1080, targetWidth is (480 × 1.777…).toInt() = 853, so the bitmap
                    // becomes 853x480.
                    val targetWidth = (height * aspectRatio).toInt()
                    bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, height, false)

                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

                    // Queries the DATA column to find a direct file path for the picked image.
                    val cursor =
                        activity!!.contentResolver.query(
                            selectedImageURi,
                            filePathColumn,
                            null,
                            null,
                            null
                        )
                    assert(cursor != null)
                    cursor!!.moveToFirst()

                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    // getColumnIndex returns -1 when the provider lacks the column, so mediaPath
                    // becomes null and the copy below is used.
                    mediaPath = if (columnIndex >= 0) cursor.getString(columnIndex) else null
                    cursor.close()

                    // Without a readable path, as newer Android versions and other providers give,
                    // the picked image is copied to the cache dir and uploaded from there.
                    val file = mediaPath?.let { File(it) }?.takeIf { it.canRead() }
                        ?: File(activity!!.cacheDir, "avatar.jpg").apply {
                            // Writing to the same cache name replaces whatever an earlier pick or
                            // photo stored there.
                            activity!!.contentResolver.openInputStream(selectedImageURi)!!
                                .use { input -> outputStream().use { input.copyTo(it) } }
                        }
                    // The preview uses the scaled bitmap, while the file passed to uploadFile is
                    // the full-size picked image.
                    imageProfile.setImageBitmap(bitmap)
                    Tools.uploadFile(context!!, file)


                }
            } else if (requestCode == REQUEST_CAMERA) {

                // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail under the
                // "data" extra.
                val bitmap: Bitmap? = if (data != null && data.extras != null) {
                    data.extras!!.get("data") as Bitmap
                } else {
                    null
                }

                if (bitmap != null) {
                    val height = 480
                    val aspectRatio = bitmap.width / bitmap.height.toDouble()
                    val targetWidth = (height * aspectRatio).toInt()
                    // A 160x120 thumbnail gives aspect 1.333…, so it is upscaled to 640x480.
                    val result = Bitmap.createScaledBitmap(bitmap, targetWidth, height, false)
                    imageProfile.setImageBitmap(result)
                    val mFile = File(activity!!.cacheDir, "avatar.jpg")
                    val outStream: FileOutputStream = FileOutputStream(mFile)
                    // PNG is lossless, so the quality value of 100 has no effect.
                    result.compress(Bitmap.CompressFormat.PNG, 100, outStream)
                    outStream.close()
                    // Uploads the scaled image, unlike the gallery branch, which uploads the
                    // original file.
                    Tools.uploadFile(
                        context!!,
                        mFile
                    )
                }
            }
        }
    }


    fun takePhoto() {
        val camIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // If no app can handle image capture, resolveActivity returns null and the tap does
        // nothing.
        if (camIntent.resolveActivity(context!!.packageManager) != null) {
            startActivityForResult(camIntent, REQUEST_CAMERA)
        }
    }


    /**
     * Each branch only shows a toast on denial; a grant triggers nothing else. Other request codes
     * fall through without action.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty grantResults array means the request was interrupted, so it is treated as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(
                    activity,
                    "Permission required, to browse images",
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }


        if (requestCode == PERMISSION_PHOTO_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("myLog", "PERMISSION_PHOTO_REQUEST_CODE")
            } else {
                Toast.makeText(
                    activity,
                    "Permission required, to take photos",
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }
    }


    /**
     * The camera permission request starts without waiting for the answer, and the dialog opens at
     * once.
     */
    fun withButtonCentered(view: View) {
        Tools.requestPermissionsCamera(activity!!)

        val photoDialog = AlertDialog.Builder(activity).create()
        photoDialog.setTitle("Select photo")
        photoDialog.setButton(
            AlertDialog.BUTTON_POSITIVE, "CAMERA"
        ) { dialog, _ ->
            takePhoto()
            dialog.dismiss()
        }
        photoDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE, "GALLERY"
        ) { dialog, _ ->
            pickFromGallery()
            dialog.dismiss()
        }
        // show() must run before getButton, because the dialog creates its buttons only when
        // shown; before that, getButton returns null.
        photoDialog.show()
        // Stretch both dialog buttons evenly and color them white
        val positiveButton = photoDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negativeButton = photoDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        // Both buttons share this one LayoutParams object with weight 5, so they split the width
        // equally.
        val layoutParams = positiveButton.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = 5f
        positiveButton.layoutParams = layoutParams
        negativeButton.layoutParams = layoutParams


        photoDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.White))

        photoDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.White))
    }

    private fun isEmailValid(email: String): Boolean {
        // An empty string fails before the pattern is tried, so an empty field is reported as
        // invalid.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }


    /**
     * The activity-result codes (1, 2) and permission codes (3, 4) are distinct, so each callback
     * can tell which request answered.
     */
    companion object {
        val REQUEST_GALLERY = 1
        val REQUEST_CAMERA = 2
        val PERMISSION_PHOTO_REQUEST_CODE = 3
        val PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE = 4

    }


}
