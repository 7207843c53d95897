/*
 * Lists Song entries as rows showing the name and a line of add date, readable size and mm:ss
 * duration. The more icon is hidden, so the row works only as a selection item. A tap on the
 * clRoot container sends the view, the bound position and the song to the base class's item click
 * listener.
 */
package com.evraria.module_audio_text_hw.adapter

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_audio_text_hw.databinding.AdapterMainVoiceBinding
import com.evraria.module_audio_text_hw.entity.Song

import java.text.SimpleDateFormat
import java.util.Locale

class MainSelectAudioAdapter(val activity:FragmentActivity, context: Context) :
    BaseRvAdapter<Song, AdapterMainVoiceBinding>() {

    override fun bindView(binding: AdapterMainVoiceBinding, entity: Song, position: Int) {
        binding.tvName.text = entity.name
        // Only the date is shown (year-month-day); the size and duration pass through the helpers
        // below.
        binding.tvTime.text =
            "${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(entity.addTime)} | ${
                formatSize(
                    entity.size
                )
            } | ${timeParse(entity.duration)}"
        // INVISIBLE keeps the icon's space in the layout, so text positions match the other lists
        // that share this row layout.
        binding.ivSetMore.visibility = View.INVISIBLE
        binding.clRoot.setOnClickListener {
            // The position passed here is the one captured when this row was last bound.
            mItemClickListener.itemClick(it,position,entity)
        }
    }

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ) : AdapterMainVoiceBinding{ return AdapterMainVoiceBinding.inflate(from, parent, false) }

    private fun formatSize(targetSize: Long): String {
        return Formatter.formatFileSize(context, targetSize)
    }

    // Formats a duration in milliseconds as mm:ss
    private fun timeParse(duration: Long): String {
        var time = ""
        // The minute adds 500 ms before dividing, and the seconds wrap with % 60. For example,
        // 599,700 ms gives minute 10 and seconds round(59.7) = 60 % 60 = 0, so the result is
        // "10:00". Minutes of 10 or more are not padded.
        val minute = (duration + 500) / 60000
        val millis = duration % 60000
        val second = Math.round(millis.toFloat() / 1000).toLong() % 60
        if (minute < 10) {
            time += "0"
        }
        time += "$minute:"
        if (second < 10) {
            time += "0"
        }
        time += second
        return time
    }
}
