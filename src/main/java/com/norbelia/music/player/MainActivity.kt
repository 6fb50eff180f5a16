/*
 * Runs the main music screen: a tabbed ViewPager2 of pages, a mini player bar, and dialogs for the
 * full player, the queue and a sleep timer, all driving playback through the PlaybackController
 * taken from MusicPlayer. In onCreate the theme is applied before inflation, and initViewPager
 * creates the MusicPlayer and the pager adapter before the views are bound. restorePlaybackState
 * obtains the controller, handles a view intent and then restores the last played song paused at
 * its saved position; every play-mode change saves that song and position again. onResume reloads
 * the library into MainViewModel. The sleep timer's timer, flag and LiveData live in the companion
 * object, so they are shared across activity instances.
 */
package com.norbelia.music.player

import adapters.PlayerPagerAdapter
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.AppState
import app.Settings2
import com.norbelia.music.player.activities.PlayerDialog
import com.norbelia.music.player.activities.QueueDialog
import com.norbelia.music.player.dialogs.SleepTimerDialog
import com.norbelia.music.player.dialogs.SleepTimerDisplayDialog
import com.norbelia.music.player.model.SongItem
import com.norbelia.music.player.player.MusicPlayer
import com.norbelia.music.player.viewmodel.MainViewModel
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.DialogUtils
import com.norbelia.total.utils.StatusBarUtils
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import helpers.MusicRepository
import helpers.ThemeHelper
import interfaces.MusicListener
import interfaces.PlayerCallback
import interfaces.SleepTimerController
import lyrics.LyricUtils
import playback.PlaybackController
import playback.PlaybackListener
import java.util.Locale

