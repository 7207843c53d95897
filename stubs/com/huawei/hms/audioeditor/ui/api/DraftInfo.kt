// Stand-in for the HMS Audio Editor SDK; times in ms, size in bytes.
package com.huawei.hms.audioeditor.ui.api

class DraftInfo(val draftName: String, val draftSize: Long, val draftUpdateTime: Long, val draftDuration: Long)
