// Stand-in for com.hjq.bar.
package com.hjq.bar

interface OnTitleBarListener {
    fun onLeftClick(titleBar: TitleBar?)
}
