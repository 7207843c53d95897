/*
 * Binds draft entries to list rows that show the draft name and a summary line of last-update
 * time, readable size and mm:ss duration. A tap on the whole row and a tap on the more icon go to
 * two separate callbacks of one AudioDraftClick listener. That listener must be registered through
 * setAudioDraftClick before any click, because the field is lateinit and reading it unset throws.
 */
package com.evraria.module_audio_text_hw.adapter

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.huawei.hms.audioeditor.ui.api.DraftInfo
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_audio_text_hw.databinding.AdapterMainVoiceBinding

import java.text.SimpleDateFormat
import java.util.Locale

class MainAudioDraftAdapter(context: Context, private val mIsMain: Boolean = false) :
    BaseRvAdapter<DraftInfo, AdapterMainVoiceBinding>() {

    private var selectPosition = -1
    private lateinit var mAudioDraftClick: AudioDraftClick
    override fun bindView(binding: AdapterMainVoiceBinding, entity: DraftInfo, position: Int) {
        binding.tvName.text = entity.draftName
        val size = formatSize(entity.draftSize)
        // The pattern gives year.month.day and 24-hour hour:minute, and a new formatter is built
        // for each bound row.
        val time = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA)
            .format(entity.draftUpdateTime)
        binding.tvTime.text = "$time | $size | ${timeParse(entity.draftDuration)}"
        binding.root.setOnClickListener {
            mAudioDraftClick.itemClick(it, entity)
        }
        binding.ivSetMore.setOnClickListener {
            mAudioDraftClick.audioDraftClick(it, entity)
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
        // The size in bytes becomes a unit-scaled string chosen by the platform, for example about
        // 1.5 MB for 1,500,000 bytes.
        return Formatter.formatFileSize(context, targetSize)
    }

    // Formats a duration in milliseconds as mm:ss
    private fun timeParse(duration: Long): String {
        var time = ""
        // Adding 500 ms carries a nearly full minute into the minute count. For example, 59,600 ms
        // gives (60,100 / 60000) = 1 minute, and the seconds round from 59.6 to 60, which % 60
        // turns into 0, so the result is "01:00". Minutes are never capped, so 3,600,000 ms gives
        // "60:00".
        val minute = (duration + 500) / 60000
        val millis = duration % 60000
        // Seconds are rounded, not truncated. For 125,400 ms, millis is 5,400 and rounds to 5, so
        // the result is "02:05".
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

    fun setAudioDraftClick(audioDraftClick: AudioDraftClick) {
        mAudioDraftClick = audioDraftClick
    }


    /**
     * Both callbacks receive the clicked view and the draft bound to that row: itemClick for the
     * row itself, audioDraftClick for the more icon.
     */
    interface AudioDraftClick {
        fun itemClick(view: View, draftInfo: DraftInfo)
        fun audioDraftClick(view: View, draftInfo: DraftInfo)
    }
}
