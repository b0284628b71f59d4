/*
 * Shows the pinned DeviceParamInfo list by name and reports taps by position and long presses by
 * view holder to one listener. setData keeps the caller's list itself, so changes made to it, such
 * as a new order, appear after the next notify.
 */
package com.norronor.app.ui.serve.home.vehicle.param

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norronor.app.api.responses.DeviceParamInfo
import com.yummo.app.databinding.ParamDragItemBinding

/**
 * The pinned parameters, in their order; a tap is reported to the listener (to unpin it).
 */
class DragParamAddedAdapter : RecyclerView.Adapter<DragParamAddedAdapter.ViewHolder>() {
    private var data: MutableList<DeviceParamInfo> = mutableListOf()
    private var listener: OnItemClickListener? = null

    fun setData(data: MutableList<DeviceParamInfo>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ParamDragItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvName.text = data[position].name
        // adapterPosition is read when the tap happens, so the reported position stays right after
        // rows have moved; it can be RecyclerView.NO_POSITION while a change is pending.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
        // Returning false leaves the long press unconsumed.
        holder.itemView.setOnLongClickListener { listener?.onItemLongClick(holder); false }
    }

    class ViewHolder(val binding: ParamDragItemBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onItemLongClick(holder: ViewHolder)
    }
}
