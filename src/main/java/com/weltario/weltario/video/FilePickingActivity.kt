/*
 * Shows a grid of the device's MediaStore images (GIFs excluded) and videos (MP4, ext-MP4 or 3GPP,
 * longer than three seconds), newest first, on two tabs, and returns the picked items to the
 * caller. Two cursors are opened once in onCreate and read on a background thread in batches; each
 * batch becomes MediaPickerCell objects that are kept per type and only shown in the grid while
 * that type's tab is active. In single mode a tap finishes at once with that one item. In multiple
 * mode taps build selectedList, capped together with the caller's existing photo count, until the
 * next button returns it. The result is always a Serializable list of MediaInfo under the extra
 * "result" with RESULT_OK.
 */
package com.weltario.weltario.video

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.video.Picker.MediaPickerCell

import java.io.File
import java.io.Serializable

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Acts as the cells' PickerCellInfoProvider and click listener, so each cell asks this activity
 * whether multiple mode is on and which number its item has in the selection.
 */
class FilePickingActivity : LanguageSupportActivity(),
    PickerCellInfoProvider,
    SimpleCell.OnCellClickListener<FilePickingActivity.MediaInfo>,
    Transcoder.TransCallback {
    override fun onProgress(progress: Int) {}

    /**
     * Finishes with whatever list the transcoder hands back, using the same result path as the
     * next button.
     */
    override fun onComplete(resultVideos: MutableList<MediaInfo>?) {
        finishWithResult(resultVideos!!)
    }

    override fun onCancelComplete() {}

    override fun onError(e: Throwable?, errorCode: Int) {
    }

    /**
     * Stays false, so finishWithSelected() always returns selectedList directly and the transcoder
     * callbacks above are not started from here.
     */
    private var TRANSCODE = false

    val LOG_TAG = "FilePickingActivity"


    /**
     * Minimum video length in milliseconds, compared against the DURATION column inside the video
     * query itself.
     */
    private val MIN_DURATION = 3000
    /**
     * Upper bound of the inclusive batch loop, so one batch reads up to 101 rows, not 100.
     */
    val NOTIFY_SIZE = 100

    lateinit var videoCursor: Cursor
    lateinit var imageCursor: Cursor

    /**
     * Starts as VIDEO, which matches tab 0; switchType() returns early when the selected tab's
     * type is already current.
     */
    private var currentType = SELECT_TYPE.VIDEO
    private val selectedList = ArrayList<MediaInfo>()

    /**
     * Every cell loaded so far is kept per type, so switching tabs can refill the grid without
     * querying again.
     */
    private val videoInfoList = ArrayList<MediaPickerCell>()
    private val imagesInfoList = ArrayList<MediaPickerCell>()

    //防止重复加载
    var gettingImage = false
    /**
     * Each flag is set before a batch starts and cleared on the UI thread after its cells are
     * added, so scroll events during loading don't start a second batch on the same cursor.
     */
    var gettingVideo = false

    //Views
    private lateinit var tab: TabLayout
    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var multipleSelectIcon: ImageView
    private lateinit var multipleSelectText: TextView
    private lateinit var cancelButton: ImageView
    private lateinit var nextText: TextView

    private var multipleSelected = false

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_file_picking)
        // Only one of imageOnly and videoOnly is expected; if both were set, both tabs would be
        // hidden and neither type would load.
        val imageOnly = intent.getBooleanExtra(PICK_IMAGE_ONLY, false)
        val videoOnly = intent.getBooleanExtra(PICK_VIDEO_ONLY, false)
        existNumberOfPhoto = intent.getIntExtra(Constants.FILE_PICK_EXIST_NUMBER_OF_IMAGE, 0)
        var presetMultiple = intent.getBooleanExtra(PRESET_MULTIPLE, false)

        // A caller-supplied selection is taken into selectedList and forces multiple mode, so the
        // user continues an earlier selection.
        val preSelected = intent.getSerializableExtra(SELECTED_MEDIA)
        if (preSelected != null) {
            selectedList.addAll(preSelected as MutableList<MediaInfo>)
            presetMultiple = true
        }

        //加载views
        tab = findViewById(R.id.tabLayout3)
        recyclerView = findViewById(R.id.file_picking_recycler_view)
        multipleSelectIcon = findViewById(R.id.imageView168)
        multipleSelectText = findViewById(R.id.multiple_select_text)
        cancelButton = findViewById(R.id.other_itinerary_button)
        nextText = findViewById(R.id.next)

        //是否显示multiple 选择
        if (videoOnly) {
            multipleSelectIcon.visibility = View.INVISIBLE
            multipleSelectText.visibility = View.INVISIBLE
        }

        cancelButton.setOnClickListener {
            finish()
        }


        nextText.setOnClickListener {
            finishWithSelected()
        }

        multipleSelectIcon.setOnClickListener {
            toogleMultipleSelcted()
        }

        multipleSelectText.setOnClickListener {
            toogleMultipleSelcted()
        }

        // Must run before the scroll listener or any getMore call, because both read the lateinit
        // cursors.
        initCursor()
        //scroll的时候添加文件
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            val loadThreshold = 20

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                (recyclerView.layoutManager as? GridLayoutManager)?.let { gridManager ->
                    val lastIndex = gridManager.findLastVisibleItemPosition()
                    when (currentType) {
                        SELECT_TYPE.VIDEO -> {
                            // Loads the next batch once the last visible position is within 20 of
                            // the loaded count; with 101 videos loaded, loading starts when
                            // position 81 becomes visible.
                            if (lastIndex < videoInfoList.size - loadThreshold) return
                            getMoreVideo()
                        }
                        SELECT_TYPE.IMAGE -> {
                            if (lastIndex < imagesInfoList.size - loadThreshold) return
                            getMoreImage()
                        }
                    }

                }

            }
        })

        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            // Positions other than 0 and 1 fall back to VIDEO.
            override fun onTabSelected(p0: TabLayout.Tab?) {
                p0?.run {
                    switchType(
                        when (position) {
                            0 -> SELECT_TYPE.VIDEO
                            1 -> SELECT_TYPE.IMAGE
                            else -> SELECT_TYPE.VIDEO
                        }
                    )
                }
            }

        })

        //如果是只选一种的话，隐藏tab,并自动选择
        if (imageOnly) {
            tab.getTabAt(1)?.select()
            (tab.getTabAt(0)?.view as LinearLayout).visibility = View.GONE
        }

        if (videoOnly) {
            tab.getTabAt(0)?.select()
            (tab.getTabAt(1)?.view as LinearLayout).visibility = View.GONE
        }


        //加载初次需要的cell
        if (!videoOnly) getMoreImage()
        if (!imageOnly) getMoreVideo()

        if (presetMultiple) {
            multipleSelected = true
            // Rebinds all cells so they draw the multiple-select state and the numbers of any
            // preset items.
            recyclerView.notifyAllItemChage()
            multipleSelectIcon.isSelected = multipleSelected
        }

        // Unlike onCellClicked, the count shown here leaves out existNumberOfPhoto.
        if (preSelected != null) {
            nextText.visibility = View.VISIBLE
            nextText.text = resources.getString(R.string.file_picker_multi_next, selectedList.size)
        }
    }


    /**
     * Switching mode either way drops the current selection and hides the next button, since the
     * count it showed no longer applies.
     */
    private fun toogleMultipleSelcted() {
        multipleSelected = !multipleSelected
        selectedList.clear()
        recyclerView.notifyAllItemChage()
        multipleSelectIcon.isSelected = multipleSelected
        nextText.visibility = View.GONE
    }

    private fun switchType(type: SELECT_TYPE) {
        if (currentType == type) return
        currentType = type
        // Replaces the grid's cells with the stored list for the new type; batches loaded while
        // the other tab was shown were already appended to that list.
        recyclerView.removeAllCells()
        when (type) {
            SELECT_TYPE.IMAGE -> recyclerView.addCells(imagesInfoList)
            SELECT_TYPE.VIDEO -> recyclerView.addCells(videoInfoList)
        }
    }

    /**
     * Both queries sort by DATE_ADDED descending and place each cursor on its first row, which is
     * where the first batch starts reading.
     */
    private fun initCursor() {
        //初始化图片cursor
        val imagesUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Images.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL
            ) else MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val imagesProject = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED
        )

        // Builds "mime_type != ?", with the GIF MIME type bound as the argument so GIFs are never
        // listed.
        val imagesCondition =
            String.format(
                "%1\$s != ?",
                MediaStore.Images.Media.MIME_TYPE
            )

        imageCursor = contentResolver.query(
            imagesUri,
            imagesProject,
            imagesCondition,
            arrayOf("image/gif"),
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )
        imageCursor.moveToFirst()

        //初始化视频cursor
        val videosUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Video.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL
            ) else MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        val videosProject = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED
        )

        // The three MIME types are bound as arguments, while MIN_DURATION is formatted into the
        // SQL text; for example the clause reads "... AND duration > 3000".
        val videosCondtionPattern =
            String.format(
                "%1\$s IN (?, ?, ?) AND %2\$s > %3\$d",
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DURATION,
                MIN_DURATION
            )
        videoCursor = contentResolver.query(
            videosUri, videosProject, videosCondtionPattern, arrayOf(
                "video/mp4", "video/ext-mp4", "video/3gpp"
            ), MediaStore.Video.Media.DATE_ADDED + " DESC"
        )
        videoCursor.moveToFirst()
    }

    //如果参数的id已经被选中了，就删除，否则就添加
    override fun onCellClicked(item: MediaInfo) {
        // In multiple mode an item whose id is in the list once is removed; otherwise it is added
        // only while the selection plus existNumberOfPhoto stays below the cap. With 7 existing
        // photos and 3 selected, 3 + 7 = 10 is not below 10, so the tap is ignored.
        if (multipleSelected) {
            if (selectedList.filter { it.id == item.id }.size == 1)
                selectedList.remove(selectedList.filter { it.id == item.id }[0])
            else {
                if (selectedList.size + existNumberOfPhoto < MAX_NUMBER_OF_PHOTO)
                    selectedList.add(item)
            }
            // Rebinds every cell, because removing one item shifts the numbers that
            // selectedIndex() gives to the items after it.
            recyclerView.notifyAllItemChage()
            val sum = selectedList.size
            if (sum <= 0) nextText.visibility = View.GONE
            else {
                nextText.visibility = View.VISIBLE
                // The label counts the caller's existing photos too; with 7 existing and 2
                // selected it shows 9.
                nextText.text = resources.getString(R.string.file_picker_multi_next, sum+existNumberOfPhoto)
            }
        } else {
            finishWithSelected(item)
        }
    }

    /**
     * Called on the UI thread with a finished batch; cells are stored for their type and added to
     * the grid only if that type is on screen.
     */
    fun addNewImages(images: MutableList<MediaInfo>) {
        val newImageInfo = images.map { MediaPickerCell(it, this).apply { setOnCellClickListener(this@FilePickingActivity) } }
        imagesInfoList.addAll(newImageInfo)
        if (currentType == SELECT_TYPE.IMAGE) recyclerView.addCells(newImageInfo)
    }

    /**
     * Photos the caller already has; read from the intent in onCreate and counted against
     * MAX_NUMBER_OF_PHOTO.
     */
    private var existNumberOfPhoto = 0

    fun addNewVideo(videos: MutableList<MediaInfo>) {
        val newVideoInfo = videos.map { MediaPickerCell(it, this).apply { setOnCellClickListener(this@FilePickingActivity) } }
        videoInfoList.addAll(newVideoInfo)
        if (currentType == SELECT_TYPE.VIDEO) recyclerView.addCells(newVideoInfo)
    }

    private fun getMoreImage() {
        // Returns if a batch is running or the cursor was closed after its last row, which makes
        // scroll events after the end do nothing.
        if (gettingImage) return
        if (imageCursor.isClosed) return
        gettingImage = true
        doAsync {
            val tmpList = ArrayList<MediaInfo>()
            // A row whose build throws, for example because its file no longer exists, is logged
            // and skipped, so a batch can yield fewer than 101 items; the cursor still advances
            // past it.
            for (i in 0..NOTIFY_SIZE) {
                try {
                    tmpList.add(MediaInfo.buildImage(
                        imageCursor,
                        imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA),
                        imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID),
                        imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE),
                        imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                    ))
                } catch (e: Exception) {
                    Log.e(LOG_TAG, "failed to add image to list $e ${e.message}")
                }

                // When no row follows, the cursor is closed so the isClosed check above stops
                // further loading; an empty result fails on the first build, is skipped, and
                // closes here too.
                if (!imageCursor.moveToNext()) {
                    Log.e(LOG_TAG, "image cursor closed")
                    imageCursor.close()
                    break
                }
            }
            // Cells and the flag are updated on the UI thread, so the lists and the grid change
            // only there.
            uiThread {
                addNewImages(tmpList)
                gettingImage = false
            }
        }

    }

    private fun getMoreVideo() {
        if (gettingVideo) return
        if (videoCursor.isClosed) return
        gettingVideo = true
        // Follows the same batch, skip and close rules as getMoreImage, reading the extra DURATION
        // column.
        doAsync {
            val tmpList = ArrayList<MediaInfo>()

            for (i in 0..NOTIFY_SIZE) {
                try {
                    tmpList.add(
                        MediaInfo.buildVideo(
                            videoCursor,
                            videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA),
                            videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID),
                            videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE),
                            videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION),
                            videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
                        )
                    )
                } catch (e: Exception) {
                    Log.e(LOG_TAG, "failed to add video to list $e ${e.message}")
                }
                if (!videoCursor.moveToNext()) {
                    Log.e(LOG_TAG, "video cursor closed")
                    videoCursor.close()
                    break
                }
            }
            uiThread {
                addNewVideo(tmpList)
                gettingVideo = false
            }
        }
    }

    /**
     * Closes both cursors, including one already closed after its last batch.
     */
    override fun onDestroy() {
        super.onDestroy()
        imageCursor.close()
        videoCursor.close()
    }


    /**
     * Serializable so a list of these can travel in intent extras, both into this activity as a
     * preset and back as the result; id is what selection is matched on.
     */
    class MediaInfo(
        val id: Long,
        var path: String,
        val title: String,
        val duration: Long,
        val dateAdd: Long,
        val mediaType: TYPE
    ) : Serializable {
        enum class TYPE {
            VIDEO, IMAGE
        }

        companion object {
            fun buildVideo(
                cursor: Cursor,
                pathIndex: Int,
                idIndex: Int,
                displayIndex: Int,
                durationIndex: Int,
                dateIndex: Int
            ): MediaInfo {
                // Throwing when the file at the DATA path is missing lets the batch loop skip
                // stale MediaStore rows.
                val video = cursor.getString(pathIndex)
                //跳过文件已不存在的记录
                if (!File(video).exists()) throw Exception()
                return MediaInfo(
                    cursor.getLong(idIndex),
                    video,
                    cursor.getString(displayIndex),
                    cursor.getLong(durationIndex),
                    cursor.getLong(dateIndex),
                    TYPE.VIDEO
                )
            }

            /**
             * Images carry a duration of 0; stale rows are rejected the same way as videos.
             */
            fun buildImage(
                cursor: Cursor,
                pathIndex: Int,
                idIndex: Int,
                displayIndex: Int,
                dateIndex: Int
            ): MediaInfo {
                val video = cursor.getString(pathIndex)
                //跳过文件已不存在的记录
                if (!File(video).exists()) throw Exception()
                return MediaInfo(
                    cursor.getLong(idIndex),
                    video,
                    cursor.getString(displayIndex),
                    0,
                    cursor.getLong(dateIndex),
                    TYPE.IMAGE
                )
            }
        }
    }

    enum class SELECT_TYPE {
        VIDEO, IMAGE
    }

    private fun finishWithSelected() {
        if (!TRANSCODE)
            finishWithResult(selectedList)
    }

    /**
     * Used both for the selected list and for the transcoder's result list; the list is cast to
     * Serializable to be stored under "result".
     */
    private fun finishWithResult(videos: MutableList<MediaInfo>) {
        val back = Intent()
        back.putExtra("result", videos as Serializable)
        setResult(Activity.RESULT_OK, back)
        finish()
    }

    /**
     * The single-mode result is a one-element list, so the caller reads the same extra type in
     * both modes.
     */
    private fun finishWithSelected(info: MediaInfo) {
        val back = Intent()
        back.putExtra("result", listOf(info) as Serializable)
        setResult(Activity.RESULT_OK, back)
        finish()
    }


    companion object {
        val SELECTED_MEDIA = "SELECTED_MEDIA"
        val PRESET_MULTIPLE = "PRESET_MULTIPLE"
        val PICK_IMAGE_ONLY = "PICK_IMAGE_ONLY"
        val PICK_VIDEO_ONLY = "PICK_VIDEO_ONLY"
        /**
         * Cap on selectedList plus existNumberOfPhoto in multiple mode.
         */
        val MAX_NUMBER_OF_PHOTO = 10
    }

    override fun isMultipleSeleted(): Boolean {
        return multipleSelected
    }

    /**
     * Returns the item's 1-based position in selectedList, or 0 when it isn't selected; the first
     * selected item gets 1.
     */
    override fun selectedIndex(id: Long): Long {
        selectedList.forEachIndexed { index, mediaInfo ->
            if (mediaInfo.id == id) return (index + 1).toLong()
        }
        return 0
    }
}
