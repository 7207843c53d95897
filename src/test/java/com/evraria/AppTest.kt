/*
 * Robolectric tests that start each screen, click its views and check what it opens, returns,
 * toasts or writes. Fixtures outside the class include a fake MediaStore provider filled by
 * installSongs, a WAV writer, a row() helper that lays out a list, and waitFor, which polls the
 * main looper for work that finishes on other threads.
 */
package com.evraria

import android.Manifest.permission.*
import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore.Audio.Media
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.*
import com.evraria.lib_base.model.setOnFastClickListener
import com.evraria.module_audio_text_hw.activity.*
import com.evraria.module_audio_text_hw.adapter.*
import com.evraria.module_audio_text_hw.dialog.MainFormatConversionDialog
import com.evraria.module_audio_text_hw.entity.Song
import com.evraria.module_main.R
import com.evraria.module_main.activity.*
import com.evraria.module_video.activity.NewBiliVideoPlayerActivity
import com.huawei.hms.audioeditor.ui.api.DraftInfo
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import ws.schild.jave.MultimediaObject
import java.io.File
import java.nio.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * 8820 interleaved stereo samples at 44.1 kHz make 4410 frames, a tenth of a second; the
     * values climb by 100 from 0 to 19900 and repeat every 200.
     */
    private val wav = writeWav(File(app.cacheDir, "a.wav"), ShortArray(8820) { (it % 200 * 100).toShort() })
    private val song = Song("a.wav", wav.path, wav.length(), 100, 0)
    /**
     * Only its path is used, by the fake provider and the media shadow; the file is never written.
     */
    private val other = song.copy(name = "b.wav", path = app.cacheDir.path + "/b.wav")

    /**
     * setup() runs create, start, resume and visible, so initView has already run.
     */
    private fun <T : Activity> start(screen: Class<T>, intent: Intent = Intent()) = Robolectric.buildActivity(screen, intent).setup().get()

    init {
        // Each path the player opens needs registered MediaInfo, here 100 ms long with no
        // preparation delay.
        for (it in listOf(song, other)) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(100, 0))
    }

    @Test
    fun launcherEntriesOpenTheirScreens() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = start(MainActivity::class.java, launch)
        val home = HomeSecActivity::class.java
        for ((entry, screen) in with(activity.binding) { listOf(tvCamera to home, tvCreative to home, tvMusic to home,
            tvConversion to MainAudioFormatConversionActivity::class.java, tvSynthesis to MainTextAudioSynthesisActivity::class.java) }) {
            entry.performClick()
            // Each click starts one activity, taken in order, so every entry is checked against
            // its own intent.
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, opened.component!!.className)
            if (screen == home) assertEquals(entry.text, opened.getStringExtra("title"))
        }
        assertEquals("相机推荐创意摄影音乐谱曲", activity.binding.run { "${tvCamera.text}${tvCreative.text}${tvMusic.text}" })
    }

    private fun open(title: String) = start(HomeSecActivity::class.java, Intent().putExtra("title", title)).binding

    private fun asset(name: String) = app.assets.open(name).reader().readText()

    @Test
    fun eachCategoryShowsTenEntriesOfItsFileUnderItsHeader() {
        // Two categories share one asset file and differ only in header.
        for ((title, header, file) in listOf(Triple("相机推荐", "摄影技巧", "摄影技巧.json"),
            Triple("创意摄影", "创意摄影", "摄影技巧.json"), Triple("音乐谱曲", "音乐谱曲", "如何谱曲.json"))) {
            val binding = open(title)
            assertEquals(10, binding.homeSecAdapter.adapter!!.itemCount)
            assertEquals(header, (binding.homeTitle.getChildAt(1) as TextView).text)
            // Row 9 is the tenth and last; its name must be a title in the asset JSON.
            val name = binding.homeSecAdapter.row(9).findViewById<TextView>(R.id.tvName)!!.text
            assertTrue(asset(file).contains("{\"title\":\"$name\""))
        }
        assertNull(open("其他").homeSecAdapter.adapter)
    }

    @Test
    fun tappingAnEntryPlaysItsVideo() {
        val row = open("音乐谱曲").homeSecAdapter.row(0)
        row.performClick()
        val name = row.findViewById<TextView>(R.id.tvName)!!.text
        // Takes the id from the first url after the entry's name, between /video/ and the closing
        // slash.
        val id = Regex("\"$name\".*?/video/(\\w+)/\"").find(asset("如何谱曲.json"))!!.groupValues[1]
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(NewBiliVideoPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(id, intent.getStringExtra("VIDEO_PLAY_URL"))
        assertEquals(0, intent.getIntExtra("VIDEO_PLAY_NUMBER", -1))
        val player = start(NewBiliVideoPlayerActivity::class.java, intent.putExtra("VIDEO_PLAY_NUMBER", 1))
        // Part 1 from the intent becomes page=2.
        assertEquals("https://player.bilibili.com/player.html?bvid=$id&page=2", shadowOf(player.binding.webView).lastLoadedUrl)
    }

    @Test
    fun fastClickIgnoresASecondClickWithinHalfASecond() {
        var clicks = 0
        val view = View(app).apply { setOnFastClickListener { clicks++ } }
        // Both clicks come at the same clock time, so the second is dropped.
        view.performClick()
        view.performClick()
        // Idling the paused looper moves SystemClock on, so the third click is 500 ms later and
        // passes the >= check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        view.performClick()
        assertEquals(2, clicks)
    }

    private fun rows(adapter: RecyclerView.Adapter<*>) = RecyclerView(app).also {
        it.layoutManager = LinearLayoutManager(app)
        it.adapter = adapter
    }

    @Test
    fun listPlaysPausesAndOpensTheConversion() {
        installSongs(song)
        val activity = start(MainAudioFormatConversionActivity::class.java)
        val list = activity.binding.rvAudio
        // The list is filled from a worker thread, so wait for it.
        waitFor { list.adapter!!.itemCount == 1 }
        val row = list.row(0)
        assertEquals("a.wav", row.findViewById<TextView>(R.id.tvName)!!.text)
        row.performClick()
        val adapter = list.adapter as MainVoiceFormatAdapter
        assertTrue(adapter.mIsPlay)
        row.performClick()
        assertFalse(adapter.mIsPlay)
        row.findViewById<View>(R.id.ivSetMore)!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewAudioTransitionActivity::class.java.name, next.component!!.className)
        assertEquals(song, next.getSerializableExtra("SONG"))
        activity.binding.titleBar.getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
    }

    private fun convert(path: String, formatRow: Int): String {
        // A fresh screen per call; formatRow picks the output format before converting.
        val activity = start(NewAudioTransitionActivity::class.java, Intent().putExtra("SONG", song.copy(path = path)))
        activity.binding.rvFormat.row(formatRow).performClick()
        // Counting toasts tells a new result from an older one with the same text.
        val shown = ShadowToast.shownToastCount()
        activity.binding.tvTransition.performClick()
        waitFor { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun convertsToThePickedFormatOrReportsAFailure() {
        // Rows 0 and 2 are mp3 and flac; the extension and the container JAVE reads must both
        // match.
        for ((row, format) in listOf(0 to "mp3", 2 to "flac")) {
            val out = File(convert(wav.path, row).removePrefix("转换成功："))
            assertEquals(format, out.extension)
            assertEquals(format, MultimediaObject(out).info.format)
        }
        assertEquals("转换失败", convert(File(app.cacheDir, "x").apply { writeText("no audio") }.path, 1))
        var picked = ""
        // Position 2 is the third format, flac.
        MainFormatConversionDialog.showDialog(start(MainActivity::class.java)) { picked = it }.listView.performItemClick(null, 2, 2)
        assertEquals("flac", picked)
    }

    @Test
    fun mixesTwoPickedAudiosIntoTheMusicFolder() {
        val activity = start(MainTextAudioSynthesisActivity::class.java)
        val binding = activity.binding
        binding.tvAudioStart.performClick()
        assertEquals("请选择需要合成的音频文件", ShadowToast.getTextOfLatestToast())
        // With the media permissions granted, a slot tap goes straight to the picker.
        shadowOf(app).grantPermissions(READ_MEDIA_AUDIO, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_VISUAL_USER_SELECTED)
        // The first input has 4000 samples rising by 7, the second 6000 samples all at 20000.
        val one = ShortArray(4000) { (it * 7).toShort() }
        val two = ShortArray(6000) { 20000 }
        for ((slot, samples) in listOf(binding.rlAddOne to one, binding.rlTwoAdd to two)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            slot.performClick()
            // Each file is named by its sample count, which the slots must then show.
            val media = LocalMedia().apply { realPath = writeWav(File(app.cacheDir, "${samples.size}"), samples).path; fileName = "${samples.size}" }
            val picked = Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media))
            // Answers the picker that the slot tap launched, with the WAV as its single pick.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        }
        // Half volume for the first input; the expected mix below keeps the second at full.
        binding.sbAudio1.progress = 50
        binding.tvAudioStart.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "合并完成" }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, "4000", "6000"),
            listOf(binding.clAudioOne.visibility, binding.clAudioTwo.visibility, binding.tvName.text, binding.tvTwoName.text))
        val mixed = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles()!!.single().readBytes()
        // ISO-8859-1 maps each byte to one char, so this index is a byte offset; 8 more skip the
        // chunk's id and size.
        val start = String(mixed, Charsets.ISO_8859_1).indexOf("data") + 8
        val samples = ByteBuffer.wrap(mixed, start, mixed.size - start).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // The mix has the longer input's 6000 samples; past 4000 the first counts as 0, and at i =
        // 3999, 27993 × 0.5 + 20000 = 33996.5 clips to 32767.
        assertEquals(two.size, samples.remaining())
        // the weighted sum, clipped to 16 bits
        for (i in two.indices) assertEquals(((if (i < 4000) one[i] else 0) * 0.5f + two[i]).toInt().coerceAtMost(32767), samples[i].toInt())
    }

    @Test
    fun selectScreenReturnsTheTappedSongWithItsKey() {
        installSongs(song, other)
        // Passed as false to check that the screen echoes it instead of using its default of true.
        val activity = start(AudioVoiceSelectActivity::class.java, Intent().putExtra("SELECT_AUDIO_POSITION_KEY", false))
        waitFor { activity.binding.rvAudio.adapter!!.itemCount == 2 }
        activity.binding.rvAudio.row(1).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(other, result.getSerializableExtra("SELECT_AUDIO_KEY"))
        assertFalse(result.getBooleanExtra("SELECT_AUDIO_POSITION_KEY", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun voiceAdapterShowsThePlayIconOnTheTappedRowWhilePlaying() {
        val list = rows(MainVoiceAdapter(app).apply { refreshData(listOf(song, other)) })
        // One pixel from a row's icon; null when the icon is not a bitmap.
        fun icon(row: Int) = (list.row(row).findViewById<ImageView>(R.id.ivAlbum)!!.drawable as? BitmapDrawable)?.bitmap?.getPixel(24, 24)
        list.row(1).performClick()
        waitFor { icon(1) == 0xFF2EA043.toInt() && icon(0) == 0xFF6E6E6E.toInt() } // green play, grey stop
        list.row(1).performClick()
        waitFor { icon(1) == 0xFF6E6E6E.toInt() }
    }

    @Test
    fun draftAdapterHandsTheRowsDraftToItsCallbacks() {
        val clicks = mutableListOf<String>()
        val adapter = MainAudioDraftAdapter(app)
        // The row body and its more icon must reach different callbacks, both with the row's
        // draft.
        adapter.setAudioDraftClick(object : MainAudioDraftAdapter.AudioDraftClick {
            override fun itemClick(view: View, draftInfo: DraftInfo) { clicks += "item " + draftInfo.draftName }
            override fun audioDraftClick(view: View, draftInfo: DraftInfo) { clicks += "more " + draftInfo.draftName }
        })
        adapter.refreshData(listOf(DraftInfo("draft", 2048, 0, 1000)))
        val row = rows(adapter).row(0)
        row.performClick()
        row.findViewById<View>(R.id.ivSetMore)!!.performClick()
        assertEquals(listOf("item draft", "more draft"), clicks)
    }
}

/** MediaStore's audio table, holding [songs]; a concrete provider, so only query is written. */
class FakeMediaProvider : SearchRecentSuggestionsProvider() {
    /**
     * Builds the cursor in the caller's column order, looking up each Song field by column name;
     * DATE_ADDED goes back to seconds, undoing VoiceModel's × 1000.
     */
    override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(columns).apply {
            for (it in songs) addRow(columns!!.map { column ->
                mapOf(Media.DISPLAY_NAME to it.name, Media.DATA to it.path, Media.SIZE to it.size,
                    Media.DURATION to it.duration, Media.DATE_ADDED to it.addTime / 1000)[column]
            })
        }
    override fun onCreate() = true
}

/**
 * Top-level so the provider instance Robolectric creates reads what the test installed.
 */
private var songs = listOf<Song>()

private fun installSongs(vararg list: Song) {
    songs = list.toList()
    // Registered under the media authority, which MediaStore's audio URIs use, so the app's
    // queries reach this provider.
    Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
}

/** Writes 16-bit stereo 44.1 kHz samples as a WAV file. */
private fun writeWav(file: File, samples: ShortArray) = file.apply {
    // A 44-byte header: 12 for RIFF, 24 for the fmt chunk, 8 for the data chunk's id and size.
    val wav = ByteBuffer.allocate(44 + samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
    // The RIFF size is the file size less 8, that is 36 plus the data; fmt holds PCM (1), 2
    // channels, 44100 Hz, 176400 = 44100 × 2 × 2 bytes per second, 4-byte blocks and 16 bits.
    wav.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1)
        .putShort(2).putInt(44100).putInt(176400).putShort(4).putShort(16).put("data".toByteArray()).putInt(samples.size * 2)
    samples.forEach { wav.putShort(it) }
    writeBytes(wav.array())
}

/** Idles the main looper until [done] holds. */
private fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep lets worker threads advance; idle then runs what they posted to the main
        // thread, such as LiveData values and runOnUiThread blocks.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

private fun RecyclerView.row(position: Int): View {
    // Measure and layout make the list bind rows in a 1080 × 1920 area; a row outside it has no
    // holder and the !! throws.
    measure(0, 0)
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
