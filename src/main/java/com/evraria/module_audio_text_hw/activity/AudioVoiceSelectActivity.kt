/*
 * Lists device audio from VoiceModel and returns the tapped song to the caller. The list comes
 * from a background query and is observed into the adapter; a tap finishes with RESULT_OK, the
 * Song and SELECT_AUDIO_POSITION_KEY copied from the launching intent, true when absent.
 */
package com.evraria.module_audio_text_hw.activity

import android.content.Intent
import com.evraria.module_audio_text_hw.adapter.MainSelectAudioAdapter
import com.evraria.module_audio_text_hw.databinding.ActivityAudioVoiceSelectBinding
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_audio_text_hw.model.VoiceModel

class AudioVoiceSelectActivity : BaseViewModelActivity<ActivityAudioVoiceSelectBinding, VoiceModel>() {

    private val selectAdapter by lazy { MainSelectAudioAdapter(this, this) }

    override fun createViewModel() = VoiceModel()

    override fun createViewBinding() = ActivityAudioVoiceSelectBinding.inflate(layoutInflater)

    override fun initView() {
        binding.rvAudio.adapter = selectAdapter
        selectAdapter.setOnListClickListener { _, _, song ->
            val isOneAudio = intent.getBooleanExtra("SELECT_AUDIO_POSITION_KEY", true)
            setResult(RESULT_OK, Intent().putExtra("SELECT_AUDIO_KEY", song).putExtra("SELECT_AUDIO_POSITION_KEY", isOneAudio))
            finish()
        }
        model.songList.observe(this) { selectAdapter.refreshData(it) }
        model.getSong(this)
    }
}
