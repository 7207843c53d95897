/*
 * A generic RecyclerView adapter: subclasses inflate one ViewBinding per row in getViewBinding and
 * fill it in bindView, and the holder only carries that binding. refreshData replaces the whole
 * list, and setSelectPosition stores one index for subclasses to read while binding; both redraw
 * every row.
 */
package com.evraria.lib_base.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseRvAdapter<T, VB : ViewBinding>(private var list: MutableList<T> = mutableListOf()) :
    RecyclerView.Adapter<BaseRvAdapter.BindingHolder<VB>>() {

    lateinit var context: Context
    lateinit var mItemClickListener: OnListClickListener<T>
    var sSelectPosition = 0

    abstract fun bindView(binding: VB, entity: T, position: Int)

    abstract fun getViewBinding(viewType: Int, from: LayoutInflater, parent: ViewGroup): VB

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder<VB> {
        // context is set only when the first row is created, so reading it before that throws.
        context = parent.context
        return BindingHolder(getViewBinding(viewType, LayoutInflater.from(context), parent))
    }

    override fun onBindViewHolder(holder: BindingHolder<VB>, position: Int) =
        bindView(holder.binding, list[position], position)

    override fun getItemCount() = list.size

    fun refreshData(data: List<T>) {
        // A copy, so later changes to the caller's list reach the adapter only through another
        // refresh.
        list = data.toMutableList()
        notifyDataSetChanged()
    }

    fun setOnListClickListener(listener: OnListClickListener<T>) {
        mItemClickListener = listener
    }

    fun setSelectPosition(position: Int) {
        sSelectPosition = position
        notifyDataSetChanged()
    }

    class BindingHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

    fun interface OnListClickListener<T> {
        fun itemClick(view: View, position: Int, data: T)
    }
}
