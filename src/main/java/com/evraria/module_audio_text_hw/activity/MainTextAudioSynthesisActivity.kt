/*
 * Mixes two user-chosen audio files into one. Each of the two slots requests media permission,
 * opens an audio picker, stores the file's real path and shows its name, date, size and duration.
 * The start button requires both paths and turns two seek bars into volume factors. It then shows
 * a loading dialog and calls VoiceModel.mixAudio. Completion arrives as an EventBus
 * SynthesisAudioMsg on the main thread, which hides the dialog and moves the mixed file into the
 * public Music folder. Registration in initView is paired with unregistration in onDestroy.
 */
package com.evraria.module_audio_text_hw.activity

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.text.format.Formatter
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_audio_text_hw.databinding.ActivityTextAudioSynthesisBinding
import com.evraria.module_audio_text_hw.model.VoiceModel
import com.evraria.module_permission.requestPermission
import com.luck.picture.lib.entity.LocalMedia
import com.picture.select.selectAudio
import com.pinery.audioedit.bean.SynthesisAudioMsg
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainTextAudioSynthesisActivity : BaseViewModelActivity<ActivityTextAudioSynthesisBinding, VoiceModel>() {

    /**
     * Assigned in initView, so startIntent must not run before initView has set it.
     */
    private lateinit var requestDataLauncher: ActivityResultLauncher<Intent>

    /**
     * An empty string means no file chosen yet. The start button rejects blank paths.
     */
    private var mOneAudioPath = ""
    private var mTwoAudioPath = ""

    override fun createViewBinding(): ActivityTextAudioSynthesisBinding {
        return ActivityTextAudioSynthesisBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): VoiceModel {
        return VoiceModel()
    }

    override fun initView() {
        // Must stay paired with the unregister in onDestroy so no later events reach a destroyed
        // activity.
        EventBus.getDefault().register(this)
        requestDataLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

        binding.rlAddOne.setOnClickListener {
            // The first slot requests four media permissions, while the second requests only
            // audio.
            requestPermission(arrayListOf(Manifest.permission.READ_MEDIA_AUDIO to "", Manifest.permission.READ_MEDIA_IMAGES to "",Manifest.permission.READ_MEDIA_VIDEO to "",Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED to "")) {
                selectAudio {
                    // Only the first item of the picker's result is used.
                    initOneAudio(it[0])
                }
            }
        }

        binding.rlTwoAdd.setOnClickListener {
            requestPermission(arrayListOf(Manifest.permission.READ_MEDIA_AUDIO to "")) {
                selectAudio {
                    initTwoAudio(it[0])
                }
            }
        }

        binding.tvAudioStart.setOnClickListener {
            if (mOneAudioPath.isBlank()) {
                toastShort("请选择需要合成的音频文件")
                return@setOnClickListener
            }
            if (mTwoAudioPath.isBlank()) {
                toastShort("请选择需要合成的音频文件")
                return@setOnClickListener
            }
            showLoadingDialog("合成中，预计耗时10s，请等待...")
            // Volume is the seek bar's position as a fraction of its max. For example, progress 30
            // of max 100 gives 0.3.
            val volume1 = binding.sbAudio1.progress * 1.0f / binding.sbAudio1.max
            val volume2 = binding.sbAudio2.progress * 1.0f / binding.sbAudio2.max
            // No result comes back here, and the dialog stays until the mix message arrives.
            model.mixAudio(mOneAudioPath, mTwoAudioPath, volume1, volume2)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveAudioMsg(msg: SynthesisAudioMsg) {
        // Messages of any other type are ignored, and in that case the loading dialog stays
        // visible.
        if (msg.type == "audio_action_mix_hide") {
            hideLoadingDialog()
            // The destination is the public Music directory with a millisecond timestamp and a
            // .wav name.
            val targetPath = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath}${File.separator}${System.currentTimeMillis()}.wav"
            LogUtils.d(msg.path, targetPath)
            // Moves the mixed file from the path given in the message to the destination, then
            // confirms with a toast.
            FileUtils.move(msg.path, targetPath)
            toastShort("合并完成")
        }
    }

    private fun startIntent(isOneAudio: Boolean) {
        requestPermission(arrayListOf(Manifest.permission.READ_MEDIA_AUDIO to "")) {
            Intent(this, AudioVoiceSelectActivity::class.java).apply {
                // The boolean extra tells the selector which slot, first or second, the choice is
                // for.
                putExtra("SELECT_AUDIO_POSITION_KEY", isOneAudio)
                requestDataLauncher.launch(this)
            }
        }
    }

    fun initOneAudio(song: LocalMedia) {
        binding.tvAddOneAudio.visibility = View.GONE
        binding.clAudioOne.visibility = View.VISIBLE
        // This stored path is what the start button checks and passes to mixAudio.
        mOneAudioPath = song.realPath
        binding.tvName.text = song.fileName
        // The date, readable size and mm:ss duration are joined with " | ".
        binding.tvTime.text = "${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(song.dateAddedTime)} | ${formatSize(song.size)} | ${timeParse(song.duration)}"
    }

    fun initTwoAudio(song: LocalMedia) {
        binding.tvAddTwoAudio.visibility = View.GONE
        binding.clAudioTwo.visibility = View.VISIBLE
        mTwoAudioPath = song.realPath
        binding.tvTwoName.text = song.fileName
        binding.tvTwoTime.text = "${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(song.dateAddedTime)} | ${formatSize(song.size)} | ${timeParse(song.duration)}"
    }

    /**
     * Formatter chooses the unit from the byte count, so the result is a short human-readable
     * size.
     */
    private fun formatSize(targetSize: Long): String = Formatter.formatFileSize(this, targetSize)
    private fun timeParse(duration: Long): String {
        var time = ""
        // The added 500 ms rounds to the nearest minute. For example, 59,600 ms gives 60,100 /
        // 60,000, which is 1 minute.
        val minute = (duration + 500) / 60000
        val seconds = (duration % 60000).toFloat() / 1000 // 毫秒变为秒
        // The leftover seconds are rounded, and the modulo folds 60 back to 0. For 59,600 ms, 59.6
        // rounds to 60, which becomes 0, giving "01:00". For 125,400 ms the result is "02:05".
        val second = Math.round(seconds) % 60
        if (minute < 10) time += "0"
        time += "$minute:"
        if (second < 10) time += "0"
        time += second
        return time
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
