/*
 * Shows sticker packs as tabs over a ViewPager and hands a sticker file path to onStickerSelected.
 * A tap either reports a sticker already stored on the device at once, or starts a download and
 * unzip into that same path, forwarding progress to the adapter's cells and reporting the path
 * once it finishes. datalist has to be set before the view is created, because setupData reads it
 * only at that point.
 */
package com.weltario.weltario.video.Sticker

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
import com.weltario.weltario.video.DataClasses.StickerList
import com.weltario.weltario.video.TransparentDiaglogFragment
import com.weltario.weltario.video.Util.Common

class StickerChoosingFragment : TransparentDiaglogFragment(), StickerViewPagerAdapter.OnStickerClickListener {
    lateinit var viewPager: ViewPager
    lateinit var tab: TabLayout
    private lateinit var removeButton: View
    lateinit var adapter: StickerViewPagerAdapter
    var onStickerSelected: onStickerSelectedListener? = null
    var datalist: List<StickerList>? = null

    interface onStickerSelectedListener {
        fun onStickerSelected(path: String?)
    }

    /**
     * Holds the most recent tap, so a download started by an earlier tap that finishes later does
     * not pick that sticker.
     */
    private var currentDownloadingSticker: StickerList.Sticker? = null
    override fun onStickerClick(sticker: StickerList.Sticker) {
        val context = context!!
        // Stored stickers are found by English name and id; the same pair gives the download
        // target path below.
        if (Common.isStickerExist(context, sticker.name.en, sticker.id)) {
            notifyAndDismiss(Common.getStickerPath(context, sticker.name.en, sticker.id))
        } else {
            currentDownloadingSticker = sticker
            dowloadSticker(sticker)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.paste_choosing_fragment, container, false)
        tab = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.paste_view_page)
        removeButton = view.findViewById(R.id.imageView173)
        // Removing reports a null path instead of a sticker path, then closes the picker.
        removeButton.setOnClickListener(View.OnClickListener {
            if (onStickerSelected != null) onStickerSelected!!.onStickerSelected(null)
            dismiss()
        })
        setupData()
        return view
    }

    private fun setupData() {
        // With no data no adapter is attached and no tabs are built.
        if (datalist == null) return
        adapter = StickerViewPagerAdapter(datalist!!)
        adapter.onStickerClickListener = this
        viewPager.setAdapter(adapter)
        // TabLayout builds one tab per adapter page, titled from the adapter.
        tab.setupWithViewPager(viewPager)
    }

    private fun notifyAndDismiss(stickPath: String?) {
        if (onStickerSelected != null) onStickerSelected!!.onStickerSelected(stickPath)
        // A download may end after the host has saved its state.
        dismissAllowingStateLoss()
    }

    private fun dowloadSticker(sticker: StickerList.Sticker) {
        val context = context!!
        val path = Common.getStickerPath(context, sticker.name.en, sticker.id)
        val task = DownloadTask(path, sticker.url, sticker.id.toString())
        // The downloaded archive is unpacked at the path that isStickerExist checks later.
        task.needUnzip = true
        task.enqueue(object : FileDownloadListener {
            override fun onFinished() {
                // The cell is marked finished even when this sticker is no longer the one wanted.
                adapter.updateFinish(sticker.id)
                // only pick the sticker if it is still the one the user last tapped, in a picker
                // still shown
                if (currentDownloadingSticker == sticker && isAdded) {
                    notifyAndDismiss(path)
                }
            }

            override fun onError() {
                Log.e("faces", "Error ...")
            }

            override fun onProgress(percentage: Int) {
                // Progress is routed by sticker id, so only that sticker's cell changes.
                adapter.updateProgress(sticker.id, percentage)
            }
        })
    }
}
