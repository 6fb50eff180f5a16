/*
 * A FrameLayout that hosts a LoopViewPager showing items through BannerAdapter and an ImageLoader,
 * and turns pages automatically with a handler on the main looper. setImageLoader must be called
 * before setItems. Page events are passed on to the registered listeners with positions reduced
 * modulo the item count. Auto play is suspended on detach and while the user drags, and it is
 * scheduled again when scrolling goes idle and when the view is reattached.
 */
package androidx.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import loader.ImageLoader
import pager.BannerAdapter
import pager.LoopViewPager

class BannerLayout
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    // 轮播 View
    private val viewPager: LoopViewPager = LoopViewPager(context)
    private val pageChangeListeners: MutableList<ViewPager.OnPageChangeListener> = ArrayList()
    private val viewList = ArrayList<View>()
    // Milliseconds between automatic steps, from the delayTime attribute, 2000 by default.
    private var _delayTime = 0
    private var autoPlaying = false

    private var loopEnabled = false
    // From the scrollDuration attribute, 800 by default, and applied to the pager in setItems.
    private var scrollDuration = 0

    private var imageLoader: ImageLoader? = null

    // banner 数据
    private val listeners: MutableList<BannerViewPageListener> = mutableListOf()
    // A copy of the last non-empty list given to setItems; its size is realCount.
    private val items: MutableList<Any> = mutableListOf()

    // Runs on the main looper each time a TYPE_SCHEDULE message is handled, and the next one is
    // then scheduled.
    private val autoScrollHandler = AutoScrollHandler {
        // 翻到下一页
        viewPager.T(viewPager.u() + 1)
        viewPager.T(viewPager.u())
    }

    init {
        // Missing attributes fall back to 2000 ms delay, looping off and 800 ms scroll duration.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BannerLayout)
        _delayTime = ta.getInteger(R.styleable.BannerLayout_delayTime, 2000)
        loopEnabled = ta.getBoolean(R.styleable.BannerLayout_loopEnabled, false)
        scrollDuration = ta.getInteger(R.styleable.BannerLayout_scrollDuration, 800)
        ta.recycle()

        viewPager.c(this)
    }

    /**
     * 真实位置
     */
    private fun toRealPosition(position: Int): Int {
        // With 4 items, position 1073741825 maps to 1.
        return position % realCount
    }

    /**
     * 真实数据数量
     */
    val realCount: Int
        get() = items.size

    /**
     * 停止自动轮播
     */
    fun stopAutoPlay() {
        // Drops every pending message of both types but leaves autoPlaying as it is, so
        // reattaching or a return to idle can resume.
        autoScrollHandler.cancelScheduled()
    }

    /**
     *@param items 图片数据
     *@param autoPlay 是否自动
     */
    fun setItems(items: List<Any>, autoPlay: Boolean = true): BannerLayout {
        // An empty list leaves everything unchanged and only returns this.
        if (items.isNotEmpty()) {
            this.items.clear()
            this.items.addAll(items)

            // 添加轮播的viewPager
            removeView(viewPager)
            viewPager.setLoopEnabled(loopEnabled)
            viewPager.setScrollDuration(scrollDuration)
            // requireNotNull throws IllegalArgumentException if setImageLoader has not been called
            // yet.
            viewPager.S(BannerAdapter(items, requireNotNull(imageLoader), viewList))

            // The value is a multiple of the item count near the middle of the Int range, so
            // toRealPosition gives 0. With 4 items, 1073741823 - 1073741823 % 4 = 1073741820.
            viewPager.T(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % this.items.size) // 设置当前索引
            addView(viewPager, 0)

            // The pager is removed and re-added at index 0, so it is never added twice and stays
            // beneath any other children.
            setAutoPlaying(autoPlay)

            for (listener in this.listeners) {
                listener.viewInit(viewPager)
            }
        }
        return this
    }

    fun setImageLoader(imageLoader: ImageLoader): BannerLayout {
        this.imageLoader = imageLoader
        return this
    }

    override fun onPageScrollStateChanged(state: Int) {
        for (change in pageChangeListeners) {
            change.onPageScrollStateChanged(state)
        }
        // Any state change cancels pending steps. Idle schedules the next step after the delay,
        // and dragging sends a scroll message that schedules nothing, so no step runs mid-drag.
        if (autoPlaying) {
            stopAutoPlay()
            when (state) {
                ViewPager.SCROLL_STATE_IDLE -> autoScrollHandler.scheduleNext(_delayTime)
                ViewPager.SCROLL_STATE_DRAGGING -> autoScrollHandler.startScrolling()
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        for (change in pageChangeListeners) {
            change.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels)
        }
    }

    override fun onPageSelected(position: Int) {
        for (change in pageChangeListeners) {
            change.onPageSelected(toRealPosition(position))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Auto play stopped at detach starts again.
        if (autoPlaying) setAutoPlaying(true)
    }

    override fun onDetachedFromWindow() {
        // The self-rescheduling messages would keep a detached layout paging.
        stopAutoPlay()
        super.onDetachedFromWindow()
    }

    // With autoPlay false, the scroll message only clears schedule messages, so nothing is
    // scheduled.
    private fun setAutoPlaying(autoPlay: Boolean): BannerLayout {
        autoPlaying = autoPlay
        stopAutoPlay()
        if (autoPlaying) {
            autoScrollHandler.scheduleNext(_delayTime)
        } else if (!autoPlay) {
            autoScrollHandler.startScrolling()
        }

        return this
    }

    // Each TYPE_SCHEDULE message carries its delay in arg1, so the chain repeats with the same
    // interval until it is cancelled.
    private class AutoScrollHandler(private val action: () -> Unit) : Handler(Looper.getMainLooper()) {

        fun cancelScheduled() {
            removeCallbacksAndMessages(null)
        }

        fun startScrolling() {
            sendEmptyMessage(TYPE_SCROLL)
        }

        fun scheduleNext(delay: Int) {
            sendMessageDelayed(Message.obtain(this, TYPE_SCHEDULE, delay, 0), delay.toLong())
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Clearing queued schedule messages first keeps one chain alive even if scheduleNext
            // was called twice.
            if (hasMessages(TYPE_SCHEDULE)) {
                removeMessages(TYPE_SCHEDULE)
            }

            if (msg.what == TYPE_SCHEDULE) {
                action()
                scheduleNext(msg.arg1)
            }
        }

        companion object {
            private const val TYPE_SCROLL = 2
            private const val TYPE_SCHEDULE = 1
        }
    }

    companion object
}
