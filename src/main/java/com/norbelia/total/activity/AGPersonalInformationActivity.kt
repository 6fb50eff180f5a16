/*
 * Shows the personal information screen and handles avatar replacement. The screen receives the
 * gallery launcher registered here. The picked entities come back through GalleryResultCallback
 * and SimpleGalleryListener. The first entity is turned into a file and uploaded while a loading
 * overlay shows progress. The key returned by the upload is handed to userViewModel.changeAvatar.
 * User info is reloaded on every resume.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.image.compat.extensions.callbacks.GalleryResultCallback
import com.norbelia.total.image.gallery.entity.ScanEntity
import com.norbelia.total.image.sample.callbacks.SimpleGalleryListener
import com.norbelia.total.image.utils.GalleryUtils
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.UploadPathUtils
import com.norbelia.total.viewmodel.AGFileViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import screens.PersonalInfoScreen
import toast.ToastUtils

class AGPersonalInformationActivity : AGBaseActivity() {

    val userViewModel by viewModels<AGUserViewModel>()
    val fileViewModel by viewModels<AGFileViewModel>()

    private val logTag = "AGPersonalInformationAc"

    /**
     * Registered as a field initializer, so registration happens before the activity starts, which
     * Activity Result APIs require. An empty selection leads to no upload.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), GalleryResultCallback(
        SimpleGalleryListener(this) { entities: MutableList<ScanEntity> ->
            if (entities.isNotEmpty()) {
                uploadAvatar(entities)
            }
        }
    ))

    /**
     * Only list[0] is used; the non-empty check in the listener keeps this index valid.
     */
    private fun uploadAvatar(list: List<ScanEntity>) {
        val file = GalleryUtils.getFileFromScanEntity(this, list[0])
        // If no file can be made from the entity, nothing happens and no loading overlay appears.
        file?.let {
            val fileSuffix = it.extension
            // For example, "photo.png" gives "png", while a name with no extension falls back to
            // "jpg".
            val suffix = if (fileSuffix.isEmpty()) "jpg" else fileSuffix
            // 上传路径
            val key = UploadPathUtils.createPath("image/avatar_user", suffix, true)
            this@AGPersonalInformationActivity.showLoadingResId(R.string.uploading)
            fileViewModel.apply {
                // Each callback dismisses or updates the same overlay. On success, the new key
                // becomes the avatar; failure toasts the message; progress 40 shows the uploading
                // string followed by ":40%".
                uploadFileByBig(this@AGPersonalInformationActivity, this@AGPersonalInformationActivity, file, key, onSuccess = {
                    this@AGPersonalInformationActivity.dismissLoading()
                    AGLogger.i(logTag, "new key $it")
                    userViewModel.changeAvatar(it)
                }, onFail = {
                    this@AGPersonalInformationActivity.dismissLoading()
                    ToastUtils.show("${getString(R.string.upload_failed)}:$it")
                }, onProgress = {
                    this@AGPersonalInformationActivity.showLoadingText(getString(R.string.uploading) + ":" + it + "%")
                })
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContent {
            PersonalInfoScreen(userViewModel, pickImageLauncher, this)
        }
    }

    override fun onResume() {
        super.onResume()
        userViewModel.getUserInfo()
    }

}
