/*
 * Base fragment that exposes an AutoDispose scope ending at ON_DESTROY; the scope is created
 * lazily on first use.
 */
package com.weltario.weltario.main.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

open class AutoDisposeFragment: Fragment() {

    val scopeProvider by lazy {
            AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }

}
