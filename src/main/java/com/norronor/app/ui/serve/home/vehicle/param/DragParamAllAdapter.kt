/*
 * Shows every DeviceParamInfo by name, colouring the name by its top flag, and reports taps by
 * position and long presses by holder to one listener. Like the pinned list, it keeps the caller's
 * list rather than a copy, so pinning changes show after the next notify.
 */
package com.norronor.app.ui.serve.home.vehicle.param

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.norronor.app.api.responses.DeviceParamInfo
import com.yummo.app.databinding.ParamDragItemBinding

/**
 * All parameters, the pinned ones marked; a tap is reported to the listener (to pin it).
 */
class DragParamAllAdapter : RecyclerView.Adapter<DragParamAllAdapter.ViewHolder>() {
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
        val param = data[position]
        holder.binding.tvName.text = param.name
        // The colour is set on every bind in both branches, so a recycled row never keeps the
        // colour of the item it showed before.
        holder.binding.tvName.setTextColor(ContextCompat.getColor(holder.itemView.context,
            if (param.top) R.color.c_2778FB else R.color.c_61616B))
        // The position is read from the holder at tap time, not captured at bind, so it follows
        // moves and removals.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
        holder.itemView.setOnLongClickListener { listener?.onItemLongClick(holder); false }
    }

    class ViewHolder(val binding: ParamDragItemBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onItemLongClick(holder: ViewHolder)
    }
}
