/*
 * The launcher screen: three category entries open HomeSecActivity with their own label as the
 * title extra, and two more open the format conversion and audio mixing screens.
 */
package com.evraria.module_main.activity

import android.content.Intent
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_audio_text_hw.activity.MainAudioFormatConversionActivity
import com.evraria.module_audio_text_hw.activity.MainTextAudioSynthesisActivity
import com.evraria.module_main.databinding.ActivityMainBinding

/** The launcher: one entry per screen. */
class MainActivity : BaseViewModelActivity<ActivityMainBinding, BaseViewModel>() {

    override fun createViewModel() = BaseViewModel()

    override fun createViewBinding() = ActivityMainBinding.inflate(layoutInflater)

    override fun initView() {
        for (entry in listOf(binding.tvCamera, binding.tvCreative, binding.tvMusic)) {
            // The title is the entry's visible text, so changing a label changes which category
            // the next screen shows.
            entry.setOnClickListener { startActivity(Intent(this, HomeSecActivity::class.java).putExtra("title", entry.text.toString())) }
        }
        binding.tvConversion.setOnClickListener { startActivity(Intent(this, MainAudioFormatConversionActivity::class.java)) }
        binding.tvSynthesis.setOnClickListener { startActivity(Intent(this, MainTextAudioSynthesisActivity::class.java)) }
    }
}
