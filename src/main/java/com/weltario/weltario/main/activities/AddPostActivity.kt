/*
 * Lets the user attach either one video or a set of photos, with a title and a location, and then
 * either publish them as a post or upload them and hand the result back to an itinerary editor.
 * The intent extras read in onCreate fix the mode: standalone, opened from an itinerary, or
 * editing media already attached to an itinerary entry. Capture and picker results arrive in
 * onActivityResult, which records the chosen media in videoPath, currentPhotoPath or selectedFile
 * and swaps the action rows for a preview. save() chooses the upload from whichever of those is
 * set, checking in that order. Its success callbacks fill resultIntent, update EditItinViewModel
 * when it holds an itinerary id, and then either show the success dialog or return to
 * MainActivity. resultIntent collects delete flags, positions and the title during the whole visit
 * and reaches the caller only through setResult.
 */
package com.weltario.weltario.main.activities

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants.FILE_PICK_EXIST_NUMBER_OF_IMAGE
import com.weltario.weltario.Constants.FOCUS_EDITTEXT_TAG
import com.weltario.weltario.Constants.IMAGES_ALL_DELETE_TAG
import com.weltario.weltario.Constants.IMAGES_TAG
import com.weltario.weltario.Constants.IS_ADD_POST_FROM_ITINERARY
import com.weltario.weltario.Constants.ITIN_CURRENT_DAY_LOCATION_POSITION_TAG
import com.weltario.weltario.Constants.ITIN_CURRENT_DAY_POSITION_TAG
import com.weltario.weltario.Constants.ITIN_CUSTOM_DESCRIPTION_TAG
import com.weltario.weltario.Constants.ITIN_ID_TAG
import com.weltario.weltario.Constants.ITIN_LOCATION_IS_POST_TAG
import com.weltario.weltario.Constants.ITIN_MEDIA_EDIT_TAG
import com.weltario.weltario.Constants.LOCATION_TAG
import com.weltario.weltario.Constants.POST_ID_TAG
import com.weltario.weltario.Constants.POST_TAG
import com.weltario.weltario.Constants.POST_UNLINK_TAG
import com.weltario.weltario.Constants.VIDEO_DELETE_TAG
import com.weltario.weltario.Constants.VIDEO_PATH_TAG
import com.weltario.weltario.Constants.VIDEO_TAG
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.cells.AddPostMediaEditPreviewCell
import com.weltario.weltario.main.cells.AddPostMediaEditPreviewCellCallBack
import com.weltario.weltario.main.cells.AddPostMediaPreviewCell
import com.weltario.weltario.main.cells.AddPostMediaPreviewCellCallBack
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.URIPathHelper
import com.weltario.weltario.utility.isNullorEmpty
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showKeyboard
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.copyInputStreamToFile
import com.weltario.weltario.video.FilePickingActivity
import com.weltario.weltario.viewModels.PostViewModel
import com.weltario.weltario.views.AddPostActionRowView
import com.uber.autodispose.AutoDispose
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class AddPostActivity : LanguageSupportActivity() {
    /**
     * Absolute path of the camera output file made by createImageFile. While non-null, a captured
     * photo is the current media. It is deleted and nulled when capture is cancelled or the
     * preview is deleted, and nulled without deleting when gallery images are picked.
     */
    private var currentPhotoPath: String? = null
    /**
     * Local file path of the video to upload. It is set from a capture result, from the picker
     * once the background copy finishes, or from the VIDEO_PATH_TAG extra. save() tests it before
     * any photo state, so a set video always wins.
     */
    private var videoPath: String? = null
    /**
     * Drives post creation and the post's location or place id.
     */
    private lateinit var vm:PostViewModel
    /**
     * Updated only after a successful upload and only when its itinId is above zero, which
     * requires an itinerary id above zero in the intent.
     */
    private lateinit var vmItinerary:EditItinViewModel


    private lateinit var title: TextView
    private lateinit var publishButton: Button
    private lateinit var selectLocationView: ConstraintLayout
    /**
     * Filled only from the LOCATION_TAG extra; a place picked later goes to vm instead of this
     * field.
     */
    private var location: DataLocation? = null
    private lateinit var action_title:TextView
    private lateinit var content: TextView

    /**
     * True when the caller fixed the location, which makes the location row read-only.
     */
    private var presetLocation = false
    private var isFromItinerary = false

    /**
     * Editing media already attached to an itinerary entry; the existing media come in through the
     * VIDEO_TAG or IMAGES_TAG extras.
     */
    internal var editMode = false
    /**
     * True when the entry's media belong to a post, so removing them sets POST_UNLINK_TAG rather
     * than a plain video or image delete flag.
     */
    internal var isPost = false

    /**
     * Gallery picks not yet uploaded. onActivityResult replaces the whole list on each image pick,
     * and the preview cells' delete callbacks remove entries from it.
     */
    internal val selectedFile = mutableListOf <FilePickingActivity.MediaInfo>()
    /**
     * Request codes for startActivityForResult. They are matched only in onActivityResult, so they
     * may share numbers with the permission codes in the companion object.
     */
    val REQUEST_CODE_LOCATION = 100
    val REQUEST_CODE_TAKE_VIDEO = 200
    val REQUEST_CODE_CHOOSE_VIDEO = 300
    val REQUEST_CODE_TAKE_PHOTO = 400
    val REQUEST_CODE_CHOOSE_IMAGE = 500
    /**
     * First item of the video picker's result list; its MediaStore id is turned into the content
     * URI that is previewed and copied.
     */
    private var pickedMediaInfo: FilePickingActivity.MediaInfo? = null
    /**
     * Video already on the entry in edit mode; it is only shown, never re-uploaded.
     */
    var existingVideo:DataVideo? = null
    /**
     * Images already on the entry in edit mode. The delete callbacks shrink this list, and save
     * sends what remains back with any new uploads.
     */
    var existingImages:MutableList<DataFile>? = null

    /**
     * Itinerary day and location indexes, -1 when absent. Both -1 means the media belong to the
     * itinerary as a whole; any other pair addresses one location of one day.
     */
    var dayPosition = -1
    var dayLocationPosition = -1
    var imagesDeleted: MutableList<DataFile> = mutableListOf()
    /**
     * Returned to the caller by setResult. It fills up across the screen's lifetime (title,
     * positions, delete or unlink flags, uploaded media), so earlier flags are still present when
     * save finishes.
     */
    var resultIntent = Intent()

    /**
     * Only a value above zero is passed to vm.
     */
    var postId = -1

    companion object {
        const val PERMISSION_TAKE_VIDEO = 100
        const val PERMISSION_CHOOSE_VIDEO = 200
        const val PERMISSION_TAKE_PHOTO = 300
        const val PERMISSION_CHOOSE_IMAGE = 400
    }

    /**
     * Creates an empty JPEG in the app's external pictures directory for the camera to write into,
     * and records its path in currentPhotoPath as a side effect. The time stamp has one-second
     * resolution; createTempFile adds its own unique part between prefix and suffix, so two
     * captures in the same second still get different files.
     */
    private fun createImageFile(): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
            "Weltario_${timeStamp}_",
            ".jpg",
            storageDir
        ).apply {
            currentPhotoPath = absolutePath
        }
    }

    /**
     * Reads the mode extras first, because the later view setup (location row, add-post-also
     * choice, existing media) depends on them. It then wires the media action rows and the title
     * input.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post)

        vm = ViewModelProviders.of(this).get(PostViewModel::class.java)
        vmItinerary = ViewModelProviders.of(this).get(EditItinViewModel::class.java)

        isFromItinerary = intent.getBooleanExtra(IS_ADD_POST_FROM_ITINERARY, false)
        editMode = intent.getBooleanExtra(ITIN_MEDIA_EDIT_TAG, false)
        isPost = intent.getBooleanExtra(ITIN_LOCATION_IS_POST_TAG, false)
        postId = intent.getIntExtra(POST_ID_TAG, -1)
        presetLocation = intent.getSerializableExtra(LOCATION_TAG) != null

        if (postId > 0) {
            vm.setDataPostId(postId)
        }
        // Must run before any use of title, publishButton, selectLocationView or action_title;
        // these are lateinit and would throw if read before initView assigns them.
        initView()

        // A preset location is shown and sent to vm by id, and the arrow is hidden. No click
        // listener is set on the row, so the location cannot be changed.
        if (presetLocation) {
            location = intent.getSerializableExtra(LOCATION_TAG) as DataLocation
            findViewById<TextView>(R.id.location_text).text = location?.name?.parse()
            vm.setPostLocationId(location?.location_id!!)
            findViewById<ImageView>(R.id.arrow_right).visibility = View.INVISIBLE
        } else {
            selectLocationView.setOnClickListener {
                val intent = Intent(this, AddPostSelectLocationActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_LOCATION)
            }
        }
        if (intent.getBooleanExtra(FOCUS_EDITTEXT_TAG, false)) {
            title.requestFocus()
            this.showKeyboard()
        }
        // Read now but applied only after the title input is configured below.
        val customDescription = intent.getStringExtra(ITIN_CUSTOM_DESCRIPTION_TAG)
        if (isFromItinerary) {
            val itinId = intent.getIntExtra(ITIN_ID_TAG, -1)
            if (itinId > 0) {
                // Publish is turned off by the first callback, back on by the third, and on again
                // by the second after the error message is shown, so it stays disabled only while
                // the itinerary is loading.
                vmItinerary.initWithItinId(itinId).uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeOnSituation(
                    {
                        publishButton.isEnabled = false
                    },
                    {
                        showErrorToast(it.errorMessage)
                        publishButton.isEnabled = true
                    },
                    {
                        publishButton.isEnabled = true
                    }
                )
            }

            dayPosition = intent.getIntExtra(ITIN_CURRENT_DAY_POSITION_TAG, -1)
            dayLocationPosition = intent.getIntExtra(ITIN_CURRENT_DAY_LOCATION_POSITION_TAG, -1)

            // The positions go back unchanged, so the caller can tell which itinerary entry the
            // result belongs to.
            resultIntent.putExtra(ITIN_CURRENT_DAY_POSITION_TAG, dayPosition)
            resultIntent.putExtra(ITIN_CURRENT_DAY_LOCATION_POSITION_TAG, dayLocationPosition)

            // Tapping the label toggles the check box, just as tapping the box does.
            findViewById<TextView>(R.id.add_post_also_text).setOnClickListener {
                findViewById<CheckBox>(R.id.add_post_also_check_box).isChecked = !findViewById<CheckBox>(R.id.add_post_also_check_box).isChecked
            }

            // Example: with both positions -1 (media for the itinerary itself), the location row
            // and the add-post-also choice are hidden. hideAddPostAlso leaves the box unchecked
            // because isFromItinerary is true, so saving uploads media only and creates no post.
            if (dayPosition == -1 && dayLocationPosition == -1) {
                findViewById<ConstraintLayout>(R.id.select_location_layout).visibility = View.GONE
                hideAddPostAlso()
            } else {
                findViewById<ConstraintLayout>(R.id.select_location_layout).visibility = View.VISIBLE
                showAddPostAlso()
            }

            // In edit mode the add-post choice and the four action rows are hidden. The existing
            // video or image set is shown in their place, and the video is preferred when both
            // extras are present.
            if (editMode) {
                hideAddPostAlso()
                hideActionSelectionView()

                existingVideo = if (intent.hasExtra(VIDEO_TAG)) intent.getSerializableExtra(VIDEO_TAG) as DataVideo else null
                existingImages = if (intent.hasExtra(IMAGES_TAG)) (intent.getSerializableExtra(IMAGES_TAG) as List<DataFile>).toMutableList() else null

                if (existingVideo != null) {
                    Glide.with(this).load(existingVideo!!.url).into(findViewById<ImageView>(R.id.media_preview))
                    findViewById<ImageView>(R.id.media_preview).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.action_icon).setImageResource(R.drawable.post_upload_video)
                    action_title.text = getString(R.string.post_upload_video)
                    findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
                } else if (existingImages != null) {
                    // Cells are cleared before binding so the recycler holds exactly one cell per
                    // existing image.
                    findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).removeAllCells(false)
                    findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).notifyAllItemChage()
                    findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.action_icon).setImageResource(R.drawable.post_upload_photo)
                    action_title.text = getString(R.string.post_upload_photo)
                    // The add-more row is offered only while the existing images are below
                    // FilePickingActivity.MAX_NUMBER_OF_PHOTO; at the limit it is hidden.
                    if (existingImages!!.size < FilePickingActivity.MAX_NUMBER_OF_PHOTO)
                        findViewById<ConstraintLayout>(R.id.post_more_photo_layout).visibility = View.VISIBLE
                    else
                        findViewById<ConstraintLayout>(R.id.post_more_photo_layout).visibility = View.GONE
                    bindExistingImages()
                }
            }
        } else {
            hideAddPostAlso()
        }
        // A video passed in by the caller becomes the current media. Only the preview image is
        // loaded here; the action rows and preview visibility are not changed.
        if (intent.getStringExtra(VIDEO_PATH_TAG) != null) {
            videoPath = intent.getStringExtra(VIDEO_PATH_TAG)
            Glide.with(this).load(File(videoPath)).into(findViewById<ImageView>(R.id.media_preview))
        }

        // Each of the four action rows follows the same pattern: with the permission already
        // granted the action runs at once, otherwise EasyPermissions asks for it with the code
        // whose @AfterPermissionGranted method runs after a grant.
        findViewById<AddPostActionRowView>(R.id.post_take_video).setOnClickListener {
            if(EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                takeVideo()
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.please_enable_camera_to_continue), PERMISSION_TAKE_VIDEO, Manifest.permission.CAMERA)
            }
        }
        findViewById<AddPostActionRowView>(R.id.post_upload_video).setOnClickListener {
            if(EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                chooseVideo()
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_filepicker_rationale), PERMISSION_CHOOSE_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
        findViewById<AddPostActionRowView>(R.id.post_take_photo).setOnClickListener {
            if(EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                takePhoto()
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.please_enable_camera_to_continue), PERMISSION_TAKE_PHOTO, Manifest.permission.CAMERA)
            }
        }
        findViewById<AddPostActionRowView>(R.id.post_upload_photo).setOnClickListener {
            if(EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                chooseImage()
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_filepicker_rationale), PERMISSION_CHOOSE_IMAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
        findViewById<EditText>(R.id.activity_add_post_title_input).setImeOptions(EditorInfo.IME_ACTION_DONE)
        // With the raw input type set to plain text, the keyboard offers the Done action instead
        // of a newline key, while the view's own line settings are left as they are.
        findViewById<EditText>(R.id.activity_add_post_title_input).setRawInputType(InputType.TYPE_CLASS_TEXT)
        if (customDescription != null) {
            title.text = customDescription
        }
        // Every edit copies the title into resultIntent, so the caller receives it even when save
        // returns without uploading anything.
        RxTextView.afterTextChangeEvents(title).subscribe {
            resultIntent.putExtra(ITIN_CUSTOM_DESCRIPTION_TAG, title.text.toString())
        }
    }

    /**
     * Runs on a click once the camera permission is held, and again through EasyPermissions after
     * a grant.
     */
    @AfterPermissionGranted(PERMISSION_TAKE_VIDEO)
    private fun takeVideo() {
        Intent(MediaStore.ACTION_VIDEO_CAPTURE).also { takeVideoIntent ->
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
            startActivityForResult(takeVideoIntent, REQUEST_CODE_TAKE_VIDEO)
        }
    }

    @AfterPermissionGranted(PERMISSION_CHOOSE_VIDEO)
    private fun chooseVideo() {
        // The picker returns a list of MediaInfo under "result"; only the first entry is used for
        // a video.
        Intent(this, FilePickingActivity::class.java).also { chooseVideoIntent ->
            chooseVideoIntent.putExtra(FilePickingActivity.PICK_VIDEO_ONLY,true)
            startActivityForResult(chooseVideoIntent, REQUEST_CODE_CHOOSE_VIDEO)
        }
    }

    /**
     * The output file is created before the camera starts, so the result needs no data:
     * onActivityResult reads the photo from currentPhotoPath. If no camera app resolves the
     * intent, or the file cannot be created (IOException), nothing is started.
     */
    @AfterPermissionGranted(PERMISSION_TAKE_PHOTO)
    private fun takePhoto() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            takePictureIntent.resolveActivity(packageManager)?.also {
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    null
                }
                photoFile?.also {
                    // The authority has to match a FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException. The content URI grants the
                    // camera app write access to the private file.
                    val photoURI: Uri = FileProvider.getUriForFile(this,"com.weltario.weltario.fileprovider", it)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO)
                }
            }
        }
    }

    @AfterPermissionGranted(PERMISSION_CHOOSE_IMAGE)
    private fun chooseImage() {
        // Starts a fresh image pick with no prior selection, unlike the add-more row in initView.
        Intent(this, FilePickingActivity::class.java).also { chooseImageIntent ->
            chooseImageIntent.putExtra(FilePickingActivity.PICK_IMAGE_ONLY, true)
            startActivityForResult(chooseImageIntent, REQUEST_CODE_CHOOSE_IMAGE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions call the @AfterPermissionGranted method for a granted
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Example: opened from an itinerary, the box ends up unchecked, so saves upload the media
     * only. Opened standalone, it ends up checked, so photo saves go through the create-post path.
     */
    private fun hideAddPostAlso() {
        findViewById<CheckBox>(R.id.add_post_also_check_box).visibility = View.GONE
        // with the choice hidden, a post is made unless the media only goes back to an itinerary
        findViewById<CheckBox>(R.id.add_post_also_check_box).isChecked = !isFromItinerary
        findViewById<TextView>(R.id.add_post_also_text).visibility = View.GONE
    }

    /**
     * Only changes visibility; the check box keeps its current checked state.
     */
    private fun showAddPostAlso() {
        findViewById<CheckBox>(R.id.add_post_also_check_box).visibility = View.VISIBLE
        findViewById<TextView>(R.id.add_post_also_text).visibility = View.VISIBLE
    }

    /**
     * Binds the lateinit views and the handlers for delete, publish and add-more photos; onCreate
     * relies on these being set before it runs its mode setup.
     */
    private fun initView() {
        title = findViewById(R.id.activity_add_post_title_input)
        action_title = findViewById(R.id.action_text)
        content = findViewById(R.id.activity_add_post_description_input)
        selectLocationView = findViewById(R.id.select_location_layout)
        publishButton = findViewById(R.id.add_post_save)

        publishButton.isClickable = false
        publishButton.setOnClickListener {
            save()
        }
        // In edit mode, deleting tells the caller what to do instead of clearing local state.
        // Itinerary-level media are always unlinked; at a location the add-post choice returns,
        // and the flag is either POST_UNLINK_TAG (isPost) or VIDEO_DELETE_TAG. Outside edit mode
        // the video path is dropped and any captured photo file is deleted from disk.
        findViewById<ImageView>(R.id.delete).setOnClickListener {
            findViewById<ImageView>(R.id.media_preview).visibility = View.GONE
            if (editMode) {
                if(dayPosition == -1 && dayLocationPosition == -1) {
                    resultIntent.putExtra(POST_UNLINK_TAG, true)
                } else {
                    showAddPostAlso()
                    if (isPost) {
                        resultIntent.putExtra(POST_UNLINK_TAG, true)
                    } else {
                        resultIntent.putExtra(VIDEO_DELETE_TAG, true)
                    }
                }
            } else {
                videoPath = null
                if (currentPhotoPath != null) {
                    File(currentPhotoPath!!).delete()
                    currentPhotoPath = null
                }
            }
            resetActionSelectionView()
        }

        // Passes the current picks back into the picker. onActivityResult clears selectedFile
        // before adding the returned list, so the earlier picks survive only if the picker returns
        // them again.
        findViewById<ConstraintLayout>(R.id.post_more_photo_layout).setOnClickListener {
            Intent(this, FilePickingActivity::class.java).also { chooseImageIntent ->
                chooseImageIntent.putExtra(FilePickingActivity.PICK_IMAGE_ONLY, true)
                chooseImageIntent.putExtra(FilePickingActivity.SELECTED_MEDIA, selectedFile as Serializable)
                // The existing image count goes to the picker together with the current selection.
                chooseImageIntent.putExtra(FILE_PICK_EXIST_NUMBER_OF_IMAGE, existingImages?.size ?: 0 as Serializable)
                startActivityForResult(chooseImageIntent, REQUEST_CODE_CHOOSE_IMAGE)
            }
        }
    }

    /**
     * Puts the screen back in its choose-media state. The media preview and recycler visibility
     * are left alone, so callers hide those themselves when needed.
     */
    private fun resetActionSelectionView() {
        findViewById<TextView>(R.id.action_text).text = getString(R.string.post_choose_media)
        findViewById<ImageView>(R.id.action_icon).setImageResource(R.drawable.post_action)
        findViewById<AddPostActionRowView>(R.id.post_take_video).visibility = View.VISIBLE
        findViewById<AddPostActionRowView>(R.id.post_upload_video).visibility = View.VISIBLE
        findViewById<AddPostActionRowView>(R.id.post_take_photo).visibility = View.VISIBLE
        findViewById<AddPostActionRowView>(R.id.post_upload_photo).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.post_more_photo_layout).visibility = View.GONE
    }

    /**
     * INVISIBLE rather than GONE keeps the rows' space in the layout while media are shown.
     */
    private fun hideActionSelectionView() {
        findViewById<AddPostActionRowView>(R.id.post_take_video).visibility = View.INVISIBLE
        findViewById<AddPostActionRowView>(R.id.post_upload_video).visibility = View.INVISIBLE
        findViewById<AddPostActionRowView>(R.id.post_take_photo).visibility = View.INVISIBLE
        findViewById<AddPostActionRowView>(R.id.post_upload_photo).visibility = View.INVISIBLE
    }

    /**
     * Adds one edit cell per existing image. Both callers clear the recycler first, so existing
     * images come before any new picks. A cell's delete removes the image at the reported index
     * from existingImages and from the recycler, and shows the add-more row again, since the count
     * is now below the limit.
     */
    private fun bindExistingImages() {
        existingImages!!.forEach {
            findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).addCell(AddPostMediaEditPreviewCell(it
                , object : AddPostMediaEditPreviewCellCallBack {
                override fun onDeleteClick(index: Int, dataImage: DataFile) {
                    existingImages!!.removeAt(index)
                    findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).removeCell(index)
                    findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view)!!.notifyAllItemChage()
                    findViewById<ConstraintLayout>(R.id.post_more_photo_layout).visibility = View.VISIBLE
                    // When the last existing image is removed, the caller is told to unlink the
                    // post (isPost) or drop all images. The screen returns to choose-media only if
                    // no new picks remain either.
                    if (existingImages!!.size == 0) {
                        if (isPost) {
                            resultIntent.putExtra(POST_UNLINK_TAG, true)
                        } else {
                            resultIntent.putExtra(IMAGES_ALL_DELETE_TAG, true)
                        }
                        if (selectedFile.size == 0) {
                            resetActionSelectionView()
                            showAddPostAlso()
                        }
                    }
                }
            }))
        }
    }

    /**
     * The OK button finishes the activity. Callers set the result before showing the dialog, so
     * the result is already in place when finish runs.
     */
    private fun showUploadSuccessDialog() {
        val generalDialog = GeneralDialogFragment.newInstance(
            getString(R.string.upload_success),
            getString(R.string.look_nice),
            R.drawable.hands_clap,
            getString(R.string.back))
        generalDialog.setOkOnClickListener {
            generalDialog.dismiss()
            finish()
        }
        generalDialog.show(supportFragmentManager, "upload_success")
    }

    /**
     * setResult must come first: the dialog finishes the activity from its OK handler, and
     * finishing with no result set would leave the caller with a cancelled result.
     */
    private fun editSuccessAction() {
        setResult(Activity.RESULT_OK, resultIntent)
        showUploadSuccessDialog()
    }

    /**
     * With addPost, the files become a new post titled from the input. From an itinerary that post
     * goes into resultIntent and is attached to the itinerary or to the given location; otherwise
     * a toast shows and MainActivity is brought back. Without addPost the files are only uploaded,
     * and the returned file list is handled in the same way.
     */
    internal fun createImagePost(addPost: Boolean, tempFileList: MutableList<File>) {
        if (addPost) {
            vm.createImagePost(tempFileList, title.text.toString(),"").uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {
                if (isFromItinerary) {
                    resultIntent.putExtra(POST_TAG, it as Serializable)
                    // The view model is updated only when it holds an itinerary id. Without one,
                    // the caller receives the uploaded post or images through resultIntent alone.
                    if (vmItinerary.itinId > 0) {
                        if (dayPosition == -1 && dayLocationPosition == -1) {
                            vmItinerary.setItinPost(it)
                        } else {
                            vmItinerary.setLocationPost(dayPosition, dayLocationPosition, it)
                        }
                    }
                    editSuccessAction()
                } else {
                    showToast(R.string.create_post_success)
                    val intent = Intent(this, MainActivity::class.java)
                    // CLEAR_TOP closes the activities above an existing MainActivity in the task,
                    // this screen included.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            }
        } else {
            MainRepository.uploadImages(tempFileList).uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {
                resultIntent.putExtra(IMAGES_TAG, it as Serializable)
                if (vmItinerary.itinId > 0) {
                    if (dayPosition == -1 && dayLocationPosition == -1) {
                        vmItinerary.setItinImages(it)
                    } else {
                        vmItinerary.setLocationImages(dayPosition, dayLocationPosition, it)
                    }
                }
                editSuccessAction()
            }
        }
    }

    /**
     * The isPost parameter shadows the field of the same name. For a post, the new files and the
     * remaining existing images go to vm.editImagePost. Otherwise the new files are uploaded and
     * appended after the existing ones: two remaining images plus one upload gives a three-item
     * IMAGES_TAG list with the existing two first.
     */
    internal fun editImagePost(isPost: Boolean, tempFileList: MutableList<File>) {
        if (isPost) {
            vm.editImagePost(tempFileList, existingImages?.toList() ?: listOf(), title.text.toString()).uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {
                resultIntent.putExtra(POST_TAG, it as Serializable)
                editSuccessAction()
            }
        } else {
            MainRepository.uploadImages(tempFileList).uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {
                val editImages = mutableListOf<DataFile>()
                existingImages?.let { editImages.addAll(it) }
                editImages.addAll(it)
                resultIntent.putExtra(IMAGES_TAG, editImages as Serializable)
                editSuccessAction()
            }
        }
    }

    /**
     * Chooses the work by current media in priority order: a video path, then a captured photo,
     * then gallery picks, then only the existing images left. Each upload path ends in the success
     * dialog or MainActivity, and the no-media case returns at once.
     */
    private fun save() {
        if (videoPath != null) {
            if (isFromItinerary) {
                // Both positions -1 means the video belongs to the itinerary itself, so it is
                // uploaded and never turned into a post.
                if (dayLocationPosition == -1 && dayPosition == -1) {
                    MainRepository.uploadVideo(File(videoPath!!)).uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {
                        resultIntent.putExtra(VIDEO_TAG, DataVideo(it.url, null, it.type, it.format) as Serializable)
                        if (vmItinerary.itinId > 0) {
                            vmItinerary.setItinVideo(DataVideo(it.url, null, it.type, it.format))
                        }
                        editSuccessAction()
                    }
                } else {
                    // At a location, the add-post-also box decides between creating a video post
                    // linked to that location and uploading a bare video for it.
                    if (findViewById<CheckBox>(R.id.add_post_also_check_box).isChecked) {
                        vm.createVideoPost(videoPath!!, title.text.toString(),"").uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {
                            resultIntent.putExtra(POST_TAG, it as Serializable)
                            if (vmItinerary.itinId > 0) {
                                vmItinerary.setLocationPost(dayPosition, dayLocationPosition, it)
                            }
                            // Same steps as editSuccessAction, written inline.
                            setResult(Activity.RESULT_OK, resultIntent)
                            showUploadSuccessDialog()
                        }
                    } else {
                        MainRepository.uploadVideo(File(videoPath!!)).uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {
                            resultIntent.putExtra(VIDEO_TAG, DataVideo(it.url, null, it.type, it.format) as Serializable)
                            if (vmItinerary.itinId > 0) {
                                vmItinerary.setLocationVideo(dayPosition, dayLocationPosition, DataVideo(it.url, null, it.type, it.format))
                            }
                            editSuccessAction()
                        }
                    }
                }
            } else {
                // Outside an itinerary, a video always becomes a post.
                vm.createVideoPost(videoPath!!, title.text.toString(),"").uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {
                    showToast(R.string.create_post_success)
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            }
        } else {
            // Nothing new to upload and no existing images left. Example: in edit mode, deleting
            // the only existing video sets its flag but leaves videoPath null, so this branch
            // returns resultIntent with the unlink or delete flag and closes without a dialog.
            if (currentPhotoPath == null && selectedFile.size <= 0 && (existingImages == null || existingImages!!.size <= 0)) {
                // No action performed
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            } else if (currentPhotoPath != null) {
                // A captured photo is uploaded alone. Picking gallery images nulls
                // currentPhotoPath, so the two never go out together.
                val tempFileList = mutableListOf<File>(File(currentPhotoPath!!))
                createImagePost(findViewById<CheckBox>(R.id.add_post_also_check_box).isChecked, tempFileList)
            } else if (selectedFile.size > 0) {
                // The resolver is taken on the main thread before the background block; the copies
                // run in doAsync because reading content URIs is blocking I/O.
                val contentResolver: ContentResolver = applicationContext.contentResolver
                val tempFileList = mutableListOf<File>()
                doAsync {
                    // Both branches copy every pick into a temporary file the same way. Only the
                    // call made afterwards differs: editImagePost in edit mode, createImagePost
                    // otherwise. That call is run back on the main thread by uiThread, because it
                    // reads views.
                    if (editMode) {
                        for (i in 0..selectedFile.size - 1) {
                            val id = selectedFile.get(i).id
                            // The MediaStore id is resolved against the image or the video
                            // collection to match the item's type.
                            val contentUri: Uri = ContentUris.withAppendedId(if (selectedFile.get(i).mediaType == FilePickingActivity.MediaInfo.TYPE.IMAGE) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                            val inputStream = contentResolver.openInputStream(contentUri)
                            // createTempFile needs a prefix of at least three characters; the
                            // index keeps the names apart in a readable way (tempImage0,
                            // tempImage1, ...). The suffix follows the media type.
                            val file = File.createTempFile("tempImage$i", if (selectedFile.get(i).mediaType == FilePickingActivity.MediaInfo.TYPE.IMAGE) ".jpg" else ".mp4")
                            inputStream?.let { file.copyInputStreamToFile(it) }
                            tempFileList.add(file)
                        }
                        uiThread {
                            editImagePost(isPost, tempFileList)
                        }
                    } else {
                        for (i in 0..selectedFile.size - 1) {
                            val id = selectedFile.get(i).id
                            val contentUri: Uri = ContentUris.withAppendedId(if (selectedFile.get(i).mediaType == FilePickingActivity.MediaInfo.TYPE.IMAGE) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                            val inputStream = contentResolver.openInputStream(contentUri)
                            val file = File.createTempFile("tempImage$i", if (selectedFile.get(i).mediaType == FilePickingActivity.MediaInfo.TYPE.IMAGE) ".jpg" else ".mp4")
                            inputStream?.let { file.copyInputStreamToFile(it) }
                            tempFileList.add(file)
                        }
                        uiThread {
                            createImagePost(
                                findViewById<CheckBox>(R.id.add_post_also_check_box).isChecked,
                                tempFileList
                            )
                        }
                    }
                }
            } else {
                // Only the remaining existing images are left, so they are returned as they are,
                // without any upload.
                if (existingImages != null && existingImages!!.size > 0) {
                    resultIntent.putExtra(IMAGES_TAG, mutableListOf<DataFile>().also {
                        it.addAll(existingImages!!)
                    } as Serializable)
                    editSuccessAction()
                }
            }
        }
    }

    /**
     * A confirm dialog guards leaving with unsaved media, and always guards it in edit mode.
     * Confirming sets RESULT_CANCELED without resultIntent, so flags gathered so far, such as
     * deletes, are not delivered.
     */
    override fun onBackPressed() {
        if (currentPhotoPath != null || videoPath != null || selectedFile.size > 0 || editMode) {
            val confirmDialog = GeneralConfirmCancelDialogFragment.newInstance(
                getString(if (editMode) R.string.discard else if (videoPath != null) R.string.add_post_discard_video else  R.string.add_post_discard_photo),
                getString(R.string.add_post_confirm_discard),
                R.drawable.ic_delete,
                getString(R.string.discard))

            confirmDialog.setConfirmOnClickListener {
                setResult(Activity.RESULT_CANCELED)
                confirmDialog.dismiss()
                finish()
            }
            confirmDialog.show(supportFragmentManager, "general_confirm_cancel_dialog")
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Dispatches on the request code to record the chosen media and switch the action area to its
     * preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled photo capture drops its empty file; other cancelled or failed results leave
        // the current media state as it was.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PHOTO && currentPhotoPath != null) {
                File(currentPhotoPath!!).delete()
                currentPhotoPath = null
            }
            return
        }
        // The location screen's extras are keyed "description", "googlePlaceId" and
        // "sessionToken". The place id and session token go to vm; the location field stays
        // unchanged.
        if (requestCode == REQUEST_CODE_LOCATION) {
            val locationName = data!!.getStringExtra("description")
            val googlePlaceId = data.getStringExtra("googlePlaceId")
            val sessionToken = data.getStringExtra("sessionToken")
            findViewById<TextView>(R.id.location_text).text = locationName
            vm.setGooglePlaceId(googlePlaceId!!)
            vm.setGoogleSessionToken(sessionToken!!)
        } else if (requestCode == REQUEST_CODE_TAKE_VIDEO) {
            // A capture with no URI leaves the screen unchanged. Otherwise the URI is resolved to
            // a file path through URIPathHelper, and that path becomes videoPath.
            val videoUri: Uri? = data?.data
            if (videoUri != null) {
                findViewById<ImageView>(R.id.action_icon).setImageResource(R.drawable.post_take_video)
                action_title.text = getString(R.string.post_upload_video)
                findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
                hideActionSelectionView()
                videoPath = URIPathHelper().getPath(this, videoUri!!)
                Glide.with(this).load(File(videoPath)).into(findViewById<ImageView>(R.id.media_preview))
                findViewById<ImageView>(R.id.media_preview).visibility = View.VISIBLE
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_VIDEO) {
            findViewById<ImageView>(R.id.action_icon).setImageResource(R.drawable.post_upload_video)
            action_title.text = getString(R.string.post_upload_video)
            findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
            hideActionSelectionView()
            pickedMediaInfo = (data?.getSerializableExtra("result") as List<FilePickingActivity.MediaInfo>).get(0)
            // This content URI serves both for the preview and as the source of the background
            // copy below.
            val videoContentUri:Uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,pickedMediaInfo!!.id)
            Glide.with(this).load(videoContentUri).into(findViewById<ImageView>(R.id.media_preview))
            findViewById<ImageView>(R.id.media_preview).visibility = View.VISIBLE
            // The copy runs in the background and videoPath is set on the main thread only when it
            // finishes. Publish stays disabled until then.
            val tempFile = File.createTempFile("tempVideo",".mp4")
            val contentResolver:ContentResolver = applicationContext.contentResolver
            publishButton.isEnabled = false
            doAsync {
                val inputStream = contentResolver.openInputStream(videoContentUri)
                inputStream?.let { tempFile.copyInputStreamToFile(it) }
                uiThread {
                    videoPath = tempFile.path
                    publishButton.isEnabled = true
                }
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            // The camera returns no data here; the photo is the file at currentPhotoPath, which
            // takePhoto created.
            findViewById<ImageView>(R.id.action_icon).setImageResource(R.drawable.post_take_photo)
            action_title.text = getString(R.string.post_take_photo)
            findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
            hideActionSelectionView()
            Glide.with(this).load(File(currentPhotoPath!!)).into(findViewById<ImageView>(R.id.media_preview))
            findViewById<ImageView>(R.id.media_preview).visibility = View.VISIBLE
        } else if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
            // A gallery pick replaces any captured photo as the current media. The path is cleared
            // here, but the file is not deleted.
            currentPhotoPath = null
            findViewById<ImageView>(R.id.action_icon).setImageResource(R.drawable.post_upload_photo)
            action_title.text = getString(R.string.post_upload_photo)
            findViewById<ConstraintLayout>(R.id.post_more_photo_layout).visibility = View.VISIBLE
            val result = (data?.getSerializableExtra("result") as List<FilePickingActivity.MediaInfo>)
            hideActionSelectionView()

            // The returned list replaces the previous picks rather than adding to them.
            selectedFile.clear()

            // The recycler is rebuilt from scratch: existing images are added first, then the new
            // picks in result order.
            findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).removeAllCells(false)
            findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).notifyAllItemChage()
            findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).visibility = View.VISIBLE

            if (!existingImages.isNullorEmpty()) {
                bindExistingImages()
            }

            for (media in result) {
                selectedFile.add(media)
                findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).addCell(AddPostMediaPreviewCell(media,
                    object : AddPostMediaPreviewCellCallBack {
                        // Removing the last pick resets the action rows, whether or not existing
                        // images remain.
                        override fun onDeleteClick(index: Int, mediaInfo: FilePickingActivity.MediaInfo) {
                            selectedFile.removeAt(index)
                            findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).removeCell(index)
                            findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).notifyAllItemChage()
                            if (selectedFile.size == 0) resetActionSelectionView()
                        }
                    }))
            }
        }
    }

}
