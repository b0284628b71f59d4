/*
 * Hosts one tab of travel notes and currently inflates an empty FrameLayout.
 */
package com.norronor.app.ui.home.notes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.norronor.app.model.enums.NoteTypeEnum

/** A home tab's travel notes of one kind (the list itself is not in this build). */
class HomeNotesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    companion object {
        @JvmStatic
        fun newInstance(type: NoteTypeEnum): Fragment =
            HomeNotesFragment().apply { arguments = Bundle().apply { putSerializable("type", type) } }
    }
}
