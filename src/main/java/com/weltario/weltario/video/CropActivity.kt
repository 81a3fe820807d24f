/*
 * Shows a trimming screen for the media picked earlier: each entry becomes an AliyunClipHolder,
 * the untrimmed clips go through the importer into a project configure file, and an Aliyun editor
 * built from that file plays them on the surface view. The MediaScrollView reports range changes
 * through the listener methods, and each change rebuilds the trimmed clip list in updatePlayClips
 * and hands it to the editor's source part manager. activeClip selects the mode: null trims a
 * window over the whole sequence, kept in mixedStartTime and mixedEndTime, while non-null trims
 * one clip, which the tick button writes back into its holder. Next (or tick with a single clip)
 * writes the editor's current clips into a new project file and opens EditorActivity with its Uri.
 * The editor and its source part manager are created at the end of onCreate, so no listener
 * callback or setActiveClip call may run before that.
 */
package com.weltario.weltario.video

import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.editor.EditorCallBack
import com.aliyun.qupai.editor.AliyunIEditor
import com.aliyun.qupai.editor.impl.AliyunEditorFactory
import com.aliyun.qupai.import_core.AliyunIImport
import com.aliyun.qupai.import_core.AliyunImportCreator
import com.aliyun.svideo.sdk.external.struct.AliyunIClipConstructor
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode
import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity

import java.io.File

// 使用ALiYun SDK，实现了中间视频画面的播放，clip的选择，暂停，播放，左右拉伸


