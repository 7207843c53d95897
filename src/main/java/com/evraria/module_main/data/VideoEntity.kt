/*
 * Data holders for video entries: a title, an image and an id or url.
 */
package com.evraria.module_main.data

/** vid and url end in "/<video id>/" */
data class VideoEntity(val title: String, val cover: String, val vid: String)

data class VideosPEntity(val title: String, val image_url: String, val url: String)
