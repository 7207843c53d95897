// Stand-in for the HMS Audio Editor SDK.
package com.huawei.hms.audioeditor.sdk

interface OnTransformCallBack {
    fun onProgress(progress: Int)
    fun onFail(errorCode: Int)
    fun onSuccess(outPutPath: String?)
    fun onCancel()
}
