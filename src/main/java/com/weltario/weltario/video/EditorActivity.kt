/*
 * Runs a video editing screen on the Aliyun editor SDK. The video URI from the launching intent is
 * loaded into an editor that plays on a SurfaceView and restarts when it reaches the end. Music
 * passed in or picked later goes into an EffectStack, which onResume drains through resolveStack.
 * Filters, special effects, volumes and the paste and sticker overlays reach the editor through
 * the listener callbacks this activity implements. The finish button composes the edit to an mp4
 * under DCIM and opens AddPostActivity with that path.
 */
package com.weltario.weltario.video

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.aliyun.editor.EditorCallBack
import com.aliyun.qupai.editor.AliyunICanvasController
import com.aliyun.qupai.editor.AliyunIComposeCallBack
import com.aliyun.qupai.editor.AliyunIEditor
import com.aliyun.qupai.editor.AliyunPasterManager
import com.aliyun.qupai.editor.impl.AliyunEditorFactory
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.AddPostActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.showDebugToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.video.DataClasses.StickerList
import com.weltario.weltario.video.Filter.EffectFilterWrap
import com.weltario.weltario.video.Filter.FilterSelectFragment
import com.weltario.weltario.video.Music.MusicInfo
import com.weltario.weltario.video.Music.MusicSelectActivity
import com.weltario.weltario.video.Music.RatioSelectFragment
import com.weltario.weltario.video.Paste.OverlayPostitionOffsetProvider
import com.weltario.weltario.video.Paste.PasteLayout
import com.weltario.weltario.video.Sticker.StickerLayout
import com.weltario.weltario.video.Util.Common
import com.weltario.weltario.video.Util.Unzip
import com.uber.autodispose.AutoDispose
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.util.Stack
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements the listener interfaces of the ratio, filter and effect fragments and of both overlay
 * layouts, so every picker reports back here and this activity forwards the choice to editor.
 */
