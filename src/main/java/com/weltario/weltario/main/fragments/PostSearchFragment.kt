/*
 * Inflates the post search layout and keeps the WeltarioPicker found inside it; instances come
 * from newInstance, which takes no arguments and sets no state.
 */
package com.weltario.weltario.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.weltario.weltario.R
import com.weltario.weltario.views.WeltarioPicker

class PostSearchFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = PostSearchFragment()
    }

    /**
     * Assigned only in onCreateView, so reading it before the view exists throws for an
     * uninitialized lateinit.
     */
    private lateinit var weltarioPicker: WeltarioPicker

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_post_search, container, false)
        weltarioPicker = v.findViewById(R.id.weltario_picker)
        return v
    }
}
