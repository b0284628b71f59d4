package com.norronor.app.ui.serve.distributor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.norronor.app.model.enums.DistributorTypeEnum

/**
 * The dealers of one kind, filtered by a search keyword. In its plainest form here: the dealer
 * list and its search (J-SERVE-19) belong to the Serve tab's work.
 */
class DistributorListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    fun search(keyword: String) {}

    companion object {
        @JvmStatic
        fun newInstance(type: DistributorTypeEnum) =
            DistributorListFragment().apply { arguments = Bundle().apply { putSerializable("type", type) } }
    }
}
