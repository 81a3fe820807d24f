package com.weltario.weltario.itin.view

import androidx.recyclerview.widget.RecyclerView

class ItemAnimator : androidx.recyclerview.widget.RecyclerView.ItemAnimator() {
    override fun isRunning(): Boolean {
        TODO("not implemented")
    }

    /**
     * RecyclerView calls this for an item that is present both before and after a layout without
     * being changed.
     */
    override fun animatePersistence(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        TODO("not implemented")
    }

    override fun runPendingAnimations() {
        TODO("not implemented")
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        TODO("not implemented")
    }

    /**
     * postLayoutInfo is null when the item has no place after the layout.
     */
    override fun animateDisappearance(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo?
    ): Boolean {
        TODO("not implemented")
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        TODO("not implemented")
    }

    /**
     * preLayoutInfo is null when the item was not laid out before, such as a newly added one.
     */
    override fun animateAppearance(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo?,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        TODO("not implemented")
    }

    override fun endAnimations() {
        TODO("not implemented")
    }
}
