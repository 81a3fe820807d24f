/*
 * Runs a camera recording screen on top of the Aliyun recorder SDK, with a full-screen SurfaceView
 * preview and controls for flash, camera flip, speed, beauty and filter, music, paster, delete and
 * finish. onCreate calls init, which runs initView, initSDK and initButton in that order, because
 * the recorder setup and the listeners use the views and recorder assigned before them. Recording
 * starts and stops through touches on the start button, as recordMode chooses; the recorder
 * reports back through RecordCallback, and each report is posted to the UI thread to update the
 * timeline and the controls. Finished recordings open EditorActivity with a project URI, picked
 * files go to CropActivity, and chosen music is stored so it can be passed to the editor. The
 * shared fields isRecoding, cameraType, flashType and clipManager decide which controls are
 * visible at any moment.
 */
package com.weltario.weltario.video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.aliyun.qupai.import_core.AliyunImportCreator
import com.aliyun.recorder.AliyunRecorderCreator
import com.aliyun.recorder.supply.AliyunIClipManager
import com.aliyun.recorder.supply.AliyunIRecorder
import com.aliyun.recorder.supply.RecordCallback
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean
import com.aliyun.svideo.sdk.external.struct.effect.EffectPaster
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.AddPostActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.showDebugToast
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.video.Filter.EffectFilterWrap
import com.weltario.weltario.video.Filter.FilterSelectFragment
import com.weltario.weltario.video.Music.MusicInfo
import com.weltario.weltario.video.Music.MusicSelectActivity
import com.weltario.weltario.video.Music.OnMusicSelecetedListener
import com.weltario.weltario.video.Paste.PasteChoosingFragment
import com.weltario.weltario.video.Util.Common
import com.weltario.weltario.video.Util.Unzip
import com.uber.autodispose.AutoDispose
import org.jetbrains.anko.contentView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

/**
 * Implements the recorder callback and several fragment and dialog listener interfaces, so every
 * picker and the recorder report back to this one activity.
 */
