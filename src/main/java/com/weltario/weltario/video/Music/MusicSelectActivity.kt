/*
 * Lets the user choose a music track from a tabbed pager. Page 0 lists local music, and each later
 * page lists online music for one music type loaded from MainRepository. Tapping a cell previews
 * it through one shared MediaPlayer. Confirming a track stops the preview and returns a MusicInfo
 * under the Intent extra "music"; online tracks are downloaded first while a progress overlay
 * shows. The pager adapter only exists after the type list loads successfully, and it remembers
 * the single cell marked as playing across all pages.
 */
package com.weltario.weltario.video.Music

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.filedownloader.DownloadTask
import com.weltario.weltario.filedownloader.FileDownloadListener
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.MusicDataPool
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.video.DataClasses.Music
import com.weltario.weltario.video.DataClasses.MusicType
import com.weltario.weltario.video.Util.Common
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose

import java.io.File

/**
 * Serves as the listener for every cell, so list taps come back here to drive playback and the
 * final result.
 */
class MusicSelectActivity :LanguageSupportActivity(), OnMusicSelectListener,ViewPager.OnPageChangeListener{

    private lateinit var viewPager : ViewPager
    private lateinit var progressText :TextView
    private lateinit var tab : TabLayout
    /**
     * One player handles every preview: it is reset between uses rather than recreated, and
     * released only in onDestroy.
     */
    private val mediaPlayer: MediaPlayer by lazy { MediaPlayer() }
    private lateinit var adapter: MusicViewPagerAdapter

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Changing tab clears the playing mark and stops the preview, so no cell on another page stays
     * marked while silent.
     */
    override fun onPageSelected(position: Int) {
        adapter.unselectMusic()
        mediaPlayer.reset()
    }

    override fun onLocalMusicSelect(musicInfo: MusicInfo?) {

        // A null item means the user tapped the cell that was already playing, which stops the
        // preview.
        if (musicInfo == null) {
            mediaPlayer.reset()
        } else{
            val uri = Uri.fromFile(File(musicInfo.path))

            playMusic(uri)
        }
    }

    override fun onLocalMusicConfirmed(item: MusicInfo) {
        // The preview is stopped before a local track is returned, since it needs no download.
        mediaPlayer.reset()
        setMusicAndFinish(item)
    }

    override fun onOnlineMusicConfirmed(item: Music) {
        mediaPlayer.reset()
        downloadAndFinish(item)
    }

    /**
     * This is built when the activity is constructed, but it is only subscribed in onCreate.
     */
    private val resource = MainRepository.getMusicTypes()

    override fun onOnlineMusicSelect(music: Music?) {

        if (music == null) {
            mediaPlayer.reset()
        } else{
            val uri = Uri.parse(music.url)
            playMusic(uri)
        }
    }

