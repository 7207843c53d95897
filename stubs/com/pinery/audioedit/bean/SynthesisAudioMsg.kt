// Stand-in for com.pinery.audioedit: the mixing-finished message.
package com.pinery.audioedit.bean

class SynthesisAudioMsg(val type: String, val path: String)
