/*
 * Base activity that applies a theme and status-bar look chosen by getActionBarStyle, keeps at
 * most one loading dialog open, and supplies a view-model factory. The style is read twice: in
 * onCreate to set the theme before super.onCreate, and in onStart to style the status bar.
 * onCreate registers with EventBus and onDestroy unregisters, so a LanguageChanged event recreates
 * a live activity and its theme setup runs again. Pause and resume are reported to PageTracker.
 */
package com.norbelia.total.activity.base

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.norbelia.total.R
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.EventbusParam
import com.norbelia.total.net.retrofit.GranaryConfig
import com.norbelia.total.utils.StatusBarUtils
import com.norbelia.total.view.loading.LoadingDialog
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import statusbar.TransparentStatusBar
import tracking.PageTracker

open class AGBaseActivity : AppCompatActivity() {

    private val TAG = "AGBaseActivity"
    /**
     * JustStatusBar is the default; subclasses pick another style by overriding getActionBarStyle,
     * since this private field cannot be changed.
     */
    private val actionBarStyle: ActionBarAndStatusBar = ActionBarAndStatusBar.JustStatusBar
    /**
     * Kept between calls so showLoadingText can reuse a dialog that is showing; it is set to null
     * only when dismissLoading closes a showing dialog.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Install splash screen
        installSplashScreen()

        // 根据当前 ActionBar 样式应用对应主题
        val currentStyle = getActionBarStyle()
        // setTheme has to run before super.onCreate so the window and views are built with the
        // chosen theme.
        applyTheme(currentStyle)

        super.onCreate(savedInstanceState)
        // EventBus requires a registered class to have a @Subscribe method, which
        // onLanguageChanged provides for every subclass.
        EventBus.getDefault().register(this)
    }

    /**
     * 设置边到边（Edge-to-Edge）显示
     */
    private fun setupEdgeToEdge() {
        // Lets content draw behind the system bars; the inset listener below then puts back only
        // the padding it chooses.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
        // 设置状态栏透明
        window.statusBarColor = Color.TRANSPARENT
        // 处理底部系统导航栏（手势导航条）的 insets
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            applyBottomInsets(view, insets)
        }
    }

    private fun applyBottomInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // systemBars covers both the status bar and the navigation bar, so the top and bottom
        // values come from the same Insets.
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // 仅对底部添加 padding
        view.setPadding(0, 0, 0, systemBars.bottom)
        // the page's flexible view keeps its content below the status bar
        getEdgeToEdgeFlexView()?.setPadding(0, systemBars.top, 0, 0)
        // Returning CONSUMED stops the insets from reaching child views, so only the padding set
        // here applies.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onStart() {
        super.onStart()
        // Apply status bar style based on current action bar configuration
        applyStatusBarStyle(getActionBarStyle())
    }

    /**
     * Apply status bar appearance based on action bar style
     */
    private fun applyStatusBarStyle(actionBarStyle: ActionBarAndStatusBar) {

        // TransStatusBar needs nothing here because applyTheme already set it up.
        when (actionBarStyle) {
            ActionBarAndStatusBar.FullScreen -> {
                StatusBarUtils.setFullScreenStatusBar(this, false)
            }
            ActionBarAndStatusBar.JustStatusBar, ActionBarAndStatusBar.NoActionBar,
            ActionBarAndStatusBar.WhiteActionBar,
            ActionBarAndStatusBar.MainStatusBar -> {
                StatusBarUtils.setStatusBar(this)
            }

            ActionBarAndStatusBar.TransStatusBar -> {

            }

        }
        
    }

    /**
     * 设置 Activity 主题
     * 根据 ActionBar 样式配置设置主题
     */
    private fun applyTheme(actionBarStyle: ActionBarAndStatusBar) {
        // Only FullScreen turns on edge-to-edge. The three status-bar styles all call
        // initStatusBar and differ only in theme.
        when (actionBarStyle) {
            ActionBarAndStatusBar.FullScreen -> {
                // 全屏沉浸式：设置主题并启用边到边显示
                setTheme(R.style.e)
                // 布局稳定并延伸到状态栏下方
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // 启用边到边显示
                enableEdgeToEdge()
                // 状态栏透明并处理 insets
                setupEdgeToEdge()
            }
            ActionBarAndStatusBar.JustStatusBar, ActionBarAndStatusBar.NoActionBar -> {
                // 只显示状态栏：使用 JustStatusBar 主题
                setTheme(R.style.c)
                StatusBarUtils.initStatusBar(this)
            }
            ActionBarAndStatusBar.WhiteActionBar -> {
                // 白色 ActionBar：使用 WhiteActionBar 主题
                setTheme(R.style.b)
                StatusBarUtils.initStatusBar(this)
            }
            ActionBarAndStatusBar.MainStatusBar -> {
                // 主状态栏：使用 MainStatusBar 主题
                setTheme(R.style.a)
                StatusBarUtils.initStatusBar(this)
            }
            ActionBarAndStatusBar.TransStatusBar -> {
                // No theme is set for this style; the content frame goes to TransparentStatusBar
                // instead.
                val rootView = window.decorView.findViewById<View>(android.R.id.content)
                TransparentStatusBar.setup(window, rootView, null)
            }
        }
    }

    open fun showLoading() {
        showLoadingText(null)
    }

    open fun showLoadingText(text: String?) {
        // A local copy means the null check and the isShowing read refer to the same dialog.
        val dialog = loadingDialog
        // Example: while a dialog shows "Loading", showLoadingText("Saving") rewrites its R.id.V2
        // text in place, and a second call with "Saving" returns at the equals check. With no
        // showing dialog, a new one is built and replaces any old reference.
        if (dialog != null && dialog.isShowing) {
            val loadingText = dialog.findViewById<TextView?>(R.id.V2)
            if (TextUtils.equals(loadingText?.text, text)) {
                return
            }
            loadingText?.text = text
            loadingText?.invalidate()
            loadingText?.requestLayout()
        } else {
            loadingDialog = LoadingDialog.Build(this)
                .loadingText(text)
                .build()
            loadingDialog?.show()
        }
    }

    open fun showLoadingResId(resId: Int) {
        showLoadingText(getString(resId))
    }

    open fun dismissLoading() {
        // Also while finishing, so onDestroy closes a dialog still showing.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /**
     * The view that edge-to-edge pages pad below the status bar; null pads none.
     */
    open fun getEdgeToEdgeFlexView(): View? = null

    /**
     * Creates @HiltViewModel classes through their @Inject constructor (the Application and the API
     * services); any other view model comes from the default factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
            // A new factory object is built each time this property is read. It falls back only
            // for classes that have no @Inject constructor.
            val fallback = super.defaultViewModelProviderFactory
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // If several constructors carry @Inject, only the first one found is used.
                    val inject = modelClass.constructors.firstOrNull { it.isAnnotationPresent(Inject::class.java) }
                        ?: return fallback.create(modelClass, extras)
                    // Example: a constructor (Application, SomeService) gets [application,
                    // GranaryConfig.create(SomeService::class.java)]; every other parameter type
                    // goes to GranaryConfig.
                    val args = inject.parameterTypes.map { if (it == Application::class.java) application else GranaryConfig.create(it) }
                    return modelClass.cast(inject.newInstance(*args.toTypedArray()))!!
                }
            }
        }

    /**
     * 当前 ActionBar 与状态栏样式
     */
    open fun getActionBarStyle(): ActionBarAndStatusBar {
        return actionBarStyle
    }

    /**
     * 关闭加载框并注销 EventBus
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissLoading()
        // Pairs with the register in onCreate, so a destroyed instance gets no more
        // LanguageChanged events.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onLanguageChanged(msg: EventbusParam.LanguageChanged) {
        // recreate destroys and rebuilds this activity, so onCreate runs again and reapplies the
        // theme and style.
        recreate()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onPageResume below, so PageTracker sees the start and end of each time the
        // page is in front.
        PageTracker.onPagePause(this)
    }

    override fun onResume() {
        super.onResume()
        PageTracker.onPageResume(this)
    }
}