class CropActivity : LanguageSupportActivity(), View.OnClickListener, AllClipAdapter.OnClipClickedListener,
        MediaScrollView.OnStartAndEndChangeListener {


    val LOG_TAG: String = "CropActivity"
    // 三个可见的区域

    // 最下面的一个显示全部Clip的Recycledview
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var allClipContainer: ConstraintLayout
    private lateinit var allClipRecyclerView: RecyclerView

    //mid部分展示视频预览和进度条
    private lateinit var mediaScrollView: MediaScrollView
    /**
     * The editor renders onto this view; for a single landscape media its dimension ratio is reset
     * to the media's width:height in onCreate.
     */
    private lateinit var surfaceView: SurfaceView

    //最上部分单个clip选择
    private lateinit var oneClipContainer: ConstraintLayout
    /**
     * Shows the active clip's source loaded through Glide; tick commits the current trim and cross
     * leaves single-clip mode without committing.
     */
    private lateinit var image: ImageView
    private lateinit var tick: ImageView
    private lateinit var cross: ImageView


    // Button and text
    private lateinit var nextButton: TextView
    /**
     * Shows the selected range length in seconds, refreshed on every range change.
     */
    private lateinit var durationText: TextView


    private lateinit var editor: AliyunIEditor
    /**
     * The editor's source part manager; updatePlayClips replaces its whole clip list on each range
     * change, and gengerateUri reads the current list back from it.
     */
    private lateinit var editorConstoller: AliyunIClipConstructor
    /**
     * Builds project configure files from clip lists, once in onCreate with the untrimmed clips
     * and again in gengerateUri with the trimmed ones.
     */
    private lateinit var importer: AliyunIImport
    /**
     * One holder per picked media in pick order; a holder's aliyunClip is swapped for the trimmed
     * clip when a single-clip trim is committed.
     */
    private lateinit var mixedClip: List<AliyunClipHolder>

    /**
     * Window over the whole sequence in milliseconds; it is only written in whole-sequence mode,
     * so it survives a single-clip edit and is restored by setActiveClip(null).
     */
    private var mixedStartTime: Long = 0
    private var mixedEndTime: Long = 0

    /**
     * Null means whole-sequence mode, otherwise the holder being trimmed on its own.
     */
    private var activeClip: AliyunClipHolder? = null
    private var fetcher: AliyunIThumbnailFetcher? = null

    /**
     * Last clip list sent to the editor; in single-clip mode its first element is the trimmed clip
     * that tick stores into activeClip.
     */
    private lateinit var playclip: List<AliyunClip>

    /**
     * All durations are in milliseconds: MIN_DURATION is the shortest whole window, MAX_DURATION
     * caps the initial window, and MIN_CLIP_DURATION is the floor for a single clip's minimum.
     */
    private val MIN_CLIP_DURATION = (500).toLong()
    private val MAX_DURATION = (15000).toLong()
    private val MIN_DURATION = (3000).toLong()


    /**
     * FILL by default; switched to SCALE in onCreate when the single picked media is wider than
     * tall.
     */
    private var displayMode = VideoDisplayMode.FILL


    private val editorCallback = object : EditorCallBack() {
        override fun onDataReady() {

        }

        override fun onTextureRender(textureId: Int, width: Int, height: Int): Int {
            return textureId
        }

        override fun onCustomRender(textureId: Int, width: Int, height: Int): Int {
            return textureId
        }

        override fun onPlayProgress(progress: Long, duration: Long) {
        }

        // Playback end restarts the editor on the UI thread, so the preview loops over the current
        // clips.
        override fun onEnd(status: Int) {
            Log.d(LOG_TAG, "onEnd")
            runOnUiThread {
                editor.play()
            }
        }

        // Editor errors are only logged; playback is not stopped or retried here.
        override fun onError(errorCode: Int) {
            Log.e(LOG_TAG, "error " + errorCode)
        }
    }

    //multiple clips container onChangeList
    override fun onSetClip(clips: List<AliyunClipHolder>, startTime: Long, endTime: Long) {
        Log.d(LOG_TAG, "onSetClip $startTime,$endTime")
        updateDurationText(startTime, endTime)
        if (activeClip == null) {
            updatePlayClips(clips, mixedStartTime, mixedEndTime,true)
        } else {
            updatePlayClips(clips, startTime, endTime,true)
        }
    }

    /**
     * Sends the clips cut to 0..duration; the play followed by pause leaves the preview paused
     * after the source change.
     */
    override fun onStartChange(clips: List<AliyunClipHolder>, duration: Long) {
        Log.d(LOG_TAG, "onStartChange $duration")
        updatePlayClips(clips, 0, duration)
        editor.play()
        editor.pause()
    }

    /**
     * A finished drag recuts and replays the clips; only in whole-sequence mode is the range saved
     * as the mixed window, so single-clip drags never overwrite it.
     */
    override fun onChanged(clips: List<AliyunClipHolder>, startTime: Long, endTime: Long) {
        Log.d(LOG_TAG,"onChangedCalled $startTime,$endTime")
        updateDurationText(startTime, endTime)
        updatePlayClips(clips, startTime, endTime,true)
        if(activeClip==null){
            mixedStartTime = startTime
            mixedEndTime = endTime
        }
    }


    /**
     * While dragging, only the text and the preview position change, not the clips; the range is
     * in milliseconds and is multiplied by 1000 before seeking to whichever edge is moving.
     */
    override fun onChanging(clips: List<AliyunClipHolder>, startTime: Long, endTime: Long,isLeft:Boolean) {
        Log.d(LOG_TAG,"OnChangingCalled " +
                "$startTime,$endTime")
        updateDurationText(startTime, endTime)

        if(isLeft) editor.seek(startTime*1000) else editor.seek(endTime*1000)
    }

    // Bottom add clips container
    override fun onclipClick(clip: AliyunClipHolder, position: Int) {
        setActiveClip(clip)
    }

    /**
     * Tick with only one media skips committing and opens the editor directly; with several, it
     * commits the trim to the active holder and returns to whole-sequence mode.
     */
    override fun onClick(v: View?) {
        if (v == tick) {
            tick.isClickable = false
            if (mixedClip.size == 1) {
                val intent = Intent(this, EditorActivity::class.java)
                intent.data = gengerateUri()
                startActivity(intent)
            } else if (activeClip != null) {
                // playclip holds what was last sent to the editor; its first element is taken as
                // the trimmed version of the active clip.
                activeClip!!.aliyunClip=playclip.first()
                // The commit may shorten the total, so the mixed window is pulled back inside it
                // before setActiveClip(null) reuses it.
                updateMixedClipStarEnd()
                setActiveClip(null)
            }
            tick.isClickable = true
        } else if (v == cross) {
            cross.isClickable = false
            setActiveClip(null)
            cross.isClickable = true
        } else if (v == nextButton) {
            // Next is acted on only in whole-sequence mode or when a single media was picked,
            // where the single-clip trim is itself the result.
            if (mixedClip.size == 1 || activeClip == null) {
                val intent = Intent(this, EditorActivity::class.java)
                intent.data = gengerateUri()
                startActivity(intent)
            }
        }

    }



    /**
     * Window flags are requested before setContentView; views and the clip list are set up before
     * the editor, which is built last from the importer's project file.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_crop)
        findViewById<ImageView>(R.id.back).setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        nextButton = findViewById<TextView>(R.id.next_button)
        allClipContainer = findViewById<ConstraintLayout>(R.id.all_clip_container)
        allClipRecyclerView = findViewById<RecyclerView>(R.id.all_clip_recyclerView)
        durationText = findViewById<TextView>(R.id.textView222)
        rootLayout = findViewById(R.id.activity_crop_container)
        // segbar and media view
        mediaScrollView = findViewById(R.id.media_scrolliew)
        mediaScrollView.onStartAndEndChangeListener = this
        surfaceView = findViewById(R.id.surface_view_container)

        oneClipContainer = findViewById(R.id.oneClipContainer_layout)
        image = findViewById<RoundedImageView>(R.id.roundedImageView6)
        tick = findViewById(R.id.imageView175)
        cross = findViewById(R.id.imageView169)
        tick.setOnClickListener(this)
        cross.setOnClickListener(this)

        nextButton.setOnClickListener(this)

        // initiate preview
        @Suppress("UNCHECKED_CAST")
        val list = intent.getSerializableExtra("result") as List<FilePickingActivity.MediaInfo>
        mixedClip = mapToAliyunClip(list)
        mixedStartTime = (0).toLong()
        // Example: clips of 5000, 8000 and 6000 total 19000, so the window starts as 0..15000; a
        // total of 12000 would give 0..12000.
        mixedEndTime = if (calMixedClipDuration() <= MAX_DURATION) calMixedClipDuration() else MAX_DURATION

        setUpClipsContainer()
        // initiate aliyun
        importer = AliyunImportCreator.getImportInstance(this)
        //Get desired VideoParam according to the media's resolution
        if (list.size == 1) {
            val info = list.first()
            val resolution = when (info.mediaType) {
                    FilePickingActivity.MediaInfo.TYPE.VIDEO -> {
                    val retriever = MediaMetadataRetriever()
                        retriever.setDataSource(info.path)
                        // The first frame is asserted non-null and the retriever is released in
                        // the finally block even if reading the frame throws.
                        val bitmap = try { retriever.getFrameAtTime(0)!! } finally { retriever.release() }
                        bitmap.height to bitmap.width
                    }
                    FilePickingActivity.MediaInfo.TYPE.IMAGE -> {
                        // inJustDecodeBounds fills outWidth and outHeight without decoding any
                        // pixels.
                        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(info.path, options)
                        options.outHeight to options.outWidth
                    }
                }
            val (finalHeight, finalWidth) = resolution
            // Landscape media gets ratio-dependent parameters, SCALE mode and a surface ratio such
            // as "1920:1080"; portrait or square media keeps the default parameters and FILL.
            if(finalWidth>finalHeight){
                importer.setVideoParam(VideoParamGenerator.generateRatioDependentVideoParam(this@CropActivity,
                    finalWidth,finalHeight))
                displayMode=VideoDisplayMode.SCALE
                val constraintSet = ConstraintSet()
                // A ConstraintSet is cloned from the root, changed and applied back, since the
                // ratio lives in the layout's constraints.
                constraintSet.clone(rootLayout)
                constraintSet.setDimensionRatio(surfaceView.id, "$finalWidth:$finalHeight")
                constraintSet.applyTo(rootLayout)

            }else{
                importer.setVideoParam(VideoParamGenerator.generateDefaultVideoParam(this@CropActivity))
            }

        }else{
            importer.setVideoParam(VideoParamGenerator.generateDefaultVideoParam(this@CropActivity))
        }

        // The project is built from the untrimmed clips; trimming later goes through
        // editorConstoller instead.
        importer.updateAllClips(mixedClip.map { it.aliyunClip })
        val path = importer.generateProjectConfigure()
        editor = AliyunEditorFactory.creatAliyunEditor(Uri.fromFile(File(path)), editorCallback)
        editor.init(surfaceView, this@CropActivity)
        editor.displayMode = displayMode
        Log.e(LOG_TAG, "${editor.videoWidth},${editor.videoHeight}")
        editorConstoller = editor.sourcePartManager
        // A single media goes straight into single-clip mode, so its trim is what Next or tick
        // hands on.
        if (mixedClip.size == 1) setActiveClip(mixedClip.first()) else setActiveClip(null)


        // 拖动到最后
        Log.e(LOG_TAG, "${editor.duration}")
        // Starts the preview at the last moment of the sequence.
        editor.seek(editor.duration-1)
    }

    /**
     * The adapter and the activity as click listener share the same mixedClip list, laid out
     * horizontally.
     */
    private fun setUpClipsContainer() {
        allClipRecyclerView.adapter = AllClipAdapter(mixedClip, this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        allClipRecyclerView.layoutManager = layoutManager
    }

    /**
     * Ids are the positions in the input list, so they follow pick order even when an entry of
     * another type is skipped; videos span 0..duration and images get DEFAULT_IMAGE_DURATION.
     */
    private fun mapToAliyunClip(l: Collection<FilePickingActivity.MediaInfo>): List<AliyunClipHolder> {
        val ret = ArrayList<AliyunClipHolder>()
        for ((i, info) in l.withIndex()) {
            val holder = when (info.mediaType) {
                FilePickingActivity.MediaInfo.TYPE.VIDEO -> {
                    val clip = AliyunVideoClip.Builder()
                        .id(i)
                        .displayMode(AliyunDisplayMode.DEFAULT)
                        .source(info.path)
                        .startTime(0)
                        .endTime(info.duration).build()
                    AliyunClipHolder(clip, info.duration)
                }
                FilePickingActivity.MediaInfo.TYPE.IMAGE -> {
                    val clip = AliyunImageClip.Builder()
                        .id(i).
                            source(info.path)
                        .displayMode(AliyunDisplayMode.DEFAULT)
                        .duration(AliyunClipHolder.DEFAULT_IMAGE_DURATION)
                        .build()
                    AliyunClipHolder(clip, AliyunClipHolder.DEFAULT_IMAGE_DURATION)
                }
                else -> null
            }
            if (holder != null) {
                ret.add(holder)
            }
        }
        return ret
    }


    /**
     * Playback resumes whenever the activity comes to the front and is stopped in onPause only if
     * it is playing.
     */
    override fun onResume() {
        super.onResume()
        editor.play()

    }

    override fun onPause() {
        super.onPause()
        if (editor.isPlaying) {
            editor.stop()
        }
    }

    /**
     * Writes the editor's current, already trimmed clips into a new project configure file and
     * returns that file's Uri for EditorActivity.
     */
    private fun gengerateUri(): Uri {

        importer.updateAllClips(editorConstoller.allClips)
        val path = importer.generateProjectConfigure()
        return Uri.fromFile(File(path))
    }

    /**
     * Cuts the clips to the window startTime..endTime of the joined sequence; agg is the running
     * sequence time at the start of each clip. Example: clips 5000, 8000, 6000 with window
     * 3000..10000 give the first clip with 3000 cut from its head (2000 left), the second with
     * 3000 cut from its tail (5000 left), and no third, 7000 in all.
     */
    private fun updatePlayClips(clips: List<AliyunClipHolder>, startTime: Long, endTime: Long, startPlay:Boolean=false) {
        Log.d(LOG_TAG,"=======entering updatePlayclip startTime:$startTime endTime:$endTime==========")
        var agg: Long = 0
        val tempList = ArrayList<AliyunClip>()

        for ((i, holderclip) in clips.withIndex()) {

            var tempClip: AliyunClip? = null
            // 1.if 1 clip,directly cut
            if (clips.size == 1) {
                // With one clip the window is applied as the clip's own start and end, not as an
                // offset into the sequence.
                tempClip = holderclip.aliyunClip.setStartEndTime(startTime, endTime)
                agg += tempClip.getduration()

            } else {
//                agg,  startTime, endTime 分别对应了 累计duration,所选择clip的开始时间和结束时间。
                if (agg >= endTime) {
                    tempClip = null

                } else {
                    // Clips ending at or before the window start are dropped, but agg still
                    // advances past them.
                    if (holderclip.clipDuration + agg <= startTime) {
                        Log.d(LOG_TAG," i:$i agg:$agg  duration:${holderclip.clipDuration} agg+aliyunClip.getduration()<mixedStartTime ")

                        agg += holderclip.clipDuration
                        tempClip = null
                    } else {
//                        左右都剪多余的
                        if (agg < startTime && agg + holderclip.clipDuration> endTime) {
                            Log.d(LOG_TAG," i:$i agg:$agg  duration:${holderclip.clipDuration} agg<mixedStartTime&&agg+aliyunClip.getduration()>mixedEndTime ")
                            var tempcliptemp = holderclip.aliyunClip.cut(true, startTime - agg)
                            tempcliptemp = tempcliptemp.cut(false, agg + holderclip.clipDuration- endTime)
                            tempClip = tempcliptemp
                            agg += holderclip.clipDuration
//                            只剪左边一部分多余的
                        } else if (agg <= startTime && agg + holderclip.clipDuration <= endTime) {
                            Log.d(LOG_TAG," i:$i agg:$agg  duration:${holderclip.clipDuration} agg<=mixedStartTime&&agg+aliyunClip.getduration()<=mixedEndTime ")
                            var tempcliptemp = holderclip.aliyunClip.cut(true, startTime - agg)
                            tempClip = tempcliptemp
                            agg += holderclip.clipDuration
//                            不剪，用当前的clip
                        } else if (agg >= startTime && agg + holderclip.clipDuration <= endTime) {

                            Log.d(LOG_TAG," i:$i agg:$agg  duration:${holderclip.clipDuration} agg>=mixedStartTime&&agg+aliyunClip.getduration()<=mixedEndTime ")
                            agg += holderclip.clipDuration
                            tempClip = holderclip.aliyunClip.cut(false, 0)
//                             只剪右边的
                        } else {

                            Log.d(LOG_TAG," i:$i agg:$agg  duration:${holderclip.clipDuration} agg>=mixedStartTime&&agg+aliyunClip.getduration()>=mixedEndTime ")

                            // The remaining case starts inside the window and ends past it; agg is
                            // advanced first, so agg - endTime is exactly the overhang cut from
                            // the tail.
                            agg += holderclip.clipDuration
                            tempClip = holderclip.aliyunClip.cut(false, agg - endTime)
                        }

                    }
                }
            }
            if (tempClip != null) {
                tempList.add(tempClip)
            }
        }
        // The list is copied into playclip before it replaces the editor's clips, and
        // applySourceChange makes the editor use them; playback starts only when startPlay is set.
        playclip = ArrayList(tempList)
        editorConstoller.updateAllClips(playclip)
        editor.applySourceChange()
        if(startPlay) editor.play()
        Log.d(LOG_TAG,"updatedplayList  size: ${tempList.size}  ${tempList.joinToString(transform = { it.toLogString() })}")
    }



    /**
     * Releases the editor and the scroll view along with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        editor.onDestroy()
        mediaScrollView.relase()

    }

    // null时显示全部clip，否则编辑单个clip
    private fun setActiveClip(clip: AliyunClipHolder?) {
        activeClip = clip
        if (clip == null) {
            mediaScrollView.setClips(mixedClip, mixedStartTime, mixedEndTime, MIN_DURATION)

            allClipContainer.visibility = View.VISIBLE
            oneClipContainer.visibility = View.GONE
            nextButton.visibility = View.VISIBLE
        } else {

            allClipContainer.visibility = View.GONE
            oneClipContainer.visibility = View.VISIBLE
            oneClipContainer.visibility = View.VISIBLE
            nextButton.visibility = View.GONE
            mediaScrollView.setClip(clip, calMinTimeforClip(clip))
            Glide.with(this)
                .load(clip.aliyunClip.source)
                .into(image)
        }
    }

    /**
     * Shrinks the window only when the whole sequence no longer fills it. Example: window 0..15000
     * with a total of 12000 gives end 12000. The start moves earlier to keep the window length,
     * but never below 0.
     */
    private fun updateMixedClipStarEnd() {
        val duration = mixedEndTime - mixedStartTime
        val totalDuration = calMixedClipDuration()
        if (totalDuration < mixedEndTime) {
            mixedStartTime = maxOf(0L, totalDuration - duration)
            mixedEndTime = totalDuration
        }


    }

    /**
     * Sums the current, possibly trimmed, clip lengths, so committed trims shorten the total.
     */
    private fun calMixedClipDuration(): Long {
        return mixedClip.map { it.aliyunClip.getduration() }.sum()

    }

    /**
     * The clip must keep enough length for the whole sequence to reach MIN_DURATION, and never
     * less than MIN_CLIP_DURATION. Example: a total of 4000 with this clip at 2500 leaves 1500
     * elsewhere, so it needs 1500; a total of 19000 needs nothing from it, giving 500.
     */
    private fun calMinTimeforClip(clip: AliyunClipHolder): Long {
        val totalDuration = calMixedClipDuration()
        val thisDuration = clip.aliyunClip.getduration()
        var otherduration = totalDuration - thisDuration
        otherduration = if (otherduration > MIN_DURATION) {
            0
        } else {
            MIN_DURATION - otherduration
        }

        return if (otherduration < MIN_CLIP_DURATION) MIN_CLIP_DURATION else otherduration
    }

    /**
     * Converts the millisecond range to seconds as a float for the selected_second string.
     */
    private fun updateDurationText(startTime: Long, endTime: Long) {
        durationText.text = resources.getString(R.string.selected_second, (endTime - startTime) / 1000f)
    }


    /**
     * Pairs a replaceable clip with the length it had when created; startTime, endTime and
     * clipDuration are read from the current clip, so they reflect committed trims.
     */
    class AliyunClipHolder(
        var aliyunClip: AliyunClip,
        val clipFullDuration: Long
    ) {

        val startTime: Long
            // Clip start and end
            get() {
                return if (aliyunClip is AliyunVideoClip) (aliyunClip as AliyunVideoClip).startTime
                else 0
            }

        val endTime: Long
            get() = when (aliyunClip) {
                    is AliyunImageClip -> (aliyunClip as AliyunImageClip).duration
                    is AliyunVideoClip -> (aliyunClip as AliyunVideoClip).endTime
                    else -> 0
                }

        val clipDuration: Long
            get() {
                return endTime - startTime
            }

        companion object {
            /**
             * Length in milliseconds given to every picked image.
             */
            val DEFAULT_IMAGE_DURATION = 5000L
        }
    }

     /**
      * Current length of a clip: an image's duration or a video's end minus start; any other clip
      * type counts as 0.
      */
     fun AliyunClip.getduration():Long{
        if(this is AliyunImageClip) return this.duration
         if (this is AliyunVideoClip) return  this.endTime-this.startTime
        return 0
    }
    /**
     * Builds a one-line description for the debug log; other clip types give an empty string.
     */
    fun AliyunClip.toLogString():String{
    if(this is AliyunImageClip) return "Image-mixedDuration: ${this.duration}"
        if (this is AliyunVideoClip) return "Video- mixedStartTime:${this.startTime} mixedEndTime:${this.endTime} rotation: ${this.rotation}"
        return ""
    }
    /**
     * Builds a new video clip with the same display mode, id, rotation and source and the given
     * times, leaving the receiver unchanged.
     */
    fun AliyunVideoClip.setStartEndTime(startTime: Long,endTime: Long):AliyunVideoClip{
       return AliyunVideoClip.Builder()
            .displayMode(this.displayMode)
            .id(this.id)
            .rotation(this.rotation)
            .source(this.source)
            .startTime(startTime)
            .endTime(endTime)
            .build()
    }
    /**
     * Image counterpart of setStartEndTime: a new clip with the same settings and only the
     * duration replaced.
     */
    fun AliyunImageClip.setDuretion(duration:Long):AliyunImageClip{
       return AliyunImageClip.Builder()
            .displayMode(this.displayMode)
            .id(this.id)
            .source(this.source)
            .duration(duration)
            .build()
    }
     /**
      * head moves the start later by duration, otherwise the end moves earlier. Example: a clip at
      * 0..8000 cut(false, 3000) becomes 0..5000.
      */
     fun AliyunVideoClip.cut(head: Boolean, duration: Long): AliyunVideoClip {
        return AliyunVideoClip.Builder()
            .displayMode(this.displayMode)
            .id(this.id)
            .rotation(this.rotation)
            .source(this.source)
            .startTime(if(head) this.startTime+duration else this.startTime)
            .endTime(if(!head) this.endTime-duration else this.endTime)
            .build()
    }

    /**
     * Images have no start or end, so a cut from either side only shortens the duration.
     */
    fun AliyunImageClip.cut(duration: Long): AliyunImageClip {
        return AliyunImageClip.Builder()
            .displayMode(this.displayMode)
            .id(this.id)
            .source(this.source)
            .duration(this.duration-duration)
            .build()
    }
    /**
     * Dispatches to the video or image version by runtime type and throws for any other clip type.
     */
    fun AliyunClip.setStartEndTime(startTime: Long,endTime:Long): AliyunClip {
        return if(this is AliyunVideoClip)
            this.setStartEndTime(startTime,endTime)
        else if(this is AliyunImageClip)
             this.setDuretion(endTime-startTime)
        else
            throw Exception()
    }
    /**
     * Dispatches a cut by runtime type; for images the head flag is ignored, and other clip types
     * throw.
     */
    fun AliyunClip.cut(head:Boolean,duration: Long): AliyunClip{
        return if(this is AliyunVideoClip)
            this.cut(head,duration)
        else if(this is AliyunImageClip)
            this.cut(duration)
        else
            throw Exception()
    }
}
