// Stand-in for the HMS Audio Editor SDK: JAVE (ffmpeg) reads and converts the audio.
package com.huawei.hms.audioeditor.sdk

import com.huawei.hms.audioeditor.sdk.bean.HAEAudioTransformConfig
import ws.schild.jave.Encoder
import ws.schild.jave.MultimediaObject
import ws.schild.jave.encode.AudioAttributes
import ws.schild.jave.encode.EncodingAttributes
import ws.schild.jave.info.MultimediaInfo
import ws.schild.jave.progress.EncoderProgressListener
import java.io.File
import kotlin.concurrent.thread

class HAEAudioExpansion private constructor() {

    class AudioFormat(val isValidAudio: Boolean, val sampleRate: Int, val bitRate: Long, val channels: Int)

    /** null when the file can't be read */
    fun getAudioFormat(path: String) = try {
        MultimediaObject(File(path)).info.audio.let { AudioFormat(it != null, it?.samplingRate ?: 0, it?.bitRate?.toLong() ?: 0, it?.channels ?: 0) }
    } catch (e: Exception) {
        null
    }

    /** to the format of outPath's extension, on a background thread */
    fun transformAudio(inPath: String, outPath: String, config: HAEAudioTransformConfig, callBack: OnTransformCallBack) = thread {
        val format = outPath.substringAfterLast('.')
        val audio = AudioAttributes().setCodec(mapOf("mp3" to "libmp3lame", "wav" to "pcm_s16le", "flac" to "flac")[format])
        if (config.bitRate > 0) audio.setBitRate(config.bitRate.toInt())
        if (config.channels > 0) audio.setChannels(config.channels)
        if (config.sampleRate > 0) audio.setSamplingRate(config.sampleRate)
        try {
            Encoder().encode(MultimediaObject(File(inPath)), File(outPath), EncodingAttributes().setOutputFormat(format).setAudioAttributes(audio),
                object : EncoderProgressListener {
                    override fun sourceInfo(info: MultimediaInfo?) {}
                    override fun progress(permil: Int) = callBack.onProgress(permil / 10)
                    override fun message(message: String?) {}
                })
            callBack.onSuccess(outPath)
        } catch (e: Exception) {
            File(outPath).delete()
            // Every failure reports code 1 here, unlike the SDK, which reports distinct error
            // codes.
            callBack.onFail(1)
        }
    }

    companion object {
        private val instance = HAEAudioExpansion()

        fun getInstance() = instance
    }
}
