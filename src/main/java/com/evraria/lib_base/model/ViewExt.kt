/*
 * View helpers: a click listener that drops repeated clicks, and a RecyclerView adapter built from
 * lambdas instead of a subclass, where bindAdapter finds the binding's inflate method by
 * reflection and onBindView supplies the row filling.
 */
package com.evraria.lib_base.model

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** Ignores a click within [interval] ms of the last one passed on. */
fun View.setOnFastClickListener(interval: Long = 500, block: (View) -> Unit) {
    // Starting at -interval lets the first click through, as elapsedRealtime is never negative;
    // with 500, clicks at 0, 300 and 500 run, are dropped and run.
    var lastClick = -interval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= interval) {
            lastClick = now
            block(it)
        }
    }
}

class BindAdapter<T, VB : ViewBinding>(list: MutableList<T>, private val inflate: (LayoutInflater, ViewGroup) -> VB) :
    BaseRvAdapter<T, VB>(list) {

    private var onBind: (VB, T, Int, BindAdapter<T, VB>) -> Unit = { _, _, _, _ -> }

    fun onBindView(block: (VB, T, Int, BindAdapter<T, VB>) -> Unit) {
        onBind = block
    }

    override fun bindView(binding: VB, entity: T, position: Int) = onBind(binding, entity, position, this)

    override fun getViewBinding(viewType: Int, from: LayoutInflater, parent: ViewGroup) = inflate(from, parent)
}

inline fun <T, reified VB : ViewBinding> RecyclerView.bindAdapter(
    context: Context, list: MutableList<T>, block: BindAdapter<T, VB>.() -> Unit
): BindAdapter<T, VB> {
    // The generated binding's static three-argument inflate, called with a null receiver and
    // attachToParent false.
    val inflate = VB::class.java.methods.first { it.name == "inflate" && it.parameterCount == 3 }
    return BindAdapter<T, VB>(list) { inflater, parent -> inflate.invoke(null, inflater, parent, false) as VB }.apply(block)
}
