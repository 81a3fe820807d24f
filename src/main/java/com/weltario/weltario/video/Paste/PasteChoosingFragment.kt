/*
 * A dialog that lets the user pick a paster from tabbed pages and reports the local path of the
 * chosen one. If the clicked paster already exists on disk, its path is reported at once.
 * Otherwise a DownloadTask fetches and unzips it, sending progress and completion to the adapter.
 * When that download finishes, the path is reported only if that paster is still the latest one
 * clicked. The remove button clears the pending choice and reports null. datalist and selectedPath
 * must be set before the view is created, because setupData reads them only then.
 */
package com.weltario.weltario.video.Paste

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.weltario.weltario.R
import com.weltario.weltario.filedownloader.DownloadTask
import com.weltario.weltario.filedownloader.FileDownloadListener
import com.weltario.weltario.video.DataClasses.PastersList
import com.weltario.weltario.video.TransparentDiaglogFragment
import com.weltario.weltario.video.Util.Common

class PasteChoosingFragment : TransparentDiaglogFragment() ,PasteViewPagerAdapter.OnPasterClickListener{
    lateinit var tab: TabLayout
    lateinit var viewPager: ViewPager
    lateinit var adapter: PasteViewPagerAdapter
    private var removeButton: View? = null
    var datalist : List<PastersList>? = null
    var selectedPath: String? = null
    var onPasterSelected : OnPasterSelected?= null

    /**
     * This holds the latest paster whose click started a download. A finished download reports its
     * path only while it still matches, so a download that ends late does not replace a newer
     * choice.
     */
    private var currentDownloadingPaster:PastersList.Paster? = null



    override fun onPasterClicked(pasterForm: PastersList.Paster) {
        if (Common.isPasterExist(context!!, pasterForm.name.en, pasterForm.id)) {
            val path = Common.getPasterPath(context!!, pasterForm.name.en, pasterForm.id)
            // Clearing this field stops a download that is still running from later reporting over
            // the choice made here.
            currentDownloadingPaster = null
            notify(path)
        } else {
            currentDownloadingPaster = pasterForm
            dowloadPaster(pasterForm)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.paste_choosing_fragment, container, false)
        tab = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.paste_view_page)
        removeButton = view.findViewById(R.id.imageView173)
        removeButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                currentDownloadingPaster = null
                onPasterSelected?.onPasterSelected(null)
            }

        })
        setupData()
        return view
    }



    private fun setupData() {
        // With no data the pager stays empty and the lateinit adapter is never assigned, so
        // nothing may touch the adapter in that case.
        if (datalist == null) return
        adapter = PasteViewPagerAdapter(datalist!!, selectedPath)
        adapter.onPasterClickListener = this
        viewPager.adapter = adapter
        tab.setupWithViewPager(viewPager)

    }

    private fun notify(path: String) {
        onPasterSelected?.onPasterSelected(path)
    }

    private fun dowloadPaster(paster: PastersList.Paster) {
        val path = Common.getPasterPath(context!!, paster.name.en, paster.id)
        val downloadTask = DownloadTask(path, paster.url, paster.id.toString())
        downloadTask.needUnzip = true
        downloadTask.enqueue(object : FileDownloadListener {
            override fun onFinished() {
                adapter.updateFinish(paster.id)
                if (currentDownloadingPaster == paster)
                notify(path)
            }

            override fun onError() {
                Log.e("faces", "Error ..." )
            }

            override fun onProgress(percentage: Int) {
                adapter.updateProgress(paster.id, percentage)
            }
        })
    }

    interface OnPasterSelected {
        fun onPasterSelected(path: String?)
    }
}
