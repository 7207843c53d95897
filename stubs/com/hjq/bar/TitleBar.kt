// Stand-in for com.hjq.bar: a back control and a title (app:title or setTitle).
package com.hjq.bar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class TitleBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var onTitleBarListener: OnTitleBarListener? = null
    private val titleView = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(TextView(context).apply {
            text = "返回"
            setPadding(32, 0, 32, 0)
            setOnClickListener { onTitleBarListener?.onLeftClick(this@TitleBar) }
        })
        addView(titleView)
        // This reads the raw attribute text, so an @string reference is not resolved, unlike the
        // library.
        titleView.text = attrs?.getAttributeValue("http://schemas.android.com/apk/res-auto", "title")
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }
}
