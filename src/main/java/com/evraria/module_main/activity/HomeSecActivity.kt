/*
 * Shows ten randomly chosen videos from one of two bundled JSON asset files, picked by the "title"
 * value, and opens a video player when an item is tapped. initView parses both asset lists up
 * front. It then attaches one of two lazy adapters to the single binding.homeSecAdapter view.
 * Because the adapters are lazy, only the one attached is ever created. Each item's click passes
 * an id cut from the item's URL to NewBiliVideoPlayerActivity.
 */
package com.evraria.module_main.activity

import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ResourceUtils
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.lib_base.model.bindAdapter
import com.evraria.lib_base.model.setOnFastClickListener
import com.evraria.lib_base.utils.ImageGlideUtils
import com.evraria.module_main.data.VideoEntity
import com.evraria.module_main.data.VideosPEntity
import com.evraria.module_main.databinding.ActivityHomeSecBinding
import com.evraria.module_main.databinding.ItemHomeSecNewBinding
import com.evraria.module_video.activity.NewBiliVideoPlayerActivity

class HomeSecActivity : BaseViewModelActivity<ActivityHomeSecBinding, BaseViewModel>() {

    override fun createViewModel(): BaseViewModel? {
        return BaseViewModel()
    }

    override fun createViewBinding() = ActivityHomeSecBinding.inflate(layoutInflater)

    override fun initView() {
        //视频list
        val arrayString = ResourceUtils.readAssets2String("摄影技巧.json")
        // Gson needs this List<VideoEntity> type token to build typed elements. For an empty asset
        // string fromJson returns null, which the !! below turns into an exception.
        val rType = GsonUtils.getListType(VideoEntity::class.java);
        val data: List<VideoEntity>? = GsonUtils.getGson().fromJson(arrayString, rType);

        //视频list new
        val arrayStringNew = ResourceUtils.readAssets2String("如何谱曲.json")
        val rTypeNew = GsonUtils.getListType(VideosPEntity::class.java);
        val dataNew: List<VideosPEntity>? = GsonUtils.getGson().fromJson(arrayStringNew, rTypeNew);

        // Only these three values change the screen. Any other title leaves the view without an
        // adapter and the header title unset.
        when (getString("title")) {
            "相机推荐" -> {
                binding.homeSecAdapter.adapter = homeSecAdapter
                // shuffled() returns a reordered copy and subList(0, 10) takes its first ten, so
                // the asset must hold at least ten entries or this throws.
                homeSecAdapter.refreshData(data!!.shuffled().subList(0, 10).toMutableList())
                binding.homeTitle.setTitle("摄影技巧")
            }
            "创意摄影" -> {
                // Shows the same photography data as the first branch; only the header title
                // differs.
                binding.homeSecAdapter.adapter = homeSecAdapter
                homeSecAdapter.refreshData(data!!.shuffled().subList(0, 10).toMutableList())
                binding.homeTitle.setTitle("创意摄影")
            }
            "音乐谱曲" -> {
                binding.homeSecAdapter.adapter = homeSecAdapterNew
                homeSecAdapterNew.refreshData(dataNew!!.shuffled().subList(0, 10).toMutableList())
                binding.homeTitle.setTitle("音乐谱曲")
            }
        }
    }

    /**
     * Created on first access in initView, after binding exists.
     */
    private val homeSecAdapter by lazy {
        binding.homeSecAdapter.bindAdapter<VideoEntity, ItemHomeSecNewBinding>(this@HomeSecActivity, arrayListOf()) {
            onBindView { binding, itemData, _, _ ->
                binding.tvName.text = itemData.title

                ImageGlideUtils.glideLoad(this@HomeSecActivity, itemData.cover, binding.sivImage)

                // the video id is the second-to-last path segment
                val split = itemData.vid.split("/")
                // Example: "a/b/BV1x/" splits into ["a","b","BV1x",""], giving "BV1x". A URL with
                // no "/" gives index -1 and throws.
                val bId = split[split.size - 2]

                // The player receives the extracted id under "VIDEO_PLAY_URL" and always a play
                // number of 0.
                binding.root.setOnFastClickListener {
                    startActivity(
                        Intent(this@HomeSecActivity,
                            NewBiliVideoPlayerActivity::class.java).putExtra("VIDEO_PLAY_URL",
                            bId).putExtra("VIDEO_PLAY_NUMBER", 0))
                }
            }
        }
    }

    private val homeSecAdapterNew by lazy {
        binding.homeSecAdapter.bindAdapter<VideosPEntity, ItemHomeSecNewBinding>(this@HomeSecActivity, arrayListOf()) {
            onBindView { binding, itemData, _, _ ->
                binding.tvName.text = itemData.title
                // Mirrors homeSecAdapter but reads VideosPEntity's image_url and url fields
                // instead of cover and vid.
                ImageGlideUtils.glideLoad(this@HomeSecActivity, itemData.image_url, binding.sivImage)
                // the video id is the second-to-last path segment
                val split = itemData.url.split("/")
                val bId = split[split.size - 2]

                binding.root.setOnFastClickListener {
                    startActivity(
                        Intent(this@HomeSecActivity,
                            NewBiliVideoPlayerActivity::class.java).putExtra("VIDEO_PLAY_URL",
                            bId).putExtra("VIDEO_PLAY_NUMBER", 0))
                }
            }
        }
    }


}
