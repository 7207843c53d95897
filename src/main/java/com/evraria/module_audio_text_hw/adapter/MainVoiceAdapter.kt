/*
 * Lists Song rows with name, add date, size and duration, and lets the user tap a row to preview
 * it. A row tap asks MediaPlayerUtils to prepare that song's path and toggles selectPosition
 * between that row and -1. The prepare callback stores the Boolean it reports in mIsPlay and
 * redraws every row. On each bind, the selected row's album icon shows the play drawable while
 * mIsPlay is true, and every other row shows the stop drawable. The more icon forwards to the base
 * item click listener.
 */
package com.evraria.module_audio_text_hw.adapter

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.ViewGroup

import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.utils.ImageGlideUtils
import com.evraria.module_audio_text_hw.R
import com.evraria.module_audio_text_hw.databinding.AdapterMainVoiceBinding
import com.evraria.module_audio_text_hw.entity.Song
import com.evraria.module_audio_text_hw.utils.MediaPlayerUtils

import java.text.SimpleDateFormat
import java.util.Locale

class MainVoiceAdapter(context: Context) : BaseRvAdapter<Song, AdapterMainVoiceBinding>() {

    /**
     * Holds the adapter position of the tapped row, or -1 when no row is selected.
     */
    private var selectPosition = -1
    /**
     * This flag is shared by all rows, but only the row at selectPosition reads it when choosing
     * its icon.
     */
    var mIsPlay: Boolean = false
    override fun bindView(binding: AdapterMainVoiceBinding, entity: Song, position: Int) {
        binding.tvName.text = entity.name
        binding.tvTime.text =
            "${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(entity.addTime)} | ${
                formatSize(
                    entity.size
                )
            } | ${timeParse(entity.duration)}"
        binding.ivSetMore.setOnClickListener {
            mItemClickListener.itemClick(it, position, entity)
        }
        binding.root.setOnClickListener {
            // The callback may run after the selection below has changed, and it redraws all rows
            // with the new flag.
            MediaPlayerUtils.audioPrepare(entity.path) {
                mIsPlay = it
                notifyDataSetChanged()
            }
            // A second tap on the selected row clears the selection. For example, tapping row 2
            // twice gives 2 and then -1, while tapping row 3 after row 2 moves the selection to 3.
            // Prepare still runs on every tap.
            selectPosition = if (selectPosition == position) -1 else position
            // A full refresh is needed so the previously selected row rebinds to the stop icon.
            notifyDataSetChanged()
        }
        // Every bound row sets its icon, so a recycled view never keeps a play icon from another
        // position.
        if (selectPosition == position) {
            if (mIsPlay) {
                ImageGlideUtils.glideLoad(context,R.drawable.ic_audio_play,binding.ivAlbum)
            } else {
                ImageGlideUtils.glideLoad(context,R.drawable.ic_audio_stop,binding.ivAlbum)
            }
        }else{
            ImageGlideUtils.glideLoad(context,R.drawable.ic_audio_stop,binding.ivAlbum)
        }
    }

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterMainVoiceBinding {
        return AdapterMainVoiceBinding.inflate(from, parent, false)
    }

    private fun formatSize(targetSize: Long): String {
        return Formatter.formatFileSize(context, targetSize)
    }

    // Formats a duration in milliseconds as mm:ss
    private fun timeParse(duration: Long): String {
        var time = ""
        // For 0 ms both parts pad to two digits, giving "00:00".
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