    /**
     * Holds one pool per music type, in the same order as the types, so pager page p reads
     * repositories[p-1].
     */
    private lateinit var repositories: List<GeneralDataPool<Music>>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_select)
        viewPager = findViewById(R.id.viewpager)
        viewPager.addOnPageChangeListener(this)
        tab = findViewById(R.id.tabLayout4)
        progressText = findViewById(R.id.progress)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // The subscription is bound to the activity's destroy scope. Only a SUCCESS status builds
        // the pager; any other status leaves the pager without an adapter.
        resource.uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe { resource ->
            if (resource.status == Resource.Companion.Status.SUCCESS) {
                // Each pool is keyed by its type id and kept in type order, so musicTypeList and
                // repositories share the same index.
                repositories= resource.data!!.map { MusicDataPool(it.id)  }
                adapter = MusicViewPagerAdapter(
                        resource.data!!,
                        repositories,
                        this@MusicSelectActivity,
                        LocalMusicRepostory(contentResolver),
                        resources.getString(R.string.local_music)
                )
                viewPager.adapter=adapter
                // The tab labels come from the adapter's getPageTitle.
                tab.setupWithViewPager(viewPager)


            }
        }
    }

    /**
     * reset() returns the player to the idle state, which setDataSource() requires whatever state
     * it was left in. prepareAsync() prepares in the background and playback starts once the
     * source is ready.
     */
    private fun playMusic(music:Uri){
        mediaPlayer.reset()
        try {
            mediaPlayer.setDataSource(this, music)
            // Playback starts only once the asynchronous prepare finishes.
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // If a bad source fails, it is logged and the player is reset, so the next selection
            // starts from idle.
            Log.d(LOG_TAG, "play failed " + music, e)
            mediaPlayer.reset()
        }

    }


    override fun onPause() {
        super.onPause()
        // The preview stops when the screen leaves the foreground; reset keeps the player
        // reusable, unlike release.
        mediaPlayer.reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the player is lazy, touching it here creates it if no preview ever ran, and then
        // releases it.
        mediaPlayer.release()
    }
    /**
     * Downloads an online track to the path from Common.getMusicPath and only then returns it. On
     * error it only hides the overlay and logs, so the activity stays open.
     */
    private fun downloadAndFinish(music: Music) {
        val downloadPath = Common.getMusicPath(this, music.id, music.name.en)
        val task = DownloadTask(downloadPath, music.url, music.id.toString())
        showProgress(true)
        task.enqueue(object : FileDownloadListener {

            override fun onFinished() {
                showProgress(false)
                setMusicAndFinish(downloadPath, music)
            }

            override fun onError() {
                showProgress(false)
                Log.d(LOG_TAG, "download failed " + task + " path " + task.path)
            }

            override fun onProgress(percentage: Int) {
                setProgess(percentage)
            }
        })
    }

    /**
     * Shows the percentage as text, so 42 becomes "42%".
     */
    private fun setProgess(progress: Int) {
        progressText.text = progress.toString() + "%"
    }

    private fun showProgress(show: Boolean) {
        if (show) {
            findViewById<ConstraintLayout>(R.id.progress_layout).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.progress_layout).visibility = View.GONE
        }
    }

    /**
     * Wraps a downloaded online track as a MusicInfo. Its parsed name fills both of the first two
     * text fields, the downloaded file path goes last, and the other two fields are fixed
     * constants.
     */
    private fun setMusicAndFinish(path: String, music: Music) {



        setMusicAndFinish(
                MusicInfo(music.id ,
                music.name.parse(),
                music.name.parse(), music.duration,0,"Weltario",
                path
        ))
    }


    /**
     * Hands the chosen track back to the caller with RESULT_OK and closes this screen.
     */
    private fun setMusicAndFinish(musicInfo: MusicInfo) {

        setResult(Activity.RESULT_OK, Intent().putExtra("music", musicInfo))
        finish()
    }


    private val LOG_TAG = "MusicSelectActivity"

    /**
     * Builds one SimpleRecyclerView per page. Page 0 is local music, and page p>0 shows
     * musicTypeList[p-1] from repositories[p-1].
     */
    class MusicViewPagerAdapter( val musicTypeList:List<MusicType>,
        repositories: List<GeneralDataPool<Music>>,
        val onMusicSelecetedListener: OnMusicSelectListener ,
        val localMusicRepostory: LocalMusicRepostory,
        val localMusicName:String
        ) :PagerAdapter(){
        /**
         * At most one cell across all pages is marked as playing; it is null when nothing is
         * previewing.
         */
        var playingMusicCell :SimpleCell<*,*>?=null
        val repositories :List<GeneralDataPool<Music>> =repositories
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page's key object is its own view, because instantiateItem returns the recycler
            // view.
            return view == `object`
        }
        /**
         * Both maps hold only the pages that are currently instantiated, keyed by page position.
         */
        private val recyclerViewHelperMap = mutableMapOf<Int,RecyclerViewListHelper<*>>()
        private val recyclerViewMap = mutableMapOf<Int,SimpleRecyclerView>()

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            // The page's list helper is paused and both maps drop the page, so later change
            // notifications skip detached lists.
            recyclerViewHelperMap.get(position)?.pause()
            recyclerViewHelperMap.remove(position)
            recyclerViewMap.remove(position)
            container.removeView(view as View)
        }


        

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val recyclerView = SimpleRecyclerView(container.context)
            recyclerViewMap.put(position,recyclerView)
            if (position!=0){
                val observable = repositories[position-1].dataObservalbe
                // The container's context must be a LanguageSupportActivity, since its destroy
                // scope bounds the list subscription.
                recyclerViewHelperMap.put(position,object :RecyclerViewListHelper<Music>(recyclerView,observable,(container.context as LanguageSupportActivity).onDestroyScopeProvide){
                    override fun onGetMore() {
                        // Here position is the page index, so page 2 loads more from
                        // repositories[1].
                        repositories[position-1].getMore()
                    }

                    // This position parameter is the item index; it shadows the page index that
                    // onGetMore uses.
                    override fun getCellFromData(data: Music, position: Int): SimpleCell<*, *> {

                        val cell = OnlineMusicListCell(data,false,onMusicSelecetedListener)
                        cell.setOnCellClickListener(object:SimpleCell.OnCellClickListener<Music>{
                            override fun onCellClicked(item: Music) {
                                // Tapping the cell that is already playing toggles it off and
                                // tells the activity to stop playback.
                                if (cell==playingMusicCell){
                                    unselectMusic()
                                    cell.onMusicSelecetedListener.onOnlineMusicSelect(null)
                                }else{
                                    // The flag is set before unselectMusic, which clears only the
                                    // previous cell. This cell is then recorded and redrawn, and
                                    // the activity starts its preview.
                                    cell.isplaying = true
                                    unselectMusic()
                                    playingMusicCell=cell
                                    notifiyChange(cell)
                                    cell.onMusicSelecetedListener.onOnlineMusicSelect(item)
                                }

                            }
                        })

                        return cell
                    }

                })
            }else{
                val observable = localMusicRepostory.dataObservalbe
                recyclerViewHelperMap.put(position,object :RecyclerViewListHelper<MusicInfo>(recyclerView,observable,(container.context as LanguageSupportActivity).onDestroyScopeProvide){
                    override fun onGetMore() {
                        localMusicRepostory.getMore()
                    }

                    override fun getCellFromData(data: MusicInfo, position: Int): SimpleCell<*, *> {

                        // Local cells follow the same toggle logic as online cells, but a new
                        // selection is reported through onLocalMusicSelect.
                        val cell = LocalMusicListCell(data,false,onMusicSelecetedListener)
                        cell.setOnCellClickListener(object:SimpleCell.OnCellClickListener<MusicInfo>{
                            override fun onCellClicked(item: MusicInfo) {
                                if (cell==playingMusicCell){
                                    unselectMusic()
                                    cell.onMusicSelecetedListener.onOnlineMusicSelect(null)
                                }else{
                                    cell.isplaying = true
                                    unselectMusic()
                                    playingMusicCell=cell
                                    notifiyChange(cell)
                                    cell.onMusicSelecetedListener.onLocalMusicSelect(item)
                                }
                            }
                        })
                        return cell
                    }

                })
            }
            container.addView(recyclerView)
            // The returned view becomes the key object that isViewFromObject compares.
            return recyclerView
        }

        /**
         * Clears the playing flag on whichever cell type was marked, redraws it, and forgets it.
         */
        fun unselectMusic(){
            if (playingMusicCell is LocalMusicListCell){
                (playingMusicCell as LocalMusicListCell).isplaying = false
            }
            if (playingMusicCell is OnlineMusicListCell){
                (playingMusicCell as OnlineMusicListCell).isplaying = false
            }
            notifiyChange(playingMusicCell)
            playingMusicCell=null

        }
        /**
         * The cell may live on any page, so every live list is asked to refresh it.
         */
        fun notifiyChange(cell:SimpleCell<*,*>?){
            recyclerViewMap.values.forEach {
                it.notifyItemChange(cell)
            }
        }

        override fun getCount(): Int {
            // Adds one for the local page, so 3 music types give 4 pages.
            return musicTypeList.size+1
        }

        override fun getPageTitle(position: Int): CharSequence? {

            // Page 0 uses the supplied local label, and other pages use the parsed name of their
            // type.
            return if (position == 0) localMusicName else musicTypeList[position-1].name.parse()
        }
    }
}
