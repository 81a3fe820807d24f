/*
 * Merges a post with five separate values, writing pinned, viewed, follow, comment and pin counts
 * into its stats, and returns the same post changed in place.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataPost

import io.reactivex.functions.Function6

class PostStatsCombiner : Function6<DataPost, Boolean, Boolean, Boolean, Int, Int, DataPost> {
    override fun apply(
            post: DataPost,
            hasPinned: Boolean,
            hasViewed: Boolean,
            hasFollowed: Boolean,
            commentCount: Int,
            pinCount: Int): DataPost {
        post.stats.has_pinned = hasPinned
        post.stats.has_viewed = hasViewed
        // The follow flag is set on the post's author stats, not on the post's own stats.
        post.user.stats.has_followed = hasFollowed
        post.stats.comments = commentCount
        post.stats.pins = pinCount
        return post
    }
}