class VideoActivity : LanguageSupportActivity(), View.OnClickListener, OnMusicSelecetedListener,
    FilterSelectFragment.OnFilterSelectedListener, PasteChoosingFragment.OnPasterSelected, RecordCallback,
    TransparentDiaglogFragment.OnLifeCyclerListener, VideoOptionRecyclerView.OnOptionSelectListener {

    /**
     * The start button's touch handler reads this value on every touch to choose between
     * press-and-hold recording and tap-to-toggle recording.
     */
    override fun onOptionSelect(option: Int) {
        recordMode = option
    }

    override fun onDrawReady() {

    }

    /**
     * Undoes onShowCalled; passing false makes updateButtonVisibilty restore the idle controls
     * according to the recorded clip duration.
     */
    override fun onDismiss() {
        updateButtonVisibilty(false)
        startButton.visibility = View.VISIBLE
        recordTimelineView.visibility = View.VISIBLE
    }

    /**
     * Hides the recording controls, the start button and the timeline while the dialog is on
     * screen.
     */
    override fun onShowCalled() {
        updateButtonVisibilty(true)
        startButton.visibility = View.GONE
        recordTimelineView.visibility = View.GONE
    }

    /**
     * Called with the recorder's output path; on the UI thread it imports that file as a single
     * video, generates a project configuration file and opens the editor on a file URI to it.
     */
    override fun onFinish(path: String?) {
        Log.d(LOG_TAG, "recorder on finish $path")
        runOnUiThread {
            loadingLayout.visibility = View.GONE
            showToast(path ?: "")
            val importInstance = AliyunImportCreator.getImportInstance(this)
            importInstance.setVideoParam(VideoParamGenerator.generateDefaultVideoParam(this))
            // The imported span runs from 0 to the clip manager's total duration, so every
            // recorded part is covered.
            importInstance.addVideo(path, 0, recorder.clipManager.duration.toLong(), null, AliyunDisplayMode.DEFAULT)
            val projectConfigure = importInstance.generateProjectConfigure()
            goToEdit(Uri.fromFile(File(projectConfigure)))
        }


    }

    override fun onInitReady() {

    }

    /**
     * Clears isRecoding for every finished clip, but only a valid clip brings the idle controls
     * back here; the timeline closes its current segment in both cases.
     */
    override fun onComplete(validClip: Boolean, clipDuration: Long) {
        runOnUiThread {
            isRecoding = false
            if (validClip) {
                updateButtonVisibilty(isRecoding)
            }
            recordTimelineView.finishDuration()
        }
    }

    /**
     * Reaching the clip manager's maximum duration stops recording and turns the light off,
     * exactly as releasing the button would.
     */
    override fun onMaxDuration() {
        runOnUiThread { handleRecoderEnd() }
    }


    /**
     * Forwards the recorder's progress to the timeline on the UI thread.
     */
    override fun onProgress(duration: Long) {
        runOnUiThread {   recordTimelineView.progressDuration(duration)}

    }

    /**
     * Errors are only logged and shown as a debug toast; isRecoding and the controls are left
     * unchanged.
     */
    override fun onError(errorCode: Int) {
        Log.e(LOG_TAG, "recorder on error $errorCode")
        showDebugToast("OnError $errorCode")
    }

    override fun onPictureBack(bm: Bitmap) {

    }

    override fun onPictureDataBack(data: ByteArray) {

    }

    /**
     * The recorder takes one level, which is the integer average of the two values: 40 and 71 give
     * 111 / 2 = 55. Both values are kept so the filter fragment reopens with the same settings.
     */
    override fun onBeautyLevelSelected(firstValue: Int, secondValue: Int) {
        this.firstBeautyValue = firstValue;
        this.secondBeautyValue = secondValue;
        recorder.setBeautyStatus(true);
        recorder.setBeautyLevel((firstValue + secondValue) / 2);
    }

    /**
     * A null path clears the current paster (see setPaster).
     */
    override fun onPasterSelected(path: String?) {
        setPaster(path)
    }

    /**
     * The applied filter is remembered so the beauty button can preselect its path when the
     * fragment opens again.
     */
    override fun onFilterSelected(filterWrap: EffectFilterWrap) {
        recorder.applyFilter(filterWrap);
        appliedFilter = filterWrap;
    }

    private var appliedFilter: EffectFilterWrap? = null

    /**
     * Uses the chosen start offset, but the music length is always MAX_RECORD_TIME; recorderMusic
     * is not updated here, so goToEdit attaches no music for a selection made this way.
     */
    override fun onMusicSelected(musicInfo: MusicInfo, startTime: Int, recodDuration: Long) {
        recorder.setMusic(musicInfo.path, startTime.toLong(), MAX_RECORD_TIME.toLong())
    }


    enum class Toggle {
        ON, OFF
    }

    /**
     * Clears all five speed labels and then selects v, so only one label shows as selected when v
     * is one of them.
     */
    private fun setSpeedSelected(v: View) {
        verySlowText.isSelected = false
        slowText.isSelected = false
        normalText.isSelected = false
        fastText.isSelected = false
        veryFastText.isSelected = false
        v.isSelected = true

    }

    /**
     * Maps each speed label to a recorder rate: 0.5, 0.75, 1.0, 1.5 and 2.0. Views other than the
     * five labels are ignored.
     */
    override fun onClick(v: View) {
        if (v == verySlowText) {
            recorder.setRate(0.5f)
            setSpeedSelected(v)
        } else if (v == slowText) {
            recorder.setRate(0.75f)
            setSpeedSelected(v)
        } else if (v == normalText) {
            recorder.setRate(1.0f)
            setSpeedSelected(v)
        } else if (v == fastText) {
            recorder.setRate(1.5f)
            setSpeedSelected(v)
        } else if (v == veryFastText) {
            recorder.setRate(2.0f)
            setSpeedSelected(v)
        }
    }

    private var currentPaster: EffectPaster? = null

    /**
     * requestWindowFeature and the window flags must come before setContentView. init runs before
     * the permission check, so the recorder and views exist even while permissions are missing;
     * once they are granted, onRequestPermissionsResult calls initButton again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_video)
        val backButton = findViewById<ImageView>(R.id.back)
        backButton.setOnClickListener {
            this  .finish()
        }
        init()
        if (!checkAllPermisstion()) {
            requestPermissionNeeded()
        }
        copyAssest()
        initPasterResourceOnLine()


    }

    /**
     * The project URI goes in as intent data; the music info is attached under "musicinfo" only
     * when onActivityResult has stored a music choice.
     */
    private fun goToEdit(uri: Uri) {
        Log.d(LOG_TAG, "go to edit with ur :$uri")
        val editorIntent = Intent(this, EditorActivity::class.java)
        editorIntent.data = uri
        if (recorderMusic != null) {
            editorIntent.putExtra("musicinfo", recorderMusicInfo)
        }
        startActivity(editorIntent)
    }

    /**
     * Hands the video path to AddPostActivity under Constants.VIDEO_PATH_TAG.
     */
    private fun goToAddPost(videoPath: String) {
        val myIntent = Intent(this, AddPostActivity::class.java)

        myIntent.putExtra(Constants.VIDEO_PATH_TAG, videoPath)

        startActivity(myIntent)
    }

    /**
     * Hands the video path to CropActivity under the same extra key that AddPostActivity uses.
     */
    private fun goToCrop(videoPath: String) {
        val myIntent = Intent(this, CropActivity::class.java)

        myIntent.putExtra(Constants.VIDEO_PATH_TAG, videoPath)

        startActivity(myIntent)
    }

    /**
     * Sizes the preview to the full display rectangle and then looks up every control. The cast to
     * ConstraintLayout.LayoutParams relies on init having added glSurfaceView to a
     * ConstraintLayout root, so init must run first.
     */
    fun initView() {
        val layoutParams = glSurfaceView.layoutParams as ConstraintLayout.LayoutParams
        val displayRect = Rect()
        this.windowManager.defaultDisplay.getRectSize(displayRect)
        layoutParams.width = displayRect.width()
        layoutParams.height = displayRect.height()
        glSurfaceView.layoutParams = layoutParams
        startButton = findViewById(R.id.video_activity_start_button)  as ConstraintLayout
        lightActionLAyout = findViewById(R.id.activity_video_light) as ConstraintLayout
        loadingLayout = findViewById(R.id.activity_video_loading_layout) as ConstraintLayout
        camereFlipActionLayout = findViewById(R.id.activity_video_flip)  as ConstraintLayout
        speedActionLayout = findViewById(R.id.speed_action_layout)  as ConstraintLayout
        beautyButton = findViewById(R.id.activity_video_beauty)  as ConstraintLayout
        musicActionLayout = findViewById(R.id.activity_video_music)  as ConstraintLayout
        verySlowText = findViewById(R.id.textView210)   as TextView
        slowText = findViewById(R.id.textView211)   as TextView
        normalText = findViewById(R.id.textView214) as TextView
        fastText = findViewById(R.id.textView212) as TextView
        veryFastText = findViewById(R.id.textView213) as TextView
        // Only the label is marked as selected; no rate is sent to the recorder here.
        normalText.isSelected = true
        speedButton = findViewById(R.id.activity_video_speed) as ConstraintLayout
        itemActionLAyout = findViewById(R.id.activity_video_item) as ConstraintLayout
        finishButton = findViewById(R.id.button6) as ConstraintLayout
        fileButton = findViewById(R.id.imageView3) as ConstraintLayout
        deleteButton = findViewById(R.id.activity_delete_last) as ConstraintLayout
        videoOptionLayout = findViewById(R.id.tabLayout5) as VideoOptionRecyclerView
        // Lets the option list report the record mode through onOptionSelect.
        videoOptionLayout.onOptionSelectListener = this
        recordTimelineView = findViewById(R.id.another_recorder_timelineview)  as AnotherRecorderTimelineView
        flashIcon = findViewById(R.id.imageView161) as ImageView

    }

    /**
     * Configures the recorder: output size, camera, callback, default beauty, the minimum and
     * maximum clip durations, and face tracking for up to 3 faces. It hides the flash control, so
     * it must run after initView.
     */
    fun initSDK() {
        //Init MediaInfo
        val info = MediaInfo()
        info.videoWidth = VideoParamGenerator.getDefaultWidth()
        info.videoHeight = VideoParamGenerator.getDefaultHeight(this)
        recorder.setMediaInfo(info)

        //Chose front camera if there has front;
        cameraType = if (recorder.cameraCount == 1) CameraType.BACK else CameraType.FRONT
        // The front camera gets no flash control.
        if (cameraType == CameraType.FRONT) {
            lightActionLAyout.visibility = View.GONE
        }
        recorder.setCamera(cameraType)
        //Set callback
        recorder.setRecordCallBack(this)
        //Set default beauty
        recorder.setBeautyStatus(true)
        // With both defaults at 50, the starting beauty level is (50 + 50) / 2 = 50.
        recorder.setBeautyLevel((firstBeautyValue + secondBeautyValue) / 2)
        //Set min/max duration
        clipManager = recorder.clipManager
        // Once the total reaches this maximum, the recorder calls onMaxDuration.
        clipManager.setMaxDuration(MAX_RECORD_TIME)
        clipManager.setMinDuration(MIN_RECORD_TIME)
        recorder.needFaceTrackInternal(true)
        recorder.setFaceTrackInternalMaxFaceCount(3)
        //Listen to the phone orientation to keep the face detect rotation in sync
        orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                changeRecorderRoation(orientation)
            }
        }
        // Enabled here and in onResume, and disabled in onStop.
        orientationEventListener!!.enable()
    }

    /**
     * Turns the device orientation in degrees into a face detect rotation: below 45 or above 314
     * gives 90, 45 to 134 gives 180, 135 to 224 gives 270, and 225 to 314 gives 0. For example,
     * 200 gives 270. A value of -1, as the listener reports when orientation is unknown, falls
     * under 45 and gives 90.
     */
    private fun changeRecorderRoation(orientation: Int) {
        var rotation = 180
        if (45 > orientation || 134 < orientation) {
            rotation = 90
        }
        if (135 <= orientation && 224 >= orientation) {
            rotation = 270
        }
        if (225 <= orientation && 314 >= orientation) {
            rotation = 0
        }
        //前置摄像头修正
        if (cameraType === CameraType.FRONT && rotation != 0) {
            // The front camera mirrors the rotation: with the front camera, 200 first maps to 270
            // and then to 360 - 270 = 90. A rotation of 180 stays 180, and 0 is excluded so it
            // never becomes 360.
            rotation = 360 - rotation
        }
        recorder.setFaceDetectRotation(rotation)
    }


    /**
     * Refuses to start once the recorded total has reached MAX_RECORD_TIME. With the back camera
     * and flash ON, it switches the light to TORCH so it stays lit while recording. Controls are
     * hidden only after startRecording is called.
     */
    private fun handleRecorderStart() {
        Log.e(LOG_TAG, clipManager.duration.toString())
        if (clipManager.duration >= MAX_RECORD_TIME) {
            showErrorToast(R.string.record_max_duration_reached)
            return
        }
        if (cameraType === CameraType.BACK && flashType == FlashType.ON) {
            recorder.setLight(FlashType.TORCH)
        }
        recorder.startRecording()

        isRecoding = true
        updateButtonVisibilty(isRecoding)
    }

    /**
     * The light goes off before recording stops. The controls are not restored here; that happens
     * when the recorder calls onComplete.
     */
    private fun handleRecoderEnd() {
        recorder.setLight(FlashType.OFF)
        recorder.stopRecording()
        isRecoding = false
    }

    /**
     * Each call gives the recorder a new millisecond-timestamped .mp4 path in the external DCIM
     * folder; the touch handler calls it on every ACTION_DOWN in both modes.
     */
    private fun setRecorderPath() {
        val path = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM + File.separator + System.currentTimeMillis() + ".mp4"
        recorder.setOutputPath(path)
    }

    /**
     * Paired with onPause, which stops the preview, and onStop, which disables the orientation
     * listener.
     */
    override fun onResume() {
        super.onResume()
        if (this::recorder.isInitialized) {
            recorder.startPreview()
            if (orientationEventListener != null) {
                orientationEventListener!!.enable()
            }
        }

    }


    /**
     * Setting a click or touch listener replaces the previous one, so the second call from
     * onRequestPermissionsResult does not stack handlers.
     */
    private fun initButton() {
        lightActionLAyout.setOnClickListener {
            // flashType only ever switches between OFF and ON; TORCH is sent straight to the
            // recorder by handleRecorderStart and is never stored here.
            flashType = if (flashType == FlashType.OFF) {
                FlashType.ON
            } else
                FlashType.OFF
            flashIcon.setImageResource(if (flashType != FlashType.OFF) R.drawable.icon_video_light_on else R.drawable.icon_video_light_off)

            recorder.setLight(flashType)

        }
        beautyButton.setOnClickListener {
            val filterSelectFragment = FilterSelectFragment()
            filterSelectFragment.onFilterSelectedListener = this@VideoActivity
            filterSelectFragment.firstBeautyValue = firstBeautyValue
            filterSelectFragment.secondBeautyValue = secondBeautyValue
            // When no filter has been applied, the fragment gets null and preselects nothing.
            filterSelectFragment.selectedFilterPath = if (appliedFilter == null) null else appliedFilter!!.getPath()
            filterSelectFragment.show(this@VideoActivity.supportFragmentManager, this@VideoActivity, "beauty")
        }
        musicActionLayout.setOnClickListener {
            val musicChooser = Intent(this@VideoActivity, MusicSelectActivity::class.java)
            // Request code 1 is read as a music result in onActivityResult.
            startActivityForResult(musicChooser, 1)
        }
        speedButton.setOnClickListener {
            toggleVisibility(speedActionLayout)
        }
        camereFlipActionLayout.setOnClickListener {
            val i = recorder.switchCamera()
            // switchCamera returns an int, which is compared with the FRONT type to track the new
            // camera, and the flash control is shown only for the back camera.
            cameraType = if ((i == CameraType.FRONT.type)) CameraType.FRONT else CameraType.BACK
            lightActionLAyout.visibility = if (cameraType === CameraType.FRONT) View.GONE else View.VISIBLE
        }
        // In press mode, touch-down starts recording and touch-up stops it. In click mode, only a
        // touch shorter than 400 ms toggles recording: down at 1000 and up at 1300 gives 300 and
        // toggles, while a 500 ms hold does nothing. Returning true consumes the down event, so
        // the matching up event reaches this handler.
        startButton.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    setRecorderPath()
                    if (recordMode == VideoOptionRecyclerView.VIDEO_PRESS) {
                        handleRecorderStart()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (recordMode == VideoOptionRecyclerView.VIDEO_PRESS && isRecoding) {
                        handleRecoderEnd()
                    } else
                        if (motionEvent.eventTime - motionEvent.downTime < 400 && recordMode == VideoOptionRecyclerView.VIDEO_CLIC) {
                            if (isRecoding) {
                                handleRecoderEnd()
                            } else
                                handleRecorderStart()
                        }

                }
            }
            true
        }
        finishButton.setOnClickListener {
            finishRecording()
        }
        fileButton.setOnClickListener {
            val filePicking = Intent(this@VideoActivity, FilePickingActivity::class.java)
            // Request code 0 is forwarded to CropActivity in onActivityResult.
            startActivityForResult(filePicking, 0)
        }
        // Removes the last clip from both the clip manager and the timeline; when no clips remain,
        // the refresh hides finish and delete and shows file picking again.
        deleteButton.setOnClickListener {
            clipManager.deletePart()
            recordTimelineView.deleteLast()
            updateButtonVisibilty(isRecoding)
        }
        // A tap on the preview closes the speed panel.
        glSurfaceView.setOnClickListener {
            speedActionLayout.visibility = View.GONE

        }
        verySlowText.setOnClickListener(this)
        slowText.setOnClickListener(this)
        normalText.setOnClickListener(this)
        fastText.setOnClickListener(this)
        veryFastText.setOnClickListener(this)
    }


    /**
     * Only GONE counts as hidden: a view that is INVISIBLE becomes GONE instead of VISIBLE.
     */
    fun toggleVisibility(view: View) {
        view.visibility = if (view.visibility == View.GONE) View.VISIBLE else View.GONE
    }

    fun Gone(view: View) {
        view.visibility = View.GONE;
    }

    fun Visible(view: View) {
        view.visibility = View.VISIBLE;
    }


    /**
     * While recording, every control is hidden. When idle, the flash control returns only for the
     * back camera, and music and paster return only when no clip has been recorded yet.
     */
    private fun updateButtonVisibilty(isRecording: Boolean) {
        if (isRecording) {
            Gone(lightActionLAyout)
            Gone(speedButton)
            Gone(camereFlipActionLayout)
            Gone(musicActionLayout)
            Gone(beautyButton)
            Gone(fileButton)
            Gone(finishButton)
            Gone(itemActionLAyout)
            deleteButton.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the option list's space in the layout while
            // recording.
            videoOptionLayout.visibility = View.INVISIBLE
            Gone(speedActionLayout)
        } else {
            if (cameraType == CameraType.BACK)
                lightActionLAyout.visibility = View.VISIBLE
            speedButton.visibility = View.VISIBLE
            camereFlipActionLayout.visibility = View.VISIBLE
            beautyButton.visibility = View.VISIBLE
            fileButton.visibility = View.VISIBLE
            finishButton.visibility = View.VISIBLE
            deleteButton.visibility = View.VISIBLE
            videoOptionLayout.visibility = View.VISIBLE
            // Once any clip exists, finish and delete are shown and file picking is hidden. With
            // no clips it is the other way round, and music and paster are shown again.
            if (clipManager.duration > 0) {
                finishButton.visibility = View.VISIBLE
                deleteButton.visibility = View.VISIBLE
                fileButton.visibility = View.GONE
            } else {
                finishButton.visibility = View.GONE
                deleteButton.visibility = View.GONE
                fileButton.visibility = View.VISIBLE
                musicActionLayout.visibility = View.VISIBLE
                itemActionLAyout.visibility = View.VISIBLE
            }
        }
    }


    /**
     * An active recording is stopped before the preview stops, so the clip ends through the
     * recorder's own callbacks.
     */
    override fun onPause() {
        super.onPause()
        if (isRecoding)
            handleRecoderEnd()
        recorder.stopPreview()
    }

    override fun onStop() {
        super.onStop()
        if (orientationEventListener != null) {
            orientationEventListener!!.disable()
        }
    }

    /**
     * The inited flag keeps a second call from creating another SurfaceView and recorder. The
     * SurfaceView is inserted at index 0 of the content view so it sits behind the controls, and
     * recorder must be assigned before initView, initSDK and initButton run.
     */
    private fun init() {
        if (inited) return
        //创建SurfaceView
        glSurfaceView = SurfaceView(this)
        //获取SDK实例
        recorder = AliyunRecorderCreator.getRecorderInstance(this)
        //设置显示预览的View
        recorder.setDisplayView(glSurfaceView)
        //添加到布局
        (contentView as? ViewGroup)?.addView(glSurfaceView, 0)
        initView()
        initSDK()
        initButton()
        inited = true
    }

    /**
     * Unzips the filter and model archives on a background thread. The face tracking model path is
     * set on the UI thread only after the unzip, so the model files exist by the time the path is
     * given to the recorder.
     */
    private fun copyAssest() {
        doAsync {
            Unzip.unzipFromAssets(this@VideoActivity, "video_filter.zip", Common.getExpendPath(this@VideoActivity))
            Unzip.unzipFromAssets(this@VideoActivity, "model.zip", Common.getExpendPath(this@VideoActivity))

            uiThread {
                showDebugToast("copyed assest")
                showDebugToast(Common.getFilters(this@VideoActivity).size.toString())
                recorder.setFaceTrackInternalModelPath(Common.getExpendPath(this@VideoActivity) + "/model")
            }
        }

    }

    /**
     * finishRecordingForEdit already returns a project URI, so this path goes straight to the
     * editor without the import that onFinish performs.
     */
    private fun finishRecording() {

        val uri = recorder.finishRecordingForEdit()
        goToEdit(uri)

    }

    /**
     * Releases the recorder's resources when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        recorder.destroy()
    }

    /**
     * Asks only for the permissions not yet granted, under request code 0, which
     * onRequestPermissionsResult checks.
     */
    private fun requestPermissionNeeded() {
        val toApplyList = ArrayList<String>()

        for (perm in listofPermission) {
            if (!checkOnePermission(perm))
                toApplyList.add(perm)
        }
        ActivityCompat.requestPermissions(this, toApplyList.toTypedArray(), 0)
    }

    /**
     * Any denied permission ends the method with nothing further done. If all are granted, or
     * grantResults is empty, the loop finds no denial and initButton runs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 0) {
            for (data in grantResults) {
                if (data == PackageManager.PERMISSION_DENIED) return
            }
            initButton()
        }
    }

    private fun checkOnePermission(permission: String): Boolean {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * True only when every permission in listofPermission is granted.
     */
    private fun checkAllPermisstion(): Boolean {
        return listofPermission.all { checkOnePermission(it) }
    }

    /**
     * Results without data or without RESULT_OK are ignored. Code 0 forwards the picked file's
     * extras unchanged to CropActivity. Code 1 reads the "music" extra, sets it from 0 for
     * MAX_RECORD_TIME and stores it as recorderMusic and recorderMusicInfo, so goToEdit passes it
     * on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                val cropIntent = Intent(this, CropActivity::class.java)
                cropIntent.replaceExtras(data)
                startActivity(cropIntent)
            } else if (requestCode == 1) {
                val info = data.getSerializableExtra("music") as MusicInfo
                recorder.setMusic(info.path, 0, MAX_RECORD_TIME.toLong())
                var bean = EffectBean()
                bean.id = (info.id)
                bean.path = (info.path)
                bean.setStartTime(0)
                bean.duration = MAX_RECORD_TIME.toLong()
                recorderMusic = bean
                recorderMusicInfo = info
            }
        }
    }

    /**
     * Loads the paster list from MainRepository, observes it on the UI thread and disposes the
     * subscription on destroy. Only a SUCCESS result gives the paster button a click listener, so
     * until then the button does nothing. Each click builds a new fragment with the loaded list
     * and the current paster's path.
     */
    private fun initPasterResourceOnLine() {
        MainRepository.getPaster().uiThread()
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribe { resource ->
                val response = resource.data
                if (resource.status == Resource.Companion.Status.SUCCESS) {
                    itemActionLAyout.setOnClickListener {
                        val pasterChoosen = PasteChoosingFragment()
                        pasterChoosen.selectedPath = if (currentPaster == null) null else currentPaster!!.path
                        pasterChoosen.datalist = response
                        pasterChoosen.onPasterSelected = this
                        pasterChoosen.show(this.supportFragmentManager, this, "")


                    }

                }

            }

    }

    /**
     * Removes the previous paster before adding the new one, so at most one paster is on the
     * preview; a null path just clears it.
     */
    private fun setPaster(path: String?) {
        if (currentPaster != null) {
            recorder.removePaster(currentPaster)
        }
        if (path == null) {
            currentPaster = null
        } else {
            currentPaster = EffectPaster(path)
            recorder.addPaster(currentPaster)
        }
    }

    /**
     * Set at the end of init; init checks it so the setup runs only once.
     */
    private var inited = false

    /**
     * Both beauty values start at 50; onBeautyLevelSelected updates them, and FilterSelectFragment
     * reads them when it opens.
     */
    private var secondBeautyValue = 50
    private var firstBeautyValue = 50
    lateinit var recorder: AliyunIRecorder
    /**
     * Starts as FRONT, is decided by initSDK from the camera count and changes on each camera
     * flip; it controls both flash visibility and the rotation mirroring.
     */
    private var cameraType: CameraType = CameraType.FRONT
    private var orientationEventListener: OrientationEventListener? = null
    lateinit var glSurfaceView: SurfaceView

    /**
     * Holds the user's flash choice, OFF or ON.
     */
    private var flashType = FlashType.OFF
    lateinit var clipManager: AliyunIClipManager
    /**
     * The three permissions that requestPermissionNeeded and checkAllPermisstion check.
     */
    private val listofPermission = listOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )

    /**
     * Passed to the clip manager as the maximum and minimum durations, and also used as the music
     * length.
     */
    private val MAX_RECORD_TIME = 15000
    private val MIN_RECORD_TIME = 3000
    lateinit var startButton: ConstraintLayout
    lateinit var finishButton: View
    lateinit var deleteButton: View
    lateinit var lightActionLAyout: ConstraintLayout
    lateinit var camereFlipActionLayout: ConstraintLayout
    lateinit var beautyButton: ConstraintLayout
    lateinit var speedButton: View
    lateinit var musicActionLayout: ConstraintLayout
    lateinit var verySlowText: TextView
    lateinit var slowText: TextView
    lateinit var normalText: TextView
    lateinit var fastText: TextView
    lateinit var veryFastText: TextView
    lateinit var itemActionLAyout: ConstraintLayout
    lateinit var fileButton: ConstraintLayout
    lateinit var speedActionLayout: ConstraintLayout
    lateinit var recordTimelineView: AnotherRecorderTimelineView
    lateinit var videoOptionLayout: VideoOptionRecyclerView
    lateinit var flashIcon: ImageView
    lateinit var loadingLayout: ConstraintLayout
    /**
     * Set by handleRecorderStart and cleared by handleRecoderEnd and onComplete; the touch handler
     * and onPause read it.
     */
    private var isRecoding = false
    /**
     * Set only in onActivityResult; when it is non-null, goToEdit attaches recorderMusicInfo.
     */
    private var recorderMusic: EffectBean? = null
    private var recordMode: Int = 0   //longpress mode or one click mode ;mode 0 means longpress mode;mode 1 means one click mode
    private var recorderMusicInfo: MusicInfo? = null

    val LOG_TAG = "VideoActivity"

}
