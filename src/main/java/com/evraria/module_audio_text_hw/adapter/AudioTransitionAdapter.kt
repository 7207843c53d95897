/*
 * Shows a fixed list of three audio format labels, highlighting the row at the base adapter's
 * selected position with the selected background and white text, and every other row with the
 * normal background and grey text. A tap records the tapped row as selected through the base
 * class, then passes the view, position and label to the shared item click listener.
 */
package com.evraria.module_audio_text_hw.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_audio_text_hw.R
import com.evraria.module_audio_text_hw.databinding.AdapterAudioTransitionBinding

class AudioTransitionAdapter(context: Context) :
    BaseRvAdapter<String, AdapterAudioTransitionBinding>(mutableListOf("mp3", "wav", "flac")) {

    override fun bindView(binding: AdapterAudioTransitionBinding, entity: String, position: Int) {
        binding.tvFormat.text = entity
        if (position == sSelectPosition) {
            binding.root.setBackgroundResource(R.drawable.bg_audio_transition_sel)
            binding.tvFormat.setTextColor(Color.WHITE)
        } else {
            binding.root.setBackgroundResource(R.drawable.bg_audio_transition_nor)
            binding.tvFormat.setTextColor(Color.parseColor("#777777"))
        }
        binding.root.setOnClickListener {
            // The selection is updated before the listener runs, and the position used is the one
            // captured when this row was bound.
            setSelectPosition(position)
            mItemClickListener.itemClick(it, position, entity)
        }
    }

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterAudioTransitionBinding {
        return AdapterAudioTransitionBinding.inflate(from, parent, false)
    }
}
