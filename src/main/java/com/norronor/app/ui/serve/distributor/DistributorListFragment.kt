/*
 * Shows one dealer type's list in a RecyclerView built in code. The fragment's type argument and a
 * keyword go to CarModel, and the list LiveData fills the adapter. A tap opens
 * SubscribeTimeListDialog, and the slot picked there is echoed back in a toast naming the tapped
 * dealer. onCreateView must run before onViewCreated, because the observer relies on the adapter
 * created there.
 */
package com.norronor.app.ui.serve.distributor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.norronor.app.api.responses.Distributor
import com.norronor.app.model.CarModel
import com.norronor.app.model.enums.DistributorTypeEnum
import com.norronor.app.ui.serve.distributor.dialog.time.SubscribeTimeListDialog
import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.adapter.recyclerview.BaseRecyclerAdapter
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener

/**
 * The dealers of one kind, filtered by a search keyword (all of them at first). A tap on a dealer
 * opens the subscription time picker; the picked time is shown.
 */
class DistributorListFragment : Fragment() {
    /**
     * Scoped to this fragment, so each dealer-type page has its own list.
     */
    private val carModel by lazy { ViewModelProviders.of(this, CarModel::class.java) }
    /**
     * Set in onCreateView; both the observer and the tap handler depend on it being set.
     */
    private lateinit var adapter: DistributorAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // fragment's field is named through this@.
            this@DistributorListFragment.adapter = DistributorAdapter(inflater.context)
            adapter = this@DistributorListFragment.adapter
            addOnItemTouchListener(object : SimpleRecyclerClickListener() {
                override fun onItemClick(view: View, position: Int) {
                    // The dealer is taken at tap time, so the toast names the dealer that was
                    // tapped.
                    val dealer = this@DistributorListFragment.adapter.getItem(position)
                    SubscribeTimeListDialog.show(requireActivity()).checkListener = { day, time ->
                        Toast.makeText(context, getString(R.string.serve_test_drive_time, dealer.name, day, time), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null list becomes an empty one. A failure keeps the rows already shown and only
        // toasts.
        carModel.distributorListLiveData.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                adapter.dataSource = it.data ?: emptyList()
                adapter.notifyDataSetChanged()
            } else {
                Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
            }
        }
        // An empty keyword loads every dealer of the type.
        search("")
    }

    fun search(keyword: String) {
        // requireArguments throws unless the fragment came from newInstance. The enum's constant
        // name is sent as the type.
        carModel.distributorList((requireArguments().getSerializable("type") as DistributorTypeEnum).name, keyword)
    }

    private class DistributorAdapter(context: Context) : BaseRecyclerAdapter<Distributor>(context) {
        override fun getLayoutId(viewType: Int) = R.layout.home_module_item

        override fun bind(itemView: View, item: Distributor, position: Int) {
            (itemView as TextView).text = "${item.name}\n${item.address ?: ""}"
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: DistributorTypeEnum) =
            DistributorListFragment().apply { arguments = Bundle().apply { putSerializable("type", type) } }
    }
}