class MainActivity : AGBaseActivity(),
    PlayerCallback, PlaybackListener,
    View.OnClickListener, SleepTimerController, MusicListener {

    // 视图
    private var playerLayout: RelativeLayout? = null
    /**
     * Filled by Glide in showMusicInfo, and only when coverEnabled is true.
     */
    private var coverImage: ImageView? = null
    private var titleText: TextView? = null
    private var artistText: TextView? = null
    private var playPauseButton: ImageButton? = null
    /**
     * Set only through updateProgress.
     */
    private var progressBar: LinearProgressIndicator? = null

    // 对话框
    private var playerDialog: PlayerDialog? = null
    /**
     * Replaced each time a queue dialog opens and kept so that onDestroy can dismiss the latest
     * one.
     */
    private var queueDialog: QueueDialog? = null

    /**
     * Created in initViewPager and released in onDestroy; it supplies musicController.
     */
    private var musicPlayer: MusicPlayer? = null
    /**
     * Holds at most one player for a file outside the library; each new such file releases the
     * previous player first.
     */
    private var viewPlayer: MediaPlayer? = null
    /**
     * Null until restorePlaybackState runs. Methods that use it with !! (onClick, showQueueDialog,
     * setPlaylist, the sleep timer's onFinish) need it to be set by then.
     */
    private var musicController: PlaybackController? = null

    // 是否显示封面
    private var coverEnabled = false

    // ViewModel
    private var viewModel: MainViewModel? = null

    /**
     * Acts only on ACTION_VIEW intents that carry a URI. It reads the activity's current intent,
     * so onNewIntent must call setIntent first. A file found in the library is played through the
     * controller only if the controller exists; otherwise nothing plays.
     */
    private fun handleViewIntent() {
        if (Intent.ACTION_VIEW == intent.action) {
            val audioFileUri = intent.data

            audioFileUri?.let {
                AGLogger.i("MainActivity", "audioFileUri$audioFileUri")
                val newMusic = MusicRepository.getMusicFromUri(this, it)
                AGLogger.i("MainActivity", "newMusic$newMusic")

                // The file is not in the media library, so it plays outside musicController and
                // the queue, in viewPlayer until the next such file or onDestroy. A failure is
                // printed and its player released.
                if (newMusic == null) {
                    // 不在媒体库中的文件，直接用 MediaPlayer 播放
                    viewPlayer?.release()
                    val mediaPlayer = MediaPlayer()
                    viewPlayer = mediaPlayer
                    try {
                        mediaPlayer.setDataSource(this, it)
                        // prepare is the blocking variant, so start runs only once the data source
                        // is ready.
                        mediaPlayer.prepare()
                        mediaPlayer.start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mediaPlayer.release()
                        viewPlayer = null
                    }
                } else {
                    if (musicController != null) {
                        // The post runs after the current message. When this is reached from
                        // restorePlaybackState, it runs after that method has restored and paused
                        // the last song, so the opened file replaces the restored one.
                        Handler().post { musicController!!.playMusic(newMusic) }
                    }
                }
            }
        }
    }

    /**
     * 异步重新加载音乐
     */
    fun reloadMusicAsync() {
        // The no-argument Handler is bound to the calling thread's looper, so the load, folder
        // building and filtering run later on that same thread, not in the background.
        val handler = Handler()
        handler.post {
            val musicList = MusicRepository.loadMusic(this@MainActivity)
            // viewModel is set in onCreate, which always comes before onResume, the usual caller.
            viewModel!!.buildFolders(musicList)
            viewModel!!.filterSongs(musicList)
        }
    }

    /**
     * 处理显示播放器的意图
     *
     * @param intent Intent对象，可能包含显示播放器的指令
     */
    private fun handleShowPlayerIntent(intent: Intent?) {
        // Only an exact match on this action string opens the player. The 500 ms delay gives the
        // controller time to appear, and if it is still null the dialog is skipped.
        if (intent != null && "com.example.music.playerlite.SHOW_PLAYER_DIALOG" == intent.action) {
            // 延迟执行，确保Activity已经完全加载
            Handler().postDelayed({
                if (musicController != null) {
                    showPlayerDialog()
                }
            }, 500)
        }
    }

    /**
     * 更新迷你播放器
     */
    private fun updateMiniPlayer() {
        // When nothing is playing, the mini player's visibility is left as it is, so this never
        // hides it.
        if (musicController != null && musicController!!.isPlaying()) {
            playerLayout!!.visibility = View.VISIBLE
            showMusicInfo(musicController!!.getCurrentMusic())
        }
    }

    /**
     * 显示播放器对话框
     */
    private fun showPlayerDialog() {
        // 隐藏悬浮歌词
        sendBroadcast(Intent("com.example.music.playerlite.HIDE_FLOATING_LYRIC"))
        
        // Each call builds a new dialog and overwrites the reference. The floating lyric is hidden
        // while this dialog is up and shown again on dismiss.
        playerDialog = PlayerDialog(this, musicController, this)
        
        // 设置对话框消失监听器，显示悬浮歌词
        playerDialog!!.setOnDismissListener {
            sendBroadcast(Intent("com.example.music.playerlite.SHOW_FLOATING_LYRIC"))
        }
        
        playerDialog!!.show()
    }

    /**
     * 显示队列对话框
     */
    private fun showQueueDialog() {
        // playerDialog must already exist, because both the dismiss below and the dismiss listener
        // use it with !!. Closing the queue shows the same player dialog again, unless the
        // activity has been destroyed.
        val playlist = musicController!!.getQueue()
        queueDialog = QueueDialog(this, playlist)
        queueDialog!!.setOnDismissListener {
            if (!isDestroyed) {
                playerDialog!!.show()
            }
        }

        // 直接关闭播放器对话框并显示队列对话框
        playerDialog!!.dismiss()
        queueDialog!!.show()
    }

    /**
     * 仅显示队列对话框（不带返回功能）
     */
    private fun showQueueOnly() {
        // Opened from the mini player's queue button; it has no dismiss listener, so closing it
        // returns to the main screen.
        val playlist = musicController!!.getQueue()
        queueDialog = QueueDialog(this, playlist)
        queueDialog!!.show()
    }

    
    /**
     * 显示睡眠定时器对话框
     */
    private fun showSleepTimerDialog() {
        // The running flag is shared in the companion object, so a timer started by another
        // instance also leads to the status dialog.
        if (sleepTimerRunning) {
            // 如果定时器已经在运行，直接显示定时器状态
            showSleepTimerDisplay()
        } else {
            // 如果定时器尚未启动，显示设置对话框
            val dialog = SleepTimerDialog(this, this)
            dialog.setOnDismissListener {
                if (!isDestroyed) {
                    playerDialog!!.show()
                }
            }

            // 直接关闭播放器对话框并显示睡眠定时器对话框
            playerDialog!!.dismiss()
            dialog.show()
        }
    }

    /**
     * 显示睡眠定时器状态对话框
     */
    private fun showSleepTimerDisplay() {
        // Like the setup dialog, it replaces the player dialog and shows it again on dismiss.
        val dialog = SleepTimerDisplayDialog(this, this)
        dialog.setOnDismissListener {
            if (!isDestroyed) {
                playerDialog!!.show()
            }
        }

        // 直接关闭播放器对话框并显示定时器状态对话框
        playerDialog!!.dismiss()
        dialog.show()
    }

    /**
     * 创建一个新的睡眠定时器（已在运行时不做处理）
     *
     * @param minutes 定时器时间（分钟）
     */
    override fun startSleepTimer(minutes: Int) {
        // A call while a timer runs is ignored; cancelSleepTimer must come first. With 30 minutes,
        // 30 * 60L * 1000 = 1,800,000 ms, and the 60L keeps the product a Long. Each one-second
        // tick creates the shared LiveData if it is missing and publishes the remaining
        // milliseconds. onFinish clears the flag and pauses playback.
        if (!sleepTimerRunning) {
            // 设置定时器持续时间
            val durationMs = minutes * 60L * 1000

            // 创建新的定时器
            sleepTimerRunning = true
            // Stored in the companion object, yet the callbacks use this activity's
            // musicController.
            sleepTimer = object : CountDownTimer(durationMs, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // 获取或创建定时器状态
                    if (getSharedSleepTimerState() == null) {
                        setSleepTimerState(MutableLiveData())
                    }

                    // 更新定时器状态
                    getSharedSleepTimerState()!!.value = millisUntilFinished
                }

                override fun onFinish() {
                    // 停止播放
                    setSleepTimerRunning(false)
                    musicController!!.pause()
                }
            }

            sleepTimer!!.start()
        }
    }

    /**
     * The setup dialog opens only after the positive button of the DialogUtils dialog.
     */
    override fun openSleepTimer() {
        DialogUtils.show(this, onPositiveCallback = { showSleepTimerDialog() })
    }

    /**
     * 取消睡眠定时器
     */
    override fun cancelSleepTimer() {
        // The flag is cleared before the cancel, and the LiveData keeps the last remaining time it
        // received.
        if (sleepTimerRunning && sleepTimer != null) {
            // 取消定时器
            setSleepTimerRunning(false)
            sleepTimer!!.cancel()
        }
    }

    /**
     * 获取睡眠定时器状态
     *
     * @return 睡眠定时器状态
     */
    override fun getSleepTimerState(): MutableLiveData<Long>? {
        // Stays null until the first tick of the first timer.
        return sleepTimerState
    }

    /**
     * 恢复播放状态
     */
    override fun restorePlaybackState() {
        // The order matters: the controller must be set before handleViewIntent and the restore
        // use it. The restore runs playMusic, then seekTo, then pause, so the last song comes back
        // paused at its saved position.
        musicController = musicPlayer!!.getController()
        handleViewIntent()

        // 恢复歌曲
        val lastState = Settings2.getLastPlayed(this)
        if (lastState != null) {
            val songs = viewModel!!.getSongs().value
            if (songs != null) {
                // lastState.first is matched against song ids in the view model's current list. If
                // the list is not loaded yet or the song is gone, nothing is restored.
                val song = songs.firstOrNull { it.id == lastState.first }
                if (song != null) {
                    // 设置歌曲
                    if (musicController != null) {
                        musicController!!.playMusic(song)
                    }

                    // 设置播放进度
                    if (musicController != null) {
                        musicController!!.seekTo(lastState.second.toInt())
                    }

                    // 暂停，等待用户播放
                    if (musicController != null) {
                        musicController!!.pause()
                    }
                }
            }
        }

        // 更新迷你播放器
        updateMiniPlayer()
    }

    /**
     * 隐藏播放器布局
     */
    override fun hidePlayer() {
        playerLayout!!.visibility = View.GONE
    }

    /**
     * 播放音乐
     *
     * @param newList 音乐列表
     */
    override fun setPlaylist(newList: List<SongItem>) {
        // An empty list is ignored and the current queue is kept.
        if (newList.size == 0) {
            return
        }
        
        musicController!!.setQueue(newList)
        updateMiniPlayer()
    }

    /**
     * 更新播放按钮图标，并保存播放状态
     *
     * @param newMode 新的状态
     */
    override fun onPlayModeChanged(newMode: Int) {
        // Playing and resumed get the pause icon and every other mode gets the play icon. Every
        // mode change also saves the current song and position.
        if (newMode == PlaybackController.PLAYING || newMode == PlaybackController.RESUMED) {
            playPauseButton!!.setImageResource(R.drawable.ic_pause)
        } else {
            playPauseButton!!.setImageResource(R.drawable.ic_play)
        }

        // 保存播放状态
        if (musicController != null && musicController!!.getCurrentMusic() != null) {
            // Saved on every mode change, so the restore in restorePlaybackState resumes from the
            // latest pause, play or other transition.
            Settings2.saveLastPlayed(
                this,
                musicController!!.getCurrentMusic().id,
                musicController!!.getCurrentPosition()
            )
        }
    }

    /**
     * 队列按钮点击回调
     */
    override fun showQueue() {
        showQueueDialog()
    }

    /**
     * 显示音乐信息
     *
     * @param music 音乐对象
     */
    override fun showMusicInfo(music: SongItem) {
        // The secondary line is "artist • album"; for artist "A" and album "B" it reads "A • B".
        // The LRC lookup only logs its result.
        titleText!!.text = music.title
        artistText!!.text = String.format(
            Locale.getDefault(), "%s • %s",
            music.artist, music.album
        )
        playerLayout!!.visibility = View.VISIBLE

        // 查找LRC文件
        val lrcFile = LyricUtils.findLrcFile(music.path)
        if (lrcFile != null) {
            AGLogger.i("MainActivity", "LRC file found: " + lrcFile.path)
        } else {
            AGLogger.i("MainActivity", "No LRC file found for: " + music.path)
        }
        // coverEnabled is read once in onCreate, so a changed setting shows only after the
        // activity is recreated.
        if(coverEnabled)Glide.with(applicationContext).load(music.albumArt).centerCrop().into(coverImage!!)

        if (musicController != null && musicController!!.isPlaying()) {
            playPauseButton!!.setImageResource(R.drawable.ic_pause)
        } else {
            playPauseButton!!.setImageResource(R.drawable.ic_play)
        }
    }

    /**
     * While something is playing, new songs are appended so the current track goes on; otherwise
     * they replace the queue. An empty list changes nothing.
     */
    override fun onMusicAdded(newList: List<SongItem>) {
        if (newList.size > 0) {
            if (musicController != null && musicController!!.isPlaying()) {
                musicController!!.addToQueue(newList)
            } else {
                // 没有在播放时替换播放列表
                if (musicController != null) {
                    musicController!!.setQueue(newList)
                }
            }

            // 更新迷你播放器
            updateMiniPlayer()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also handed to the pager adapter with this activity as context.
        pagerAdapter!!.handleActivityResult(this, requestCode, resultCode)
    }

    /**
     * Dispatches on the view id. The mini player card itself opens the full player dialog.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.miniPlayerPlayPause) {
            musicController!!.playPause()
        } else if (id == R.id.queueButton) {
            showQueueOnly()
        } else if (id == R.id.miniPlayerLayout) {
            // 仅使用PlayerDialog打开播放器
            showPlayerDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 应用主题
        val themeResId = ThemeHelper.getTheme(
            Settings2.getThemeSetting(this)
        )
        // The theme must be set before setContentView so that the inflated views use it.
        setTheme(themeResId)
        AppCompatDelegate.setDefaultNightMode(Settings2.getNightMode(this))

        setContentView(R.layout.activity_main)
        // AppState keeps a reference to this instance until onDestroy.
        AppState.mainActivity = this
        StatusBarUtils.setStatusBar(this, true, R.color.status_bar)

        // 初始化ViewModel
        viewModel = ViewModelProvider(this).get(
            MainViewModel::class.java
        )

        // 初始化ViewPager
        initViewPager()

        // 初始化默认值
        coverEnabled = Settings2.isCoverEnabled(this)


        // 初始化视图
        val playerLayout = findViewById<MaterialCardView>(R.id.miniPlayerLayout)
        coverImage = findViewById(R.id.miniPlayerCover)
        progressBar = findViewById(R.id.progressBar)
        // This field is the view with id player_layou2, whose visibility the mini player methods
        // change. The miniPlayerLayout card above only receives the click listener.
        this.playerLayout = findViewById(R.id.player_layou2)
        titleText = findViewById(R.id.miniPlayerTitle)
        artistText = findViewById(R.id.miniPlayerArtist)
        playPauseButton = findViewById(R.id.miniPlayerPlayPause)
        val queueButton = findViewById<ImageButton>(R.id.queueButton)

        // 设置监听器
        playPauseButton!!.setOnClickListener(this)
        playerLayout.setOnClickListener(this)
        queueButton.setOnClickListener(this)

        // 处理启动播放器的意图
        handleShowPlayerIntent(intent)
    }

    /**
     * TabLayout选择监听器
     */
    private class TabSelectionListener() :
        TabLayout.OnTabSelectedListener {
        /**
         * Only the selected tab shows an icon, taken from AppState.tabIcons by position, so that
         * list needs an entry for each tab.
         */
        override fun onTabSelected(tab: TabLayout.Tab) {
            // 设置选中页面的图标
            val position = tab.position
            tab.setIcon(AppState.tabIcons[position])
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // 清除未选中页面的图标
            tab.icon = null
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    /**
     * musicPlayer and the loose viewPlayer are both released. AppState is cleared only if it still
     * points to this instance (checked by identity), so a newer instance's reference stays. Any
     * open player or queue dialog is dismissed.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 释放MusicPlayer资源
        if (musicPlayer != null) {
            musicPlayer!!.release()
        }
        viewPlayer?.release()
        if (AppState.mainActivity === this) {
            AppState.mainActivity = null
        }

        // 关闭对话框
        if (playerDialog != null) {
            playerDialog!!.dismiss()
        }

        if (queueDialog != null) {
            queueDialog!!.dismiss()
        }
    }

    /**
     * 处理新Intent
     */
    override fun onNewIntent(intent: Intent) {
        // setIntent must come before handleViewIntent, which reads the intent property rather than
        // the parameter.
        super.onNewIntent(intent)
        
        // 更新当前Intent
        setIntent(intent)
        
        // 处理新的Intent
        handleViewIntent()
        handleShowPlayerIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The library is reloaded on every resume, so changes made while the activity was away
        // show up.
        reloadMusicAsync()
    }

    override fun updateProgress(progress: Int) {
        progressBar!!.setProgress(progress)
    }

    override fun onEmptyAction() {
    }

    /**
     * The reload runs only after the positive button of the DialogUtils dialog.
     */
    override fun onRefreshRequested() {
        DialogUtils.show(this, onPositiveCallback = {reloadMusicAsync()})

    }

    /**
     * These fields belong to the class, not to an instance, so a running timer and its state
     * outlive a recreated activity within the same process.
     */
    companion object {
        private var sleepTimer: CountDownTimer? = null
        private var sleepTimerState: MutableLiveData<Long>? = null
        private var sleepTimerRunning = false

        fun setSleepTimerRunning(running: Boolean) {
            sleepTimerRunning = running
        }

        fun getSharedSleepTimerState(): MutableLiveData<Long>? {
            return sleepTimerState
        }

        fun setSleepTimerState(state: MutableLiveData<Long>?) {
            sleepTimerState = state
        }
    }

    // ViewPager2 相关
        private var pagerAdapter: PlayerPagerAdapter? = null

    /**
     * 初始化ViewPager和TabLayout
     */
    fun  initViewPager() {
        // musicPlayer is created here with this activity as its callback, before onCreate binds
        // the mini player views.
        musicPlayer = MusicPlayer(this, this)
        // 创建适配器
        pagerAdapter = PlayerPagerAdapter(this, this)
        
        // 设置ViewPager2
        val viewPager = findViewById<ViewPager2>(R.id.playerViewPager)
        viewPager.adapter = pagerAdapter

        // Up to three pages on each side of the current one stay created.
        viewPager.offscreenPageLimit = 3
        
        // 配置TabLayoutMediator
        val tabLayout = findViewById<TabLayout>(R.id.playerTabLayout)
        // 添加Tab选择监听器: before attach(), which selects the first tab
        tabLayout.addOnTabSelectedListener(TabSelectionListener())
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab?, position: Int ->
            tab!!.setText(
                AppState.tabTitles[position]
            )
        }.attach()
        
        // 初始化Tab
        val tabCount = tabLayout.tabCount
        // 0..<tabCount stops before tabCount, so every existing tab gets its title again from
        // AppState.tabTitles.
        for (i in 0..<tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                tab.setText(AppState.tabTitles[i])
            }
        }
    }
}
