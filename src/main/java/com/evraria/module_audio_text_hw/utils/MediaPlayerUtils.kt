/*
 * Keeps one shared MediaPlayer. A new path releases the old player, then prepares and plays the
 * new one synchronously; the same path toggles pause and resume, and the callback gets the new
 * state, including false at completion.
 */
package com.evraria.module_audio_text_hw.utils

import android.media.MediaPlayer

object MediaPlayerUtils {

    private var player: MediaPlayer? = null
    private var playerPath: String? = null

    /** The same path again pauses or resumes; [playing] gets whether it plays. */
    fun audioPrepare(path: String, playing: (Boolean) -> Unit) {
        val current = player
        if (current != null && path == playerPath) {
            if (current.isPlaying) current.pause() else current.start()
            playing(current.isPlaying)
            return
        }
        onDestroy()
        playerPath = path
        player = MediaPlayer().apply {
            setDataSource(path)
            setOnCompletionListener { playing(false) }
            prepare()
            start()
        }
        playing(true)
    }

    fun onDestroy() {
        player?.release()
        player = null
        playerPath = null
    }
}
