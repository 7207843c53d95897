/*
 * Plays a Bilibili video in a WebView through the embedded player page, with the id taken from
 * VIDEO_PLAY_URL.
 */
package com.evraria.module_video.activity

import android.webkit.WebViewClient
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_video.databinding.ActivityNewBiliVideoPlayerBinding

/** Bilibili's embedded player; VIDEO_PLAY_NUMBER counts parts from 0. */
class NewBiliVideoPlayerActivity : BaseViewModelActivity<ActivityNewBiliVideoPlayerBinding, BaseViewModel>() {

    override fun createViewModel() = BaseViewModel()

    override fun createViewBinding() = ActivityNewBiliVideoPlayerBinding.inflate(layoutInflater)

    override fun initView() {
        // The player counts pages from 1, so part 1 from the intent loads page=2.
        val page = intent.getIntExtra("VIDEO_PLAY_NUMBER", 0) + 1
        binding.webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps page loads inside this WebView instead of handing them to a
        // browser.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl("https://player.bilibili.com/player.html?bvid=${getString("VIDEO_PLAY_URL")}&page=$page")
    }
}
