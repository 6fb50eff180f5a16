/*
 * Shows the points hub screen: onCreate inflates the view binding, then wires one click listener
 * per card. The detail, points and support cards go straight to their target. The gift exchange,
 * shipping address, order list and VIP exchange cards first call LoginUtils.checkLogin with the
 * onSuccess and onFailure of a callback built once per activity instance. Each callback's success
 * lambda starts the matching activity, and its failure handler shows the login-failed toast. On
 * Google Play builds three of the login-gated cards are hidden.
 */
package com.norbelia.total.activity.integral

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norbelia.total.R.string as Strings
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.goods.GiftExchangeActivity
import com.norbelia.total.activity.order.AGOrderListActivity
import com.norbelia.total.activity.receipt.ReceiptListActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.utils.ChannelUtils
import com.norbelia.total.utils.LoginUtils
import com.norbelia.total.utils.StatusBarUtils
import com.norbelia.total.utils.SupportUtils
import databinding.ActivityIntegralSystemBinding
import toast.ToastUtils

/**
 * 积分系统
 */
class IntegralSystemActivity : AGBaseActivity() {



    private val tag = IntegralSystemActivity::class.java.simpleName


    /**
     * Assigned only in onCreate, and reading a lateinit before that throws
     * UninitializedPropertyAccessException, so the listeners and getEdgeToEdgeFlexView must run
     * after inflation.
     */
    lateinit var binding: ActivityIntegralSystemBinding

    private fun initView() {

    }



    /**
     * Every card is reached through binding, so this must run after the binding is inflated and
     * set as content in onCreate.
     */
    private fun setupClickListeners() {

        val isGooglePlayBuild = ChannelUtils.isGooglePlay()

        // GONE hides the gift, shipping address and order list cards and drops them from layout.
        // Their listeners are still attached below, but a GONE view receives no clicks, so those
        // flows cannot be opened on that channel.
        if (isGooglePlayBuild) {
            binding.cvAiGift.visibility = View.GONE
            binding.cvAiShippingAddress.visibility = View.GONE
            binding.cvAiOrderList.visibility = View.GONE
        }

        // 返回
        binding.ivBack.setOnClickListener {
            closeActivity(this, it)
        }

        // Gift exchange
        binding.cvAiGift.setOnClickListener {
            requestGift(this, it)
        }

        // Integral detail
        binding.cvAiIntegralDetail.setOnClickListener {
            openIntegralDetail(this, it)
        }

        // Integral
        binding.cvAiIntegral.setOnClickListener {
            openIntegral(this, it)
        }

        // Shipping address
        binding.cvAiShippingAddress.setOnClickListener {
            requestReceiptList(this, it)
        }

        // Order list
        binding.cvAiOrderList.setOnClickListener {
            requestOrderList(this, it)
        }

        // VIP exchange
        binding.cvAiExchangeVip.setOnClickListener {
            requestExchangeVip(this, it)
        }

        // Support
        binding.cvAiSupport.setOnClickListener {
            openSupport(this, it)
        }
    }

    private fun closeActivity(target: IntegralSystemActivity, v: View) {
        target.finish()
    }

    private fun openIntegralDetail(target: IntegralSystemActivity, v: View) {
        val intent = Intent(target, IntegralDetailActivity::class.java)
        target.startActivity(intent)
    }

    private fun openIntegral(target: IntegralSystemActivity, v: View) {
        target.startActivity(Intent(target, IntegralActivity::class.java))
    }

    private fun requestReceiptList(target: IntegralSystemActivity, v: View) {
        // The receipt list opens only from receiptCallback's success handler; its failure handler
        // shows the toast instead.
        LoginUtils.checkLogin(
            target,
            receiptCallback::onSuccess,
            receiptCallback::onFailure
        )
    }

    /**
     * Property initializers run during construction in declaration order, so this and the other
     * callbacks exist before onCreate and before any click can reach checkLogin. Inside the
     * success lambda, it is the AGV2UserInfo handed to onSuccess.
     */
    private val receiptCallback = LoginUtils.createCallback(
        this,
        { openReceiptList(this, it) },
        ::onReceiptFailure
    )

    private fun openOrderList(target: IntegralSystemActivity, userInfo: AGV2UserInfo) {
        val intent = Intent(target, AGOrderListActivity::class.java)
        target.startActivity(intent)
    }

    /**
     * All four failure handlers ignore the status and show the same login-failed string.
     */
    private fun onOrderListFailure(status: LoginFailedStatus) {
        ToastUtils.show(Strings.loginFailed)
    }

    private fun openReceiptList(target: IntegralSystemActivity, userInfo: AGV2UserInfo) {
        val intent = Intent(target, ReceiptListActivity::class.java)
        target.startActivity(intent)
    }

    private fun onReceiptFailure(status: LoginFailedStatus) {
        ToastUtils.show(Strings.loginFailed)
    }

    private fun requestOrderList(target: IntegralSystemActivity, v: View) {
        LoginUtils.checkLogin(
            target,
            orderListCallback::onSuccess,
            orderListCallback::onFailure
        )
    }

    private fun requestExchangeVip(target: IntegralSystemActivity, v: View) {
        LoginUtils.checkLogin(
            target,
            exchangeVipCallback::onSuccess,
            exchangeVipCallback::onFailure
        )
    }

    private fun openSupport(target: IntegralSystemActivity, v: View) {
        SupportUtils.openSupport(target)
    }

    private fun requestGift(target: IntegralSystemActivity, v: View) {
        LoginUtils.checkLogin(
            target,
            giftCallback::onSuccess,
            giftCallback::onFailure
        )
    }

    /**
     * Built the same way as receiptCallback; this, exchangeVipCallback and giftCallback differ
     * only in the activity their success lambda starts and the failure handler they name.
     */
    private val orderListCallback = LoginUtils.createCallback(
        this,
        { openOrderList(this, it) },
        ::onOrderListFailure
    )

    private val exchangeVipCallback = LoginUtils.createCallback(
        this,
        { openExchangeVip(this, it) },
        ::onExchangeVipFailure
    )

    private val giftCallback = LoginUtils.createCallback(
        this,
        { openGiftExchange(this, it) },
        ::onGiftFailure
    )

    private fun openExchangeVip(target: IntegralSystemActivity, userInfo: AGV2UserInfo) {
        target.startActivity(Intent(target, ExchangeVipActivity::class.java))
    }

    private fun onExchangeVipFailure(status: LoginFailedStatus) {
        ToastUtils.show(Strings.loginFailed)
    }

    private fun openGiftExchange(target: IntegralSystemActivity, userInfo: AGV2UserInfo) {
        target.startActivity(Intent(target, GiftExchangeActivity::class.java))
    }

    private fun onGiftFailure(status: LoginFailedStatus) {
        ToastUtils.show(Strings.loginFailed)
    }

    /**
     * No action bar, so the layout provides its own back control through ivBack.
     */
    override fun getActionBarStyle(): ActionBarAndStatusBar = ActionBarAndStatusBar.NoActionBar

    /**
     * Returns llContent from the binding, so this depends on onCreate having inflated it first.
     */
    override fun getEdgeToEdgeFlexView(): View = binding.llContent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is set up before inflation, and inflation must come before
        // setupClickListeners because every listener is attached through binding.
        StatusBarUtils.setStatusBar(this)
        binding = ActivityIntegralSystemBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        setupClickListeners()
    }
}
