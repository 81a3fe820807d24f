/*
 * Contract for repositories that can reload their data, to be called on the main thread.
 */
package com.weltario.weltario.repositories

import androidx.annotation.MainThread

interface ReloadableRepository {
    @MainThread
    fun reload()
}
