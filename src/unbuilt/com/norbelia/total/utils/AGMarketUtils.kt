/*
 * Checks a remote record for an app package against what is installed, and downloads and installs
 * the APK when the user accepts. checkUpdate and openOrDownPackageName both gate on the storage
 * permission and fetch params through AGApiUseCase. They decide from the version name and code,
 * then pass prompt text with a callback that calls downAppByXUpdate. That method reuses a file
 * already at the getDownFilePath location or starts a download whose completion calls installApk.
 * On Android 8.0 and later installApk first checks the unknown-sources install permission before
 * installApkByPermission hands the file to the system installer through a view intent.
 */
package com.norbelia.total.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.norbelia.total.R
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.dialog.HProgressDialogUtils
import com.norbelia.total.net.retrofit.usecase.AGApiUseCase
import com.norbelia.total.plat.plat11.TargetElevenFile
import toast.ToastUtils
import java.io.File

class AGMarketUtils {
    private val TAG = "AGMarketUtils"

    //安装
    private fun installApkByPermission(context: Context, file: File) {
        // From Android 7.0 a file URI cannot be passed to another app, so the APK is exposed
        // through FileProvider under the authority packageName.fileprovider, which must match the
        // manifest's provider. The read grant lets the installer open it. Older versions take a
        // plain file URI instead.
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val apkUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(intent)
    }

