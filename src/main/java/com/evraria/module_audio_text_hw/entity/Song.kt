package com.evraria.module_audio_text_hw.entity

import java.io.Serializable

/** duration and addTime in ms */
data class Song(val name: String, val path: String, val size: Long, val duration: Long, val addTime: Long) : Serializable
