/*
 * A bottom sheet that lists MP3 files from the device's shared audio storage, newest first, and
 * plays a preview of whichever track a row reports. A background query emits the tracks in
 * batches, and each batch is appended to the recycler view as cells. The fragment registers itself
 * as each cell's selection listener, so every pick restarts the shared MediaPlayer and replaces
 * the remembered choice. The confirm view forwards the last remembered choice to
 * musicSelectedListener and then closes the sheet. The player is stopped on pause and released on
 * detach, and the query is disposed when the view is destroyed.
 */
package com.weltario.weltario.video

import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.video.Music.MusicCell
import com.weltario.weltario.video.Music.MusicInfo
import com.weltario.weltario.video.Music.OnMusicSelecetedListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MusicSelectFragment : BottomSheetDialogFragment(), OnMusicSelecetedListener {

    /**
     * The last pick reported by a cell is held in these three fields, and all three must be
     * non-null before the confirm click forwards anything.
     */
    private var lastInfo: MusicInfo? = null
    private var laststartTime: Int? = null
    private var lastRecodDuration: Long? = null
    private var querySubscription: Disposable? = null
    /**
     * One player is reused for every preview; reset() at the start of each pick returns it to the
     * idle state so a new data source can be set.
     */
    private val mediaPlayer: MediaPlayer = MediaPlayer()

    companion object {
        private const val TIME = "time"
        // The record time travels in the arguments bundle, so it can be read again after the
        // fragment is recreated.
        fun newInstance(recordTime: Long): MusicSelectFragment {
            val fragment = MusicSelectFragment()
            fragment.arguments = Bundle().apply {
                putLong(TIME, recordTime)
            }
            return fragment
        }
    }

    var musicSelectedListener: OnMusicSelecetedListener? = null

    override fun onMusicSelected(info: MusicInfo, startTime: Int, recodDuration: Long) {
        lastInfo = info
        laststartTime = startTime
        lastRecodDuration = recodDuration
        // If the file cannot be opened, prepared or started, the catch resets the player to idle,
        // so the next pick starts from a known state; the selection fields have already been
        // updated by then.
        mediaPlayer.reset()
        try {
            mediaPlayer.setDataSource(info.path)
            mediaPlayer.prepare()
            mediaPlayer.seekTo(startTime)
            mediaPlayer.start()
        } catch (e: Exception) {
            mediaPlayer.reset()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.music_select_fragment, container, false)
        val recyclerview: SimpleRecyclerView = root.findViewById(R.id.music_select_fragment_recyclerview)
        // Falls back to 10000 when no time was stored; the arguments themselves must exist, which
        // newInstance guarantees.
        val recordTime = arguments!!.getLong(TIME, 10000L)
        root.findViewById<TextView>(R.id.textView218)
            .setOnClickListener {
                val lastInfo1 = lastInfo
                val laststartTime1 = laststartTime
                val lastRecodDuration1 = lastRecodDuration
                if (lastInfo1 != null && laststartTime1 != null && lastRecodDuration1 != null) {
                    musicSelectedListener?.onMusicSelected(
                        lastInfo1,
                        laststartTime1,
                        lastRecodDuration1
                    )
                }
                // Dismisses even when nothing was picked, so the confirm view doubles as a close
                // button.
                dismiss()
            }
        // The query runs on the IO scheduler and cells are added on the main thread; the
        // Disposable is kept so onDestroyView can stop it.
        querySubscription = queryBulder(context!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .uiThread()
            .subscribe { info: List<MusicInfo> ->
                recyclerview.addCells(info.map {
                    // The time is integer-divided by 1000 before it reaches the cell, so 15000
                    // becomes 15 and 999 becomes 0.
                    MusicCell(it, recordTime / 1000).apply { onMusicSelecetedListener = this@MusicSelectFragment }
                })
            }
        return root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The bottom sheet view only exists once the dialog is shown, so expansion is forced here
        // rather than at creation, which opens the sheet at full height instead of peeking.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onPause() {
        super.onPause()
        mediaPlayer.stop()
    }


    override fun onDestroyView() {
        // Disposing stops further batches from adding cells to a recycler view that belongs to a
        // destroyed view.
        querySubscription?.dispose()
        querySubscription = null
        super.onDestroyView()
    }

    override fun onDetach() {
        mediaPlayer.stop()
        mediaPlayer.release()
        super.onDetach()
    }

    private fun queryBulder(c: Context): Observable<List<MusicInfo>> {
        return Observable.create { emitter ->
            val list = mutableListOf<MusicInfo>()
            // The content-resolver query keeps only rows whose MIME type is audio/mpeg, sorted by
            // date added with the newest first; the !! throws inside the emitter if the provider
            // returns no cursor.
            val cursor: Cursor = c.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.MIME_TYPE
                ),
                "${MediaStore.Audio.Media.MIME_TYPE} IN (?)",
                arrayOf("audio/mpeg"),
                "${MediaStore.Audio.Media.DATE_ADDED} DESC"
            )!!

            cursor.count
            while (cursor.moveToNext()) {
                val _id = cursor.getColumnIndex(MediaStore.Audio.Media._ID).let { idx ->
                    cursor.getInt(idx)
                }
                val title = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE).let { idx ->
                    cursor.getString(idx)
                }
                val display_name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
                    .let { idx ->
                        cursor.getString(idx)
                    }
                val duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION).let { idx ->
                    cursor.getInt(idx)
                }
                val size = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE).let { idx ->
                    cursor.getLong(idx)
                }
                val artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST).let { idx ->
                    cursor.getString(idx)
                }
                val path = cursor.getColumnIndex(MediaStore.Audio.Media.DATA).let { idx ->
                    cursor.getString(idx)
                }
                val info = MusicInfo(_id, title, display_name, duration, size, artist, path)
                // A second filter on top of the MIME selection: rows whose display name does not
                // end in "mp3" are skipped but still count as scanned.
                if (info.display_name.endsWith("mp3")) {
                    list.add(info)
                }
                // emit in batches so the list fills up while scanning
                if (list.size > 20) {
                    emitter.onNext(list.toList())
                    list.clear()
                }
            }
            cursor.close()
            // The remainder is always emitted, even when it is empty, and completion follows.
            emitter.onNext(list)
            emitter.onComplete()
        }
    }
}
