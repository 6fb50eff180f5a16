/*
 * Stateless helpers that read package and build data, derive a device identifier, and fire intents
 * for sharing, mail, SMS, dialing, launching other apps and installing an APK file. Identifier
 * lookups go through DeviceIds and OaidHelper. getUniqueDeviceId tries its sources in a fixed
 * order and skips any value held in filter, and getDeviceId just forwards to it. Package lookups
 * swallow NameNotFoundException and return 0 or an empty string. An install goes from installApk,
 * which checks the unknown-sources permission on Android 8.0 and later, into realInstallAPK, which
 * builds the view intent.
 */
package com.norbelia.total.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.norbelia.total.AGBase
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import deviceid.DeviceIds
import oaid.OaidHelper

object DeviceUtils {
    private const val TAG = "DeviceUtils"


    /**
     * A null or empty text returns before the clipboard service is fetched, so the clipboard keeps
     * whatever it held before.
     */
    fun copyTextToBoard(context: Context, text: String?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        val clipboardManager: ClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setText(text)
    }


    /**
     * Reads the label of this app's own ApplicationInfo; when the lookup throws, the empty string
     * set above is returned.
     */
    fun getAppName(context: Context): String {
        var appName = ""
        try {
            val packageInfo =
                context.packageManager.getApplicationInfo(context.packageName, 0)
            appName = context.packageManager.getApplicationLabel(packageInfo).toString()
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return appName
    }


    /**
     * 获取Android Id
     */
    fun getAndroidId(context: Context): String? = DeviceIds.getAndroidId(context)

    /**
     * 获取手机IMEI号
     */
    fun getImei(context: Context): String = DeviceIds.getIMEI(context)

    /**
     * 获取GUID
     */
    private fun getGuid(context: Context?): String? {
        return DeviceIds.getGUID(context)
    }

    /**
     * 无效的设备ID过滤列表
     */
    val filter: ArrayList<String>
        get() = arrayListOf(
            "00000000-0000-0000-0000-000000000000")

    /**
     * 获取versioncode
     */
    fun getVersionCode(context: Context): Int {
        // Reads the Int versionCode of this app's own PackageInfo; 0 is returned when the lookup
        // throws NameNotFoundException.
        var verCode = 0
        try {
            verCode = context.packageManager.getPackageInfo(context.packageName,
                0).versionCode
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return verCode
    }

    /**
     * 获取version name
     */
    fun getVersionName(context: Context): String {
        var verName = ""
        try {
            verName = context.packageManager.getPackageInfo(context.packageName,
                0).versionName
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return verName
    }

    /**
     * 获取UUID值
     */
    private fun getUUID(context: Context?): String {
        return UUID.randomUUID().toString()
    }

    private fun isReadableASCII(string: CharSequence): Boolean {
        if (TextUtils.isEmpty(string)) {
            return false
        }
        try {
            val p = Pattern.compile("[\\x20-\\x7E]+")
            val m = p.matcher(string)
            return m.matches()
        } catch (ignore: Throwable) {
        }
        return true
    }

    /**
     * 获取全局唯一ID，优先级依次为：OAID > androidId > UUID > IMEI
     */
    fun getUniqueDeviceId(context: Context): String {
        // Each of the first three sources must be non-empty and absent from filter to be returned,
        // while the IMEI only has to be non-empty; OAID is tried only when OaidHelper reports
        // support. filter is rebuilt by its getter on every access.
        var deviceId: String? = ""

        //优先从OAID中获取
        if (OaidHelper.getInstance(context).isSupported) {
            deviceId = DeviceIds.getOAID(context)
            if (!TextUtils.isEmpty(deviceId)) {
                if (!filter.contains(deviceId)) {
                    // The !! cannot throw here: TextUtils.isEmpty treats null as empty, so a value
                    // that passes the check is non-null; the same holds for the two returns below.
                    return deviceId!!
                }
            }
        }

        //  androidID
        deviceId = getAndroidId(context)
        if (!TextUtils.isEmpty(deviceId)) {
            if (!filter.contains(deviceId)) {
                return deviceId!!
            }
        }

        //  UUID
        deviceId = DeviceIds.getUUID()
        if (!TextUtils.isEmpty(deviceId)) {
            if (!filter.contains(deviceId)) {
                return deviceId!!
            }
        }

        //再次尝试获取IMEI
        deviceId = getImei(context)
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId
        }
        // 申请读取手机状态的权限
        val permissions = XXPermissions.with(context)
        // Reached only when every source came back empty or filtered. READ_PHONE_STATE is
        // requested, but both callbacks are empty, so granting or denying does nothing within this
        // call.
        permissions.permission(Manifest.permission.READ_PHONE_STATE)
        permissions.request(object : OnPermissionCallback {
            override fun onGranted(
                permissions: MutableList<String>, allGranted: Boolean,
            ) {

            }

            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {

            }
        })
        // The permission request is not awaited, so this path always returns the empty string.
        return ""
    }

    /**
     * The id a feedback is filed under: getUniqueDeviceId's.
     */
    fun getDeviceId(context: Context): String = getUniqueDeviceId(context)

    fun getDeviceModel(): String = Build.MODEL

    /**
     * 调用系统分享的功能去分享。
     *
     * @param context  上下文
     * @param title    分享的标题
     * @param url      分享的链接
     */
    fun showSystemShareOption(context: Activity, title: String, url: String) {
        // The subject is a fixed prefix plus the title, and the body is title and url joined by
        // one space; e.g. title "A" and url "u" give the body "A u". The chooser asks the user for
        // a target app each time.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享：$title")
        intent.putExtra(Intent.EXTRA_TEXT, "$title $url")
        context.startActivity(Intent.createChooser(intent, "选择分享"))
    }

    /**
     * 发送邮件
     *
     * @param text
     * @param title
     * @param emails
     */
    fun sendEmail(context: Context, title: String?, text: String?, vararg emails: String) {
        try {
            val emailIntent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 MIME type limits the candidates to apps that take mail. If none
            // exists, startActivity throws ActivityNotFoundException, which is caught below and
            // only printed.
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            emailIntent.putExtra(Intent.EXTRA_TEXT, text)
            context.startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            // 没有可以处理邮件的应用
            e.printStackTrace()
        }
    }

    /**
     * 调用系统的功能去发送短信
     */
    fun openSendMsg(context: Context) {
        val smsToUri = Uri.parse("smsto:")
        val intent = Intent(Intent.ACTION_SENDTO, smsToUri)
        // FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context such as the
        // application context. openSMS and openDial below do not set it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }


    fun openSMS(context: Context, title: String?, tel: String) {
        val smsToUri = Uri.parse("smsto:$tel")
        val intent = Intent(Intent.ACTION_SENDTO, smsToUri)
        // tel is put into the smsto URI as given, without encoding, and title travels as the
        // message body under the sms_body extra.
        intent.putExtra("sms_body", title)
        context.startActivity(intent)
    }


    /**
     * 判断手机是否有SD卡。
     */
    fun isExitsSdcard(): Boolean {
        // True only for MEDIA_MOUNTED; a read-only mount (MEDIA_MOUNTED_READ_ONLY) and every
        // removed or unmounted state give false.
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) true else false
    }


    /**
     * 打开拨号
     */
    fun openDail(context: Context) {
        val intent: Intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL only opens the dialer, here with no number and in openDial below with one
        // filled in; it places no call, so CALL_PHONE is not needed.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * 打开拨号
     */
    fun openDial(context: Context, number: String) {
        val uri: Uri = Uri.parse("tel:$number")
        val intent = Intent(Intent.ACTION_DIAL, uri)
        context.startActivity(intent)
    }


    fun openApp(context: Context, packageName: String?) {
        val manager: PackageManager = context.packageManager
        // 获得当前包名的intent
        var intent: Intent? = manager.getLaunchIntentForPackage(packageName!!) ?: Intent(packageName)
        // When the package has no launch intent, the fallback treats packageName as an intent
        // action string; if nothing handles that action, startActivity throws and the catch only
        // prints it. A null packageName throws at the !! above, outside the try.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openAppActivity(context: Context, packageName: String?, activity: String?): Boolean {
        val intent: Intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Both !! throw NullPointerException before the try, so null input is not turned into
        // false; only failures of startActivity, such as a missing or unexported activity, give
        // false.
        val cn: ComponentName = ComponentName(packageName!!, activity!!)
        intent.component = cn
        try {
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()

        }
        return false
    }


    private fun realInstallAPK(context: Context, apkUrl: String?) {

        // apkUrl is used as a local file path, not as a URL.
        var file = File(apkUrl)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //安卓7.0
            val uri: Uri = FileProvider.getUriForFile(
                context, context.packageName.toString() + ".fileProvider", file
            )
            // Read access to the URI is granted to one fixed package through AGBase.mContext. The
            // flag below covers whichever installer resolves the intent.
            AGBase.mContext.grantUriPermission(
                "com.tencent.mm", uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(intent)
    }

    fun installApk(context: Context?, apkPath: String?) {
        // A null context or an empty path returns with nothing started.
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val haveInstallPermission: Boolean

// 兼容8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // canRequestPackageInstalls stays false until the user lets this app install
                // unknown apps; in that case the settings page for this package is opened.
                haveInstallPermission = context.packageManager.canRequestPackageInstalls()
                if (!haveInstallPermission) { // 没有权限
                    val packageURI = Uri.parse("package:" + context.packageName)
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // The settings page is started and the install intent follows at once, with no
                    // wait for the user's choice there.
                    context.startActivity(intent)

                    //启动安装
                    realInstallAPK(context, apkPath)
                    // Returning here stops the shared call at the end from running realInstallAPK
                    // a second time.
                    return
                }
            }
        }

        //启动安装
        realInstallAPK(context, apkPath)
    }


    /**
     * 获取versionCode
     *
     * @param context     上下文
     * @param packageName 包名
     */
    fun getVersionCode(context: Context, packageName: String?): Int {
        var verCode = 0
        try {
            val manager = context.packageManager
            // A null packageName throws NullPointerException at the !!, which the
            // NameNotFoundException catch does not handle; a package that is not installed gives
            // 0.
            val packInfo = manager.getPackageInfo(packageName!!, 0)
            // 当前的版本code值
            verCode = packInfo.versionCode
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return verCode
    }

    /**
     * 华为手机的判断方式
     */
    fun isHuawei(): Boolean {
        val mBrand = Build.BRAND
        // BRAND is lowercased first, so any casing of either substring matches.
        return mBrand.lowercase().contains("huawei") || mBrand.lowercase().contains("honor")
    }

    /**
     * 判断是不是oppo手机
     *
     * @return 如果是，返回true，否则，返回false
     */
    fun isOppo(): Boolean {
        val brand = Build.BRAND
        // The match is case-sensitive: BRAND must contain lowercase "oppo" for true. isVivo below
        // works the same way for its two substrings.
        return brand.contains("oppo")
    }

    /**
     * 判断是不是vivo手机
     *
     * @return 如果是，返回true，否则，返回false
     */
    fun isVivo(): Boolean {
        val brand = Build.BRAND
        return brand.contains("vivo") || brand.contains("bbk")
    }

    /**
     * 判断是不是小米手机
     *
     * @return 如果是，返回true，否则，返回false
     */
    fun isXiaomi(): Boolean {
        // Uses MANUFACTURER rather than BRAND and needs an exact match after lowercasing in the
        // default locale.
        return Build.MANUFACTURER.lowercase(Locale.getDefault()) == "xiaomi"
    }
}