class EditorActivity : LanguageSupportActivity() , RatioSelectFragment.OnRatioSelectListener, TransparentDiaglogFragment.OnLifeCyclerListener,
        FilterSelectFragment.OnFilterSelectedListener, SpecialEffectFragment.OnSpecialEffectListener,
        PasteLayout.OnPasteEndListener, StickerLayout.OnStickerEditListener, OverlayPostitionOffsetProvider{


    lateinit var musicButton: ConstraintLayout
    lateinit var drawButton: ConstraintLayout
    lateinit var stickerButton : ConstraintLayout
    lateinit var finishButton: ConstraintLayout
    /**
     * Shown from the moment compose starts; hidden again on completion or error.
     */
    lateinit var loadingBlockingContainer: ConstraintLayout
    lateinit var loadingProgress: TextView
    lateinit var ratioButton: ConstraintLayout
    lateinit var filterButton: ConstraintLayout
    lateinit var effectButton: ConstraintLayout
    private lateinit var stickerLayout: StickerLayout
    lateinit var surfaceView: SurfaceView
    lateinit var toolContainer: ConstraintLayout
    lateinit var surfaceViewContainer: ConstraintLayout

    private lateinit var rootLayout: ConstraintLayout

    private lateinit var pasteLayout: PasteLayout


    /**
     * Gives pasteLayout and stickerLayout the surface's position inside its parent, truncated to
     * whole pixels by toInt; initView registers this activity as the provider for both.
     */
    override fun getXOffset(): Int {
        return surfaceView.x.toInt()
    }

    override fun getYOffset(): Int {
        return surfaceView.y.toInt()
    }

    /**
     * Undoes what stickerButton's click set up: the tool bar comes back and the gray background
     * returns to black.
     */
    override fun onStickerEditFinish() {
        stickerLayout.visibility = View.GONE
        toolContainer.visibility = View.VISIBLE
        rootLayout.setBackgroundColor(Color.BLACK)

    }

    /**
     * Mirror of onStickerEditFinish for the paste editor opened by drawButton.
     */
    override fun onPasteEditFinish() {
        pasteLayout.visibility = View.GONE
        toolContainer.visibility = View.VISIBLE
        rootLayout.setBackgroundColor(Color.BLACK)

    }


    /**
     * Only one animation effect is kept: all are cleared first, so a null effect leaves the video
     * with none.
     */
    override fun onSpecialEffectClick(effect: String?) {
        editor.clearAllAnimationFilter()
        appliedEffect = null
        effect?.let {
            editor.addAnimationFilter(EffectFilter(it).apply {
                startTime = 0
                duration = 10000000
                // Kept so effectButton can pass the current effect's path back to the fragment as
                // selectedPath.
                appliedEffect = this
            })
        }

    }


    /**
     * Created by editor in setupEditor and shared by both overlay layouts through setEditor.
     */
    lateinit var pasterManager: AliyunPasterManager

    val LOG_TAG = "EditorActivity"

    override fun onFilterSelected(filter: EffectFilterWrap) {
        // The empty filter (no path) hands the editor a blank EffectBean, which carries no filter path.
        if (filter.path == null) {
            editor.applyFilter(EffectBean())
            return
        }
        // A real filter covers the whole video: it starts at 0 with duration Long.MAX_VALUE.
        editor.applyFilter(EffectBean().apply {
            id = 0
            path = filter.path
            startTime = 0
            duration = Long.MAX_VALUE
        })

    }


    /**
     * The music bean currently mixed in. applyMusicBeen removes it before adding a new one, and
     * onMusicVolumeSelect does nothing while it is null.
     */
    private var appliedMusic: EffectBean? = null


    override fun onDismiss() {
        toolContainer.visibility = View.VISIBLE
    }

    /**
     * The dialog's lifecycle callbacks hide the tool bar while a fragment is shown and bring it
     * back on dismiss.
     */
    override fun onShowCalled() {
        toolContainer.visibility = View.GONE
    }

    override fun onVolumeSelect(volume: Int) {
        // Remembered so the ratio fragment reopens with the current value.
        originVolume = volume
        editor.setVolume(volume)
    }

    override fun onMusicVolumeSelect(musicVolume: Int) {
        appliedMusic ?: return
        this.musicVolume = musicVolume
        // mixingID is the id that editor.applyMusic returned for the current music, so the weight
        // goes to that track.
        editor.applyMusicWeight(mixingID, musicVolume)
    }


    override fun onBeautyLevelSelected(level1: Int, level2: Int) {

    }

    lateinit var editor: AliyunIEditor
    private var playControlDisposable: Disposable? = null
    /**
     * Music waiting to be applied. It is filled from the intent and from onActivityResult, and
     * emptied in onResume. Because pop returns the newest entry first and each apply replaces the
     * previous music, the oldest pending entry is applied last and stays.
     */
    private val stack: EffectStack = EffectStack()
    private var canvasController: AliyunICanvasController? = null
    private var  canvasView: View? = null
    /**
     * Set again by setOutputPath each time finish is pressed.
     */
    var outputPath =""
    /**
     * Stays -1 until applyMusicBeen stores the editor's mixing id.
     */
    private var mixingID = -1
    private var originVolume = 50
    private var musicVolume = 50
    private var appliedEffect: EffectFilter? = null

    /**
     * Passed to creatAliyunEditor. Both render hooks return the texture unchanged, so frames go
     * through with no custom processing.
     */
    private val editorCallback = object : EditorCallBack() {

        override fun onDataReady() {

        }

        override fun onError(code: Int) {
        }

        override fun onTextureRender(texture: Int, width: Int, height: Int): Int {
            return texture
        }

        override fun onCustomRender(texture: Int, width: Int, height: Int): Int {
            return texture
        }

        override fun onPlayProgress(current: Long, total: Long) {

        }

        // loop playback: restart when the end is reached
        override fun onEnd(code: Int) {
            // runOnUiThread makes the restart run on the main thread, where this activity makes
            // its other editor calls.
            runOnUiThread { editor.play() }
        }

    }




    /**
     * The order matters. editor is created from the intent, initView fills the lateinit views, and
     * only then can setupEditor use both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.activity_editor)
        // The launching intent must carry a data URI, because editor is assigned only here and
        // setupEditor uses it right after.
        intent.data?.let {
            editor = AliyunEditorFactory.creatAliyunEditor(it, editorCallback)
        }
        // Music chosen before this screen opened is queued now and applied in onResume, once the
        // editor is playing.
        val inifoBean:MusicInfo? = intent.getSerializableExtra("musicinfo") as? MusicInfo
        inifoBean?.let {
            stack.add(EffectBeanHolder.fromEffectBen(EffectBeanHolder.EFFECT_TYPE.MUSIC,EffectBeanHolder.musicInfoToBean(it)))
        }
        // initialize all the views.
        findViewById<ImageView>(R.id.btn_back3).let {
            it.setOnClickListener {
                onBackPressed()
            }
        }
        initView()
        // Needs surfaceView and surfaceViewContainer, which initView sets just before.
        setupEditor()



        // set up all the on click listeners
        setupOnclick()
        // Runs in the background; nothing here waits for it.
        copyAssest()
        // initialize paster
        initPasterResourceOnLine()
    }


    /**
     * Looks up every lateinit view. Both overlay layouts start hidden, and this activity is their
     * offset provider and end-of-edit listener.
     */
    private fun initView() {
        rootLayout = findViewById(R.id.activity_editor_root_layout)
        musicButton = findViewById(R.id.activity_edit_pick_music)
        toolContainer =  findViewById(R.id.tool_container)
        drawButton = findViewById(R.id.activity_edit_pen)
        finishButton = findViewById(R.id.button6)
        loadingBlockingContainer = findViewById(R.id.compose_loading_layout)
        loadingProgress = findViewById(R.id.textView220)
        loadingBlockingContainer.visibility = View.GONE
        ratioButton = findViewById(R.id.activiry_editor_ratio)
        surfaceView = findViewById(R.id.activity_editor_surfaceView)
        surfaceViewContainer = findViewById(R.id.activity_editor_surfaceView_container)
        pasteLayout = findViewById(R.id.paste_layout)
        pasteLayout.overlayPostitionOffsetProvider = this
        pasteLayout.visibility = View.GONE
        pasteLayout.onPasteEndListener = this
        filterButton = findViewById(R.id.activity_edit_filter)
        effectButton = findViewById(R.id.activity_edit_effect)
        stickerButton = findViewById(R.id.activity_edit_sticker)
        stickerLayout = findViewById(R.id.sticker_layout)
        stickerLayout.onStickerEditListener = this
        stickerLayout.overlayPostitionOffsetProvider = this
    }


    /**
     * Binds the editor to the surface, sizes the surface to suit the video's shape and creates
     * pasterManager with a matching display size.
     */
    private fun setupEditor() {
        editor.init(surfaceView, this)
        val videoWidth = editor.videoWidth
        val videoHeight = editor.videoHeight
        // Scales the video height to the screen width. A 1280x720 video on a 1080-pixel-wide
        // screen gives 720/1280*1080 = 607.5, truncated to 607. Only the landscape branch uses it.
        val height = (videoHeight.toFloat() / videoWidth * resources.displayMetrics.widthPixels).toInt()
        Log.e(LOG_TAG,"$videoWidth,$videoHeight")

        // Landscape or square video, for example 1280x720: the surface gets the ratio "1280:720"
        // and overlays get a 1080x607 area. Portrait video fills the parent, and overlays get the
        // full screen size.
        if (videoWidth >= videoHeight) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(surfaceViewContainer)
            constraintSet.setDimensionRatio(surfaceView.id, "$videoWidth:$videoHeight")
            constraintSet.applyTo(surfaceViewContainer)
            editor.displayMode = VideoDisplayMode.FILL
            pasterManager = editor.createPasterManager()
            pasterManager.setDisplaySize(resources.displayMetrics.widthPixels , height)

        } else {
            surfaceView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

            editor.displayMode = VideoDisplayMode.FILL
            pasterManager = editor.createPasterManager()
            pasterManager.setDisplaySize(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)


        }



        Log.d("editor"," setup duration: ${editor.duration}  streamduration: ${editor.streamDuration}")
    }

    /**
     * onActivityResult runs before onResume, so music picked in MusicSelectActivity is already
     * queued here. resolveStack applies it and calls play again.
     */
    override fun onResume() {
        super.onResume()
        editor.play()
        // apply material chosen outside.
        resolveStack()
    }






    private fun setupOnclick() {
        musicButton.setOnClickListener {
            Log.d("editor","duration: ${editor.duration}  streamduration: ${editor.streamDuration}")
            startActivityForResult(Intent(this@EditorActivity, MusicSelectActivity::class.java), 1)
        }

        // Landscape video, where width is strictly greater than height, gets a ratio-dependent
        // output parameter. Square and portrait video get the default. This differs from
        // setupEditor, which treats square video as landscape.
        finishButton.setOnClickListener {
            setOutputPath()
            loadingBlockingContainer.visibility = View.VISIBLE
            Log.e(LOG_TAG,"${editor.videoWidth},${editor.videoHeight}")
            val param = if (editor.videoWidth>editor.videoHeight){
                VideoParamGenerator.generateRatioDependentVideoParam(this,editor.videoWidth,editor.videoHeight)
            }else{
                VideoParamGenerator.generateDefaultVideoParam(this)
            }

            // The value compose returns is only logged.
            Log.e("editor",editor.compose(
                    param, outputPath,object : AliyunIComposeCallBack {
                // The compose callbacks switch to the UI thread before they touch views. On
                // success the activity opens the post screen with the file and closes itself.
                override fun onComposeCompleted() {
                    runOnUiThread {
                        loadingBlockingContainer.visibility = View.GONE
                        goToAddPost(outputPath)
                        finish()
                    }
                }

                override fun onComposeProgress(progress: Int) {
                    Log.e("editor"," progress $progress")
                    runOnUiThread {
                        loadingProgress.text = "$progress%"
                    }
                }

                override fun onComposeError(code: Int) {
                    Log.e("editor"," error $code")
                    runOnUiThread {
                        loadingBlockingContainer.visibility = View.GONE
                        this@EditorActivity.showDebugToast("error, code $code")
                    }
                }
            }) .toString())
        }

        // Hides the tool bar and shows the paste editor on a gray background, bound to the shared
        // pasterManager. onPasteEditFinish reverses these steps.
        drawButton.setOnClickListener {
            toolContainer.visibility = View.GONE
            pasteLayout.visibility = View.VISIBLE
            rootLayout.setBackgroundColor(Color.GRAY)
            pasteLayout.setEditor(pasterManager)
            pasteLayout.startEdit()
        }

        // The fragment gets both current volumes and whether any music is applied, so it can
        // decide about the music volume control.
        ratioButton.setOnClickListener {
            RatioSelectFragment
                    .newInstance(originVolume,appliedMusic!=null,musicVolume, this)
                    .show(supportFragmentManager,this,"")
        }

        filterButton.setOnClickListener {
            FilterSelectFragment().apply {
                onFilterSelectedListener = this@EditorActivity
                filterOnly = true
            }.show(supportFragmentManager,this,"filter")
        }

        // selectedPath is null when no effect is applied.
        effectButton.setOnClickListener {
            SpecialEffectFragment().apply {
                listener = this@EditorActivity
                selectedPath = appliedEffect?.path
            }.show(supportFragmentManager,this,"effect")

        }

        // Same pattern as drawButton, for the sticker editor; onStickerEditFinish reverses it.
        stickerButton.setOnClickListener {
            toolContainer.visibility = View.GONE
            stickerLayout.visibility = View.VISIBLE
            stickerLayout.setEditor(pasterManager)
            stickerLayout.supportFragmentMager = supportFragmentManager
            stickerLayout.startEdit()
            rootLayout.setBackgroundColor(Color.GRAY)
        }
    }




    /**
     * The file name is the current time in milliseconds, so each compose writes a new file in DCIM
     * on external storage, for example DCIM/<millis>.mp4.
     */
    fun setOutputPath(){
         outputPath  =  Environment.getExternalStorageDirectory().toString()+File.separator+Environment.DIRECTORY_DCIM+ File.separator+System.currentTimeMillis()+".mp4"
        editor.setOutputPath(outputPath)
    }


    fun goToAddPost(videoPath: String){
        val addPostIntent = Intent(this@EditorActivity,AddPostActivity::class.java)
        addPostIntent.putExtra(Constants.VIDEO_PATH_TAG,videoPath)
        startActivity(addPostIntent)
    }

    /**
     * Unzips special_effect.zip from the assets into Common.getExpendPath on a background thread,
     * then shows the number of effects found on the UI thread.
     */
    private fun copyAssest(){
        doAsync {
            Unzip.unzipFromAssets(this@EditorActivity, "special_effect.zip", Common.getExpendPath(this@EditorActivity))
            uiThread {
                showDebugToast("copyed assest")
                showDebugToast(Common.getEffects(this@EditorActivity).size.toString())
            }
        }
    }

    /**
     * Playback stops while the screen is paused; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        editor.stop()
    }

    /**
     * Back first closes whichever overlay editor is open, checking paste before sticker. It leaves
     * the screen only when neither is visible.
     */
    override fun onBackPressed() {
        if (pasteLayout.visibility==View.VISIBLE){
            pasteLayout.endEdit()
        }else if(stickerLayout.visibility==View.VISIBLE){
            stickerLayout.endEdit()
        } else{
            super.onBackPressed()
        }
    }

    /**
     * requestCode is not checked, so any RESULT_OK result with a "music" extra is queued. The next
     * onResume applies it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        if (data != null ) {
            when(resultCode){
                Activity.RESULT_OK->{
                    (data.getSerializableExtra("music") as? MusicInfo)?.let {
                        stack.add(EffectBeanHolder.musicInfoToBean(it))
                    }
                }
            }
        }
    }

    /**
     * Removes the music already applied so only one track is mixed, then keeps the new mixing id
     * for later volume changes.
     */
    private fun applyMusicBeen(bean: EffectBean){
        appliedMusic?.let {
            editor.removeMusic(it)
        }
        mixingID = editor.applyMusic(bean)

        appliedMusic = bean
        Log.d(LOG_TAG, "applied music ${bean.path} ${bean.duration} ${bean.startTime} ${editor.duration} mixing_id $mixingID")

    }

    /**
     * Releases the editor, the canvas controller if one exists, any play-control subscription and
     * the sticker layout.
     */
    override fun onDestroy() {
        super.onDestroy()
        editor.onDestroy()
        canvasController?.run {
            release()
        }
        playControlDisposable?.dispose()
        stickerLayout.release()
    }


    class EffectStack: Stack<EffectBeanHolder>()

    /**
     * Empties the stack, applying every music entry in pop order, then restarts playback. Any
     * other effect type would be popped and skipped.
     */
    private fun resolveStack() {
        while (!stack.isEmpty()){
            val bean = stack.pop()
            when(bean.effectType){
                EffectBeanHolder.EFFECT_TYPE.MUSIC->{
                    applyMusicBeen(bean)
                }
            }
        }
        editor.play()

    }


    /**
     * An EffectBean tagged with a type, so resolveStack can choose how to apply each queued entry.
     */
    class EffectBeanHolder (val effectType: EFFECT_TYPE): EffectBean(){
        enum class EFFECT_TYPE{
            MUSIC
        }

        companion object {
            /**
             * Copies only id, duration, startTime, streamDuration and path into a new holder of
             * the given type.
             */
            fun fromEffectBen(type: EFFECT_TYPE, bean:EffectBean): EffectBeanHolder{
                return EffectBeanHolder(type).apply {
                    id = bean.id
                    duration = bean.duration
                    startTime = bean.startTime
                    streamDuration = bean.streamDuration
                    path = bean.path
                }
            }

            /**
             * The music spans the whole video: start 0 and duration Long.MAX_VALUE.
             */
            fun musicInfoToBean(music: MusicInfo): EffectBeanHolder{
                return EffectBeanHolder(EFFECT_TYPE.MUSIC).apply {
                    path = music.path
                    startTime = 0L
                    duration = Long.MAX_VALUE
                    id = music.id
                }
            }
        }
    }

    /**
     * Loads sticker packs from the repository, delivers them on the UI thread and ends the
     * subscription with the activity's destroy scope. Only a SUCCESS status sets stickerLayout's
     * list; any other status leaves the list unchanged.
     */
    private fun initPasterResourceOnLine() {
        MainRepository.getSticker()
                .uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe(object : Consumer<Resource<out List<StickerList>>>{
                    override fun accept(resource: Resource<out List<StickerList>>?) {
                        val stickerLists = resource?.data
                        if (resource?.status == Resource.Companion.Status.SUCCESS) {
                            stickerLayout.stickerList = stickerLists
                        }
                    }

                })
    }



}
