/*
 * Reads device audio from MediaStore into songList and mixes two audio files into one WAV. Both
 * run on new threads: getSong posts its list to LiveData, while mixAudio decodes each input to
 * 44.1 kHz stereo WAV through the HMS editor, waiting on each, adds the 16-bit samples weighted by
 * their volumes and announces the written file through EventBus.
 */
package com.evraria.module_audio_text_hw.model

import android.content.Context
import android.provider.MediaStore.Audio.Media
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.Utils
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.module_audio_text_hw.entity.Song
import com.huawei.hms.audioeditor.sdk.HAEAudioExpansion
import com.huawei.hms.audioeditor.sdk.OnTransformCallBack
import com.huawei.hms.audioeditor.sdk.bean.HAEAudioTransformConfig
import com.pinery.audioedit.bean.SynthesisAudioMsg
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

class VoiceModel : BaseViewModel() {

    val songList = MutableLiveData<MutableList<Song>>()

    fun getSong(context: Context) = thread {
        val songs = mutableListOf<Song>()
        // The cursor is read by index, so this order must match the Song constructor's arguments.
        val columns = arrayOf(Media.DISPLAY_NAME, Media.DATA, Media.SIZE, Media.DURATION, Media.DATE_ADDED)
        context.contentResolver.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null)?.use {
            // DATE_ADDED is in seconds
            while (it.moveToNext()) songs.add(Song(it.getString(0), it.getString(1), it.getLong(2), it.getLong(3), it.getLong(4) * 1000))
        }
        // postValue, since this runs off the main thread.
        songList.postValue(songs)
    }

    /** weighted by the volumes (0..1), as long as the longer audio */
    fun mixAudio(path1: String, path2: String, volume1: Float, volume2: Float) {
        val dir = Utils.getApp().cacheDir
        thread {
            // Fixed cache names, so each call overwrites the previous decodes.
            val wav1 = decodeToWav(path1, File(dir, "one.wav"))
            val wav2 = decodeToWav(path2, File(dir, "two.wav"))
            // The longer one gives the header and the length.
            val mixed = ByteBuffer.wrap(maxOf(wav1, wav2, compareBy { it.limit() }).array().clone()).order(ByteOrder.LITTLE_ENDIAN)
            // Each buffer gets its own data offset, as the headers may differ in length.
            val start = dataStart(mixed)
            val start1 = dataStart(wav1)
            val start2 = dataStart(wav2)
            // One pass per 16-bit sample of the longer file; past the shorter one's end sampleAt
            // gives 0, so it is silent there.
            for (i in 0 until (mixed.limit() - start) / 2) {
                val sample = sampleAt(wav1, start1 + 2 * i) * volume1 + sampleAt(wav2, start2 + 2 * i) * volume2
                // Clipped to 16 bits: 30000 × 1 + 20000 × 0.5 = 40000 is written as 32767.
                mixed.putShort(start + 2 * i, sample.toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
            }
            val target = File(dir, "mix_${System.currentTimeMillis()}.wav")
            target.writeBytes(mixed.array())
            EventBus.getDefault().post(SynthesisAudioMsg("audio_action_mix_hide", target.path))
        }
    }

    private fun decodeToWav(path: String, target: File): ByteBuffer {
        val done = CountDownLatch(1)
        val config = HAEAudioTransformConfig().apply { sampleRate = 44100; channels = 2 }
        HAEAudioExpansion.getInstance().transformAudio(path, target.path, config, object : OnTransformCallBack {
            override fun onProgress(progress: Int) {}
            override fun onFail(errorCode: Int) = done.countDown()
            override fun onSuccess(outPutPath: String?) = done.countDown()
            override fun onCancel() = done.countDown()
        })
        // Blocks this worker thread until the transform reports success, failure or cancel.
        done.await()
        return ByteBuffer.wrap(target.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
    }

    /** where the samples of the "data" chunk start */
    private fun dataStart(wav: ByteBuffer): Int {
        // Chunks follow the 12-byte RIFF header, each an id, a 4-byte size and its body; with a
        // 16-byte fmt chunk this goes 12 to 12 + 8 + 16 = 36, finds data and returns 44.
        var chunk = 12
        while (String(wav.array(), chunk, 4) != "data") chunk += 8 + wav.getInt(chunk + 4)
        return chunk + 8
    }

    /**
     * index + 1 < limit keeps both bytes of the sample inside the buffer.
     */
    private fun sampleAt(wav: ByteBuffer, index: Int) = if (index + 1 < wav.limit()) wav.getShort(index).toInt() else 0
}
