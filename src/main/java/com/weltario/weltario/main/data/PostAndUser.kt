/*
 * Pairs one post with a list of users.
 */
package com.weltario.weltario.main.data

class PostAndUser{
    /**
     * Reading either field before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var posts: DataPost
    lateinit var user: List<DataUser>
}
