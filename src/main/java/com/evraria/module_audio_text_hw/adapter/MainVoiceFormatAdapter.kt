/*
 * Lists Song rows for format conversion with name, add date, size and duration, using its own
 * conversion row layout. A row tap hands the song path to MediaPlayerUtils.audioPrepare and sets
 * selectPosition to that row. The prepare callback stores the Boolean it reports in mIsPlay and
 * triggers a full redraw. Taps on the more icon go to the base class's item click listener with
 * the bound position and song.
 */
package com.evraria.module_audio_text_hw.adapter

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.ViewGroup

import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_audio_text_hw.databinding.AdapterVoiceFormatConversionBinding
import com.evraria.module_audio_text_hw.entity.Song
import com.evraria.module_audio_text_hw.utils.MediaPlayerUtils

import java.text.SimpleDateFormat
import java.util.Locale

class MainVoiceFormatAdapter(context: Context) :
    BaseRvAdapter<Song, AdapterVoiceFormatConversionBinding>() {

    /**
     * Holds the last tapped row's position, or -1 before any tap.
     */
    private var selectPosition = -1
    var mIsPlay: Boolean = false
    override fun bindView(binding: AdapterVoiceFormatConversionBinding, entity: Song, position: Int) {
        binding.tvName.text = entity.name
        binding.tvTime.text =
            "${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(entity.addTime)} | ${
                formatSize(
                    entity.size
                )
            } | ${timeParse(entity.duration)}"
        binding.ivSetMore.setOnClickListener {
            // The position is the one captured at bind time, not looked up when the tap happens.
            mItemClickListener.itemClick(it, position, entity)
        }
        binding.root.setOnClickListener {
            // Prepare runs on every row tap, including repeated taps on the same row.
            MediaPlayerUtils.audioPrepare(entity.path) {
                mIsPlay = it
                notifyDataSetChanged()
            }
            // Each tap sets the selection to the tapped row; unlike a toggle, a repeated tap keeps
            // it.
            selectPosition = position
            notifyDataSetChanged()
        }
    }

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterVoiceFormatConversionBinding {
        return AdapterVoiceFormatConversionBinding.inflate(from, parent, false)
    }

    private fun formatSize(targetSize: Long): String {
        return Formatter.formatFileSize(context, targetSize)
    }

    // Formats a duration in milliseconds as mm:ss
    private fun timeParse(duration: Long): String {
        var time = ""
        // Adding 500 ms before dividing carries a near-full minute. For example, 61,499 ms gives
        // minute 61,999 / 60000 = 1.
        val minute = (duration + 500) / 60000
        val millis = duration % 60000
        // Continuing that example, millis is 1,499 and rounds to 1 second, so the result is
        // "01:01". A value that rounds to 60 wraps to 0 through % 60.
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