    /**
     * requestCode (default 10086) is sent with the settings-screen request. This method does not
     * retry the install when that screen returns, so installApk must be called again after the
     * user allows unknown sources.
     */
    fun installApk(context: Activity, downloadApk: File, requestCode: Int = 10086) {
        // 判断是否是 AndroidO 以上; 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 判断是否有安装未知来源应用的权限
            if (context.packageManager.canRequestPackageInstalls()) {
                // On 8.0 and later with the permission granted, or on any earlier version, the
                // install goes straight through.
                installApkByPermission(context, downloadApk)
            } else {
                // 弹出弹框提示用户手动打开
                f2.a_2.a_3(context)
                    .a(
                        context.getString(R.string.tips),
                        context.getString(R.string.need_install_permission)
                    ) {
                        // The package: URI opens the unknown-sources setting for this app only.
                        val packageURI = Uri.parse("package:" + context.packageName)
                        val intent = Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI
                        )
                        context.startActivityForResult(intent, requestCode)
                    }
                    .B()
            }
        } else {
            installApkByPermission(context, downloadApk)
        }
    }

    fun checkUpdate(activity: Activity) {
        // Without the storage permission, the request starts with code 1001 and the check ends.
        // Nothing resumes after the user grants it, so checkUpdate must be called again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) === PackageManager.PERMISSION_DENIED
            ) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1001
                )
                return
            }
        }

        val disposableHolder = R2.a_2()
        val packageName = activity.packageName

        disposableHolder.a(
            AGApiUseCase().getNetWorkParams(packageName)
                .e(
                    { adminParams ->
                        val downAppUrl =
                            if (!TextUtils.isEmpty(adminParams.down_app_url)) adminParams.down_app_url else ""
                        // A null or empty down_app_url becomes empty, which stops here after the
                        // app_wait_publish text is passed to P1.m_2.d.
                        if (TextUtils.isEmpty(downAppUrl)) {
                            P1.m_2.d(activity.getString(R.string.app_wait_publish))
                            return@e
                        }

                        val newVersionName = adminParams.version_name
                        val newVersionCode = adminParams.version_code.toInt()
                        // An update is offered only when the names differ and the installed code
                        // is lower. Installed 1.2 (12) against remote 1.3 (13) prompts, but remote
                        // 1.3 with code 12 does not. A package that is not found counts as name
                        // empty and code 0.
                        if (newVersionName != getVersionNameByOtherAPP(
                                activity,
                                packageName
                            ) && getVersionCodeByOtherAPP(activity, packageName) < newVersionCode
                        ) {
                            // apk_file_size is multiplied by 1024 before formatBytes, so a value
                            // of 2048 is formatted as 2,097,152 bytes.
                            val msg =
                                adminParams.name + "\n" + adminParams.app_desc +
                                        "\n" + AGFileUtils.formatBytes(
                                    adminParams.apk_file_size.toLong() * 1024,
                                    true
                                ) + "\n" +
                                        activity.resources.getString(R.string.version) + ":" + adminParams.version_name + "(" + adminParams.version_code + ")" +
                                        "\n" + activity.resources.getString(R.string.update_content) + ":" + adminParams.update_str + "\n" +
                                        activity.resources.getString(R.string.sure_update_app)

                            // The message lines are the name, the description, the formatted size,
                            // the version name with its code in parentheses, the update text, and
                            // then the sure_update_app question.
                            f2.a_2.a_3(activity)
                                .a(
                                    activity.getString(R.string.app_update_title),
                                    msg.toString()
                                ) {
                                    downAppByXUpdate(activity, downAppUrl)
                                }.B()
                        } else {
                            P1.m_2.c(R.string.latest_version)
                        }
                    },
                    {
                        // Any failure from the params request is reduced to its message text.
                        P1.m_2.d(it.message)
                    },
                    V2.a_2.b,
                    V2.a_2.a()
                )
        )
    }


    fun getDownFilePath(context: Context, downAppUrl: String): String {
        // Prefers the app's external Downloads directory and falls back to
        // TargetElevenFile.getCachePath when that returns null.
        var filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        if (filePath == null) {
            filePath = TargetElevenFile.getCachePath(context);
        }
        // The file name is the URL's last /-separated segment, placed under unknown_version. For
        // example, a URL ending in a/app-2.apk maps to dir/unknown_version/app-2.apk. Any query
        // text after the name stays in it, and a trailing slash leaves an empty name.
        val split = downAppUrl.split("/")
        val fileUrl =
            StringBuilder(
                filePath
            ).append(File.separator).append("unknown_version").append(
                File.separator
            ).append(split[split.size - 1])
        return fileUrl.toString();
    }


    //1.通过 X-Update 下载并且安装
    fun downAppByXUpdate(activity: Activity, downAppUrl: String) {

        var filePath = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        if (filePath == null) {
            filePath = TargetElevenFile.getCachePath(activity);
        }
        val downFilePath = getDownFilePath(activity, downAppUrl);
        val downFile = File(downFilePath);

        // Any file already at that path is installed as is without downloading, because the check
        // is by name only.
        if (downFile.exists()) {
            installApk(activity, downFile)
            return
        }

        val downListener = object : H2.a_2 {
            override fun onStart() {
                HProgressDialogUtils.showHorizontalProgressDialog(
                    activity,
                    activity.getString(R.string.down_progress),
                    false
                )
            }

            override fun onProgress(progress: Float, total: Long) {
                // progress is scaled by 100 and rounded, so 0.456 is shown as 46.
                HProgressDialogUtils.setProgress(Math.round(progress * 100))
            }

            override fun onError(throwable: Throwable) {
                HProgressDialogUtils.cancel()
                // The error reaches the log only when AGLogger.currentLevel is at least E. The
                // toast falls back to toString when there is no localized message.
                AGLogger.e(TAG, "download failed", throwable)
                ToastUtils.show(throwable.localizedMessage ?: throwable.toString())
            }

            override fun onCompleted(file: File): Boolean {
                // The progress display is cancelled before the downloaded file goes through
                // installApk, so the unknown-sources check applies here too.
                HProgressDialogUtils.cancel()
                installApk(activity, file)
                return false
            }
        }

        val builder = B2.b_2.f(activity)
        builder.a(filePath)
        builder.b().j(downAppUrl, downListener)

    }

    // 判断一个应用程序是否已经安装
    fun isApplicationAvailable(context: Context, appPackageName: String): Boolean {
        val packageManager = context.packageManager
        // Scans every installed package in turn, and only an exact package-name match counts. On
        // Android 11 and later the list is limited by package visibility rules.
        val packages =
            packageManager.getInstalledPackages(0)
        for (i in packages.indices) {
            val packageInfo = packages[i]
            if (appPackageName == packageInfo.packageName) {
                return true
            }
        }
        return false
    }

    fun getVersionCodeByOtherAPP(context: Context, packageName: String): Int {
        val packageManager = context.packageManager
        var packageInfo: PackageInfo?
        var versionCode = 0
        try {
            // A NameNotFoundException leaves the result at 0, which the callers treat as older
            // than any remote code above 0.
            packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }


    fun getVersionNameByOtherAPP(context: Context, packageName: String): String {
        val packageManager = context.packageManager
        var info: PackageInfo?
        var versionName = ""
        try {
            // A missing package yields the empty string, so any non-empty remote name differs from
            // it.
            info = packageManager.getPackageInfo(packageName, 0)
            versionName = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    fun openOrDownPackageName(activity: Activity, packageName: String) {
        // Uses the same storage-permission gate as checkUpdate, with request code 1001 and an
        // early return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) === PackageManager.PERMISSION_DENIED
            ) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1001
                )
                return
            }
        }

        val disposableHolder = R2.a_2()
        disposableHolder.a(
            AGApiUseCase().getNetWorkParams(packageName)
                .e(
                    { adminParams ->
                        val downAppUrl =
                            if (!TextUtils.isEmpty(adminParams.down_app_url)) adminParams.down_app_url else ""
                        if (TextUtils.isEmpty(downAppUrl)) {
                            P1.m_2.d(activity.getString(R.string.app_wait_publish))
                            return@e
                        }

                        val newVersionName = adminParams.version_name
                        // There are three outcomes. If installed with the same name, the app opens
                        // through PackageUtils.openPackage. If installed with another name, an
                        // update prompt follows. If not installed, a download prompt ending with
                        // sure_down_app follows. Only names are compared, so remote 1.2 against
                        // installed 1.3 still prompts.
                        if (isApplicationAvailable(activity, packageName)) {
                            if (newVersionName == getVersionNameByOtherAPP(activity, packageName)) {
                                PackageUtils.openPackage(activity, packageName)
                            } else {
                                val msg =
                                    activity.resources.getString(R.string.app_name_real) + ":" + adminParams.name + "\n" +
                                            activity.resources.getString(R.string.description) + ":" + adminParams.app_desc +
                                            "\n" + activity.resources.getString(R.string.size) + ":" + AGFileUtils.formatBytes(
                                        adminParams.apk_file_size.toLong() * 1024,
                                        true
                                    ) + "\n" +
                                            activity.resources.getString(R.string.version) + ":" + adminParams.version_name + "(" + adminParams.version_code + ")" +
                                            "\n" + activity.resources.getString(R.string.update_content) + ":" + adminParams.update_str + "\n" +
                                            activity.resources.getString(R.string.sure_update_app)

                                f2.a_2.a_3(activity)
                                    .a(
                                        activity.getString(R.string.app_update_title),
                                        msg.toString()
                                    ) {
                                        downAppByXUpdate(activity, downAppUrl)
                                    }.B()
                            }
                        } else {
                            val msg =
                                activity.resources.getString(R.string.app_name_real) + ":" + adminParams.name + "\n" +
                                        activity.resources.getString(R.string.description) + ":" + adminParams.app_desc +
                                        "\n" + activity.resources.getString(R.string.size) + ":" + AGFileUtils.formatBytes(
                                    adminParams.apk_file_size.toLong() * 1024,
                                    true
                                ) + "\n" +
                                        activity.resources.getString(R.string.version) + ":" + adminParams.version_name + "(" + adminParams.version_code + ")" +
                                        "\n" + activity.resources.getString(R.string.update_content) + ":" + adminParams.update_str + "\n" +
                                        activity.resources.getString(R.string.sure_down_app)

                            f2.a_2.a_3(activity)
                                .a(
                                    activity.getString(R.string.app_download_title),
                                    msg.toString()
                                ) {
                                    downAppByXUpdate(activity, downAppUrl)
                                }.B()
                        }
                    },
                    {
                        P1.m_2.d(it.message)
                    },
                    V2.a_2.b,
                    V2.a_2.a()
                )
        )
    }
}
