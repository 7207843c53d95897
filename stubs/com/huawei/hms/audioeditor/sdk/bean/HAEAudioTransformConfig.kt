// Stand-in for the HMS Audio Editor SDK; 0 or less leaves a value to the encoder.
package com.huawei.hms.audioeditor.sdk.bean

class HAEAudioTransformConfig {
    var bitRate = 0L
    var channels = 0
    var sampleRate = 0
}
