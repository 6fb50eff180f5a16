/*
 * Runs a feedback form where the user types up to 1000 characters, may add a contact value under a
 * chosen contact type, and attaches up to five images. Each picked image is uploaded as soon as it
 * is picked, and the form is sent through the feedback view model only after LoginHelper reports
 * success. onCreate reads the intent extras first, then builds the views, then wires the
 * listeners. feedbackFiles and selectedImages are parallel lists in which index i holds the upload
 * result and the picked entity for slot i + 1, and currentImageIndex names the slot that the next
 * preview or reset touches. When the form holds content or files, back presses and the
 * feedback-list menu item first show a confirmation, and confirming calls deleteFile for every
 * uploaded file before leaving.
 */
package com.norbelia.total.activity

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelLazy
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.FeedbackFilesType
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.image.compat.Gallery
import com.norbelia.total.image.compat.extensions.callbacks.GalleryResultCallback
import com.norbelia.total.image.gallery.entity.ScanEntity
import com.norbelia.total.image.material.activity.MaterialGalleryActivity
import com.norbelia.total.image.sample.callbacks.SimpleGalleryListener
import com.norbelia.total.image.utils.GalleryUtils
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.ContactValidator
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.utils.FeedbackNavigator
import com.norbelia.total.utils.LocaleUtils
import com.norbelia.total.utils.LoginHelper
import com.norbelia.total.utils.MediaSourceDialog
import com.norbelia.total.utils.PlaceholderUtils
import com.norbelia.total.utils.ToolbarUtils
import com.norbelia.total.utils.UploadPathUtils
import com.norbelia.total.utils.UserUtils
import com.norbelia.total.viewmodel.AGFeedBackViewModel
import com.norbelia.total.viewmodel.AGFileViewModel
import com.bumptech.glide.Glide
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.kongzue.dialogx.dialogs.MessageDialog
import databinding.ActivityAgFeedbackBinding
import dialog.FeedbackDialogs
import java.io.File
import permission.PermissionInterceptor
import com.norbelia.total.R.array as StringArrays
import com.norbelia.total.R.color as Colors
import com.norbelia.total.R.drawable as Drawables
import com.norbelia.total.R.id as Ids
import com.norbelia.total.R.menu as Menus
import com.norbelia.total.R.string as Strings
import toast.ToastUtils

class AGFeedBackActivity : AGBaseActivity() {

    private lateinit var mBinding: ActivityAgFeedbackBinding

    /**
     * Comes from the isRequireImage extra. When true, the required marker is shown, and both the
     * submit button and submitFeedback need at least one uploaded file.
     */
    private var requireImage = false

    /**
     * Resolved on the first read of feedbackViewModel, from this activity's ViewModelStore and
     * default factory. The null producer makes CreationExtrasProvider fall back to the activity's
     * default creation extras.
     */
    private val feedbackViewModelLazy: Lazy<AGFeedBackViewModel> =
        ViewModelLazy(
            AGFeedBackViewModel::class,
            ViewModelStoreProvider(this),
            DefaultViewModelFactoryProvider(this),
            CreationExtrasProvider(null, this),
        )

    /**
     * Built like the feedback model but through the File* providers, which resolve to the same
     * activity store, default factory and default extras.
     */
    private val fileViewModelLazy: Lazy<AGFileViewModel> =
        ViewModelLazy(
            AGFileViewModel::class,
            FileViewModelStoreProvider(this),
            FileViewModelFactoryProvider(this),
            FileCreationExtrasProvider(null, this),
        )

    val feedbackViewModel: AGFeedBackViewModel
        get() = feedbackViewModelLazy.value

    val fileViewModel: AGFileViewModel
        get() = fileViewModelLazy.value

    /**
     * Written only by the spinner listener and empty until the listener fires. submitFeedback uses
     * it as the prefix of extraInfo and to pick which contact format check runs.
     */
    var selectedCategory: String = ""

    /**
     * Caps the attachments. The gallery is asked for maxImageCount minus the images already
     * selected, for example 5 - 2 = 3 more.
     */
    private val maxImageCount = 5

    /**
     * The 1-based slot that the next upload preview is drawn into. It is raised after each
     * successful upload and reset by removeImageAt and by the delete paths.
     */
    private var currentImageIndex = 1

    private val logTag = "AGFeedBackActivity"

    /**
     * Set once by readIntentExtras and only read afterwards, by initView, the text fields and
     * submitFeedback.
     */
    private var title: String = ""
    private var content: String = ""
    private var description: String = ""
    private var defaultCategory: String = ""
    private var contentHint: String = ""

    /**
     * True when the resolved title equals the default title, whether the extra was missing, empty
     * or the same text. The flag is passed to the exit confirmation dialog.
     */
    private var titleIsDefault: Boolean = true


    /**
     * Kept index-aligned with feedbackFiles: both lists gain an entry together on upload success
     * and are shifted and shrunk together in removeImageAt.
     */
    private val selectedImages = ArrayList<ScanEntity>()

    /**
     * Holds the uploaded attachments in slot order. Its size decides whether a slot tap deletes or
     * picks, and whether the image requirement is met.
     */
    private val feedbackFiles = ArrayList<FeedbackFilesType>()

    /**
     * Enforced twice: the text watcher cuts longer text down to this length, and submitFeedback
     * rejects trimmed content longer than it.
     */
    val maxContentLength = 1000

    /**
     * Keyed by remote path, with 0 stored when an upload starts. The map is cleared at the start
     * of each batch, so an empty map after the batch loop means no upload was started.
     */
    private val uploadProgress = hashMapOf<String, Int>()

    /**
     * Each started upload appends its remote path here.
     */
    private val uploadingKeys = ArrayList<String>()

    /**
     * Registered while the activity is being constructed, as activity-result launchers must be
     * registered before the activity starts. Picked entities come back through
     * SimpleGalleryListener to onGalleryResources.
     */
    private val galleryLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            GalleryResultCallback(
                SimpleGalleryListener(this) { onGalleryResources(it) },
            ),
        )

    /**
     * Missing or empty string extras fall back to resources, except category, which falls back to
     * a literal, and content, which defaults to empty. This must run before initView, which reads
     * every field set here.
     */
    private fun readIntentExtras() {
        val defaultTitle = resources.getString(Strings.feedback_title)
        title = intent.getStringExtra("title").takeUnless { it.isNullOrEmpty() } ?: defaultTitle
        description = intent.getStringExtra("desc").takeUnless { it.isNullOrEmpty() }
            ?: resources.getString(Strings.feedback_description)
        // The fallback is a literal rather than a resource, so it is the same text in every
        // locale. It is sent as the category argument of feedBack.
        defaultCategory = intent.getStringExtra("category").takeUnless { it.isNullOrEmpty() }
            ?: "\u610f\u89c1\u53cd\u9988"
        contentHint = intent.getStringExtra("contentHint").takeUnless { it.isNullOrEmpty() }
            ?: resources.getString(Strings.feedback_content_hint)
        // The comparison is made after the fallback, so an extra that equals the default text also
        // counts as the default title.
        titleIsDefault = title == defaultTitle
        requireImage = intent.getBooleanExtra("isRequireImage", false)
        content = intent.getStringExtra("content") ?: ""
    }

    /**
     * The selected entry's text is compared in submitFeedback against the contact_phone,
     * contact_email, contact_wechat and contact_qq strings, so an entry runs a format check only
     * if its text matches one of those strings exactly.
     */
    private fun setupCategorySpinner() {
        val categories = resources.getStringArray(StringArrays.contact_types)
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories)
        mBinding.spinnerContactType.adapter = adapter
        mBinding.spinnerContactType.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    selectedCategory = parent.getItemAtPosition(position).toString()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    // With nothing selected, the first array entry is used as the category.
                    selectedCategory = categories[0]
                }
            }
    }

    private fun initView() {
        ToolbarUtils.setupToolbar(this, title, mBinding.agToolbar)
        // The contact row appears only when the resolved title equals the default feedback title,
        // so a caller that passes a custom title hides it.
        val showCategorySpinner = title == resources.getString(Strings.feedback_title)
        if (showCategorySpinner) {
            mBinding.llContactType.visibility = View.VISIBLE
        } else {
            mBinding.llContactType.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(content)) {
            mBinding.etContent.setText(content)
        }
        mBinding.etContent.setHint(contentHint)
        mBinding.tvDesc.text = description
        mBinding.tvRequired.visibility = if (requireImage) View.VISIBLE else View.GONE
    }

    private fun bindListeners() {
        setupCategorySpinner()

        val textWatcher =
            object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val length = s.length
                    // Over the limit, the text is cut to its first maxContentLength characters and
                    // the cursor moves to the end. The setText call fires onTextChanged again with
                    // length 1000, and that call takes this branch and updates the counter. For
                    // example, pasting up to 1012 characters shows the toast with 12.
                    if (length <= maxContentLength) {
                        mBinding.tvCount.text = "$length/$maxContentLength"
                    } else {
                        mBinding.etContent.setText(mBinding.etContent.text.toString().substring(0, maxContentLength))
                        mBinding.etContent.setSelection(mBinding.etContent.length())
                        ToastUtils.show(getString(Strings.content_exceeds_limit, length - maxContentLength))
                    }
                    // The field's own length, which the truncation above may have changed.
                    updateSubmitButton(mBinding.etContent.length())
                }

                override fun afterTextChanged(s: Editable) {
                }
            }

        mBinding.etContent.addTextChangedListener(textWatcher)

        // The small delete icons delete at once, while a tap on a filled image slot asks for
        // confirmation first through handleSlotTap.
        mBinding.ivAfbDelete1.setOnClickListener { deleteImageAtSlot(1) }
        mBinding.ivAfbDelete2.setOnClickListener { deleteImageAtSlot(2) }
        mBinding.ivAfbDelete3.setOnClickListener { deleteImageAtSlot(3) }
        mBinding.ivAfbDelete4.setOnClickListener { deleteImageAtSlot(4) }
        mBinding.ivAfbDelete5.setOnClickListener { deleteImageAtSlot(5) }
        mBinding.ivAfb1.setOnClickListener { handleSlotTap(1) }
        mBinding.ivAfb2.setOnClickListener { handleSlotTap(2) }
        mBinding.ivAfb3.setOnClickListener { handleSlotTap(3) }
        mBinding.ivAfb4.setOnClickListener { handleSlotTap(4) }
        mBinding.ivAfb5.setOnClickListener { handleSlotTap(5) }
        // submitFeedback runs only from onSuccess, so a failed login leaves the form untouched.
        mBinding.btnSubmit.setOnClickListener {
            LoginHelper.with(this).setLoginCallback(object : LoginCallback {
                override fun onSuccess(userInfo: AGV2UserInfo) {
                    submitFeedback()
                }

                override fun onFailure(status: LoginFailedStatus) {
                }
            }).start()
        }
    }

    /**
     * Checks run in a fixed order: length, emptiness, required image, then contact format. The
     * first failure shows a toast and returns. Only after every check passes are the user, device,
     * version and locale values gathered, loading shown and the request handed to feedBack, and
     * both of its callbacks dismiss the loading.
     */
    fun submitFeedback() {
        val content = mBinding.etContent.text.toString().trim()
        val contact = mBinding.etContact.text.toString().trim()
        // A category C with contact X gives "C-X". An empty contact sends an empty string even
        // when a category is chosen.
        val extraInfo =
            if (TextUtils.isEmpty(contact)) "" else "$selectedCategory-$contact"
        // Trimmed content of up to maxContentLength characters is sent.
        if (content.length > maxContentLength) {
            ToastUtils.show(Strings.feedback_content_too_long)
            return
        }
        if (content.isEmpty()) {
            ToastUtils.show(getString(Strings.feedback_content_empty))
            return
        }
        // This counts uploaded files, not picked ones, so a pick whose upload failed does not meet
        // the requirement.
        if (requireImage && feedbackFiles.size == 0) {
            ToastUtils.show(getString(Strings.feedback_image_required))
            return
        }
        // Only the four known category texts are checked. Any other text, including an empty
        // selectedCategory, sends the contact unchecked.
        if (contact.isNotEmpty()) {
            when (selectedCategory) {
                getString(Strings.contact_phone) -> {
                    if (!ContactValidator.isPhone(contact)) {
                        ToastUtils.show(
                            String.format(
                                getString(Strings.contact_format_invalid),
                                getString(Strings.contact_phone),
                            ),
                        )
                        return
                    }
                }

                getString(Strings.contact_email) -> {
                    if (!ContactValidator.isEmail(contact)) {
                        ToastUtils.show(
                            String.format(
                                getString(Strings.contact_format_invalid),
                                getString(Strings.contact_email),
                            ),
                        )
                        return
                    }
                }

                getString(Strings.contact_wechat) -> {
                    if (!ContactValidator.isWeChat(contact)) {
                        ToastUtils.show(
                            String.format(
                                getString(Strings.contact_format_invalid),
                                getString(Strings.contact_wechat),
                            ),
                        )
                        return
                    }
                }

                getString(Strings.contact_qq) -> {
                    if (!ContactValidator.isQQ(contact)) {
                        ToastUtils.show(
                            String.format(
                                getString(Strings.contact_format_invalid),
                                getString(Strings.contact_qq),
                            ),
                        )
                        return
                    }
                }
            }
        }
        val userId = UserUtils.getUserId(this)
        val deviceIdentifier = DeviceUtils
        val deviceId = deviceIdentifier.getDeviceId(this)
        val deviceModel = deviceIdentifier.getDeviceModel()
        // Stays empty when the package lookup throws or versionName is null, and is trimmed
        // otherwise.
        var appVersion = ""
        try {
            packageManager.getPackageInfo(packageName, 0).versionName?.trim()?.let {
                appVersion = it
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val locale = LocaleUtils.getLocale(this)
        // The loading stays visible until one of the two callbacks below dismisses it.
        showLoading()
        feedbackViewModel.feedBack(
            packageName,
            content,
            extraInfo,
            userId,
            deviceId,
            appVersion,
            deviceModel,
            locale,
            defaultCategory,
            feedbackFiles,
            {
                showSuccessDialog()
            },
            {
                onFeedbackError(it)
            },
        )
    }


    /**
     * The dialog cannot be cancelled, so pressing OK is the only way out. OK sets RESULT_OK for
     * the caller and finishes the activity.
     */
    private fun showSuccessDialog() {
        dismissLoading()
        MessageDialog.show(
            getString(Strings.feedback_success_title),
            getString(Strings.feedback_success_message),
            getString(android.R.string.ok),
        ).setOkButton { _, _ ->
            setResult(RESULT_OK)
            finish()
            false
        }.setCancelable(false)
    }

    private fun onFeedbackError(it: String) {
        dismissLoading()
        ToastUtils.show(it)
    }


    /**
     * With no files, doSomething runs at once. Otherwise one delete starts per file with its
     * 1-based slot, and doSomething runs from the delete success that leaves selectedImages empty.
     * If any delete fails, that file stays in the list and doSomething does not run.
     */
    fun deleteAllFiles(doSomething: () -> Unit) {
        if (feedbackFiles.size == 0) {
            doSomething()
            return
        }
        feedbackFiles.forEachIndexed { index, feedbackFilesType ->
            currentImageIndex = index + 1
            deleteUploadedFile(index + 1, feedbackFilesType.qiniuKey, doSomething)
        }
    }

    /**
     * On success, the slot is removed locally, and onAllDeleted runs once no picked images remain.
     * Single-slot deletes pass an empty lambda.
     */
    private fun deleteUploadedFile(index: Int, key: String, onAllDeleted: () -> Unit) {
        showLoadingResId(Strings.deleting)
        fileViewModel.deleteFile(key, {
            removeImageAt(index)
            dismissLoading()
            if (selectedImages.isEmpty()) {
                onAllDeleted()
            }
        }, {
            dismissLoading()
            // The slot tapped stays filled, so the next upload goes after the last file.
            currentImageIndex = feedbackFiles.size + 1
            ToastUtils.show(it)
        })
    }

    /**
     * A slot past the last uploaded file finds no entry, so only currentImageIndex changes.
     */
    private fun deleteImageAtSlot(slot: Int) {
        currentImageIndex = slot
        val uploadedFile = feedbackFiles.getOrNull(slot - 1)
        uploadedFile?.let {
            deleteUploadedFile(slot, it.qiniuKey) {}
        }
    }

    /**
     * Packs both lists by shifting every entry after the 1-based slot left by one, then dropping
     * the last position. It then resets the slot that was last filled before the removal to the
     * add-image icon, hides that slot's delete icon and the frame after it, and points
     * currentImageIndex at that slot. Finally it redraws the remaining images from the first slot.
     */
    fun removeImageAt(index: Int) {
        val binding = mBinding
        val currentCount = feedbackFiles.count { it != null }

        for (i in feedbackFiles.indices) {
            // For example, with 3 files and index 1, entries 1 and 2 move to positions 0 and 1,
            // and position 2 is left as a copy of position 1.
            if (i >= index - 1 && i != feedbackFiles.size - 1) {
                feedbackFiles[i] = feedbackFiles[i + 1]
                selectedImages[i] = selectedImages[i + 1]
            }
        }
        // After the shift, the last position holds a copy of its neighbour, or is itself the
        // target when the last slot was chosen, so removing it keeps the lists packed.
        val removedIndex = currentCount - 1
        val removedKey = feedbackFiles.getOrNull(removedIndex)?.qiniuKey
        feedbackFiles.removeAt(removedIndex)
        selectedImages.removeAt(removedIndex)

        updateSubmitButton(binding.etContent.text.length)
        uploadProgress.remove(removedKey)
        uploadingKeys.remove(removedKey)

        // The cleared slot is the one that was last filled, because the images moved left. For
        // example, 3 files before removal clears slot 3 and hides flNext4.
        when (currentCount) {
            1 -> {
                // Every Glide load here runs only when a placeholder drawable is available. With a
                // null placeholder, the slot keeps its old image.
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(Drawables.ic_add_image)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb1)
                }
                binding.ivAfbDelete1.visibility = View.GONE
                binding.flNext2.visibility = View.INVISIBLE
                currentImageIndex = 1
            }

            2 -> {
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(Drawables.ic_add_image)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb2)
                }
                binding.ivAfbDelete2.visibility = View.GONE
                binding.flNext3.visibility = View.INVISIBLE
                currentImageIndex = 2
            }

            3 -> {
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(Drawables.ic_add_image)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb3)
                }
                binding.ivAfbDelete3.visibility = View.GONE
                binding.flNext4.visibility = View.INVISIBLE
                currentImageIndex = 3
            }

            4 -> {
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(Drawables.ic_add_image)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb4)
                }
                binding.ivAfbDelete4.visibility = View.GONE
                binding.flNext5.visibility = View.INVISIBLE
                currentImageIndex = 4
            }

            5 -> {
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(Drawables.ic_add_image)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb5)
                }
                binding.ivAfbDelete5.visibility = View.GONE
                currentImageIndex = 5
            }
        }

        // Every remaining image is reloaded because the shift moved images to earlier slots. List
        // positions 0 to 4 map to slots 1 to 5 through imageViewAt.
        selectedImages.forEachIndexed { pos, entity ->
            entity?.let {
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let { drawable ->
                    Glide
                        .with(this)
                        .load(entity.uri)
                        .placeholder(drawable)
                        .error(drawable)
                        .into(imageViewAt(pos))
                }
            }
        }
    }

    /**
     * Any position other than 1 to 4, including 0, returns the first slot.
     */
    private fun imageViewAt(pos: Int): ImageView {
        return when (pos) {
            1 -> mBinding.ivAfb2
            2 -> mBinding.ivAfb3
            3 -> mBinding.ivAfb4
            4 -> mBinding.ivAfb5
            else -> mBinding.ivAfb1
        }
    }


    /**
     * A slot at or below the number of uploaded files offers deletion, and a later slot opens the
     * source chooser. For example, with 2 files, tapping slot 2 asks to delete and tapping slot 3
     * opens the chooser.
     */
    private fun handleSlotTap(slot: Int) {
        if (feedbackFiles.size >= slot) {
            FeedbackDialogs.showDeleteImageDialog(this) {
                deleteImageAtSlot(slot)
            }
        } else {
            MediaSourceDialog.show(this, {
                pickFromGallery()
            }, {
                pickFromCamera()
            })
        }
    }

    private fun pickFromGallery() {
        requestGalleryPermission(multipleSelection = true)
    }

    /**
     * The camera choice also goes to the gallery; it differs only by passing single selection,
     * which also changes the permission asked for on Android 13 and later, and the title.
     */
    private fun pickFromCamera() {
        requestGalleryPermission(multipleSelection = false)
    }

    private fun onGalleryResources(scanEntityList: List<ScanEntity>) {
        AGLogger.d(logTag, "onGalleryResources: ${scanEntityList.size}")
        if (scanEntityList.isNotEmpty()) {
            addScanEntities(scanEntityList)
        }
    }

    /**
     * On API 33 and later, multiple selection asks for the media images permission and single
     * selection asks for the user-selected visual media permission. Older versions ask for
     * external storage read.
     */
    private fun requestGalleryPermission(multipleSelection: Boolean) {
        val permission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (multipleSelection) {
                    PermissionLists.getReadMediaImagesPermission()
                } else {
                    PermissionLists.getReadMediaVisualUserSelectedPermission()
                }
            } else {
                PermissionLists.getReadExternalStoragePermission()
            }

        val buttonTextRes =
            if (multipleSelection) {
                Strings.gallery_title_multiple
            } else {
                Strings.gallery_title_single
            }

        XXPermissions
            .with(this)
            .permission(permission)
            .interceptor(
                PermissionInterceptor(
                    getString(Strings.permission_request_title),
                    getString(Strings.permission_request_message),
                ),
            ).request { _, denied: List<String> ->
                if (denied.isEmpty()) {
                    // The gallery's limit is the room left, for example 3 picks when 2 images are
                    // already selected.
                    Gallery.startGallery(
                        this,
                        GalleryUtils.createGalleryConfigs(
                            this,
                            multipleSelection,
                            maxImageCount - selectedImages.size,
                            false,
                        ),
                        GalleryUtils.createMaterialGalleryConfig(this, buttonTextRes),
                        MaterialGalleryActivity::class.java,
                        galleryLauncher,
                    )
                } else if (XXPermissions.isDoNotAskAgainPermissions(this, denied)) {
                    // Permissions denied with "don't ask again" cannot be requested again here, so
                    // the user is sent to the permission page for the denied list.
                    ToastUtils.show(Strings.permission_denied_forever)
                    XXPermissions.startPermissionActivity(this, denied)
                } else {
                    ToastUtils.show(Strings.permission_denied)
                }
            }
    }

    /**
     * Each upload in the batch shows, updates and dismisses the shared loading state.
     */
    private fun addScanEntities(items: List<ScanEntity>) {
        showLoading()

        uploadProgress.clear()
        items.forEach { uploadScanEntity(it) }
        // No item resolved to a file, so no upload will dismiss the loading.
        if (uploadProgress.isEmpty()) {
            dismissLoading()
        }
    }

    /**
     * On success, the entry and the entity are appended together so both lists stay aligned, the
     * submit button is re-evaluated, and the preview is drawn into currentImageIndex. On failure,
     * nothing is added, so the slot stays empty and can be tapped again.
     */
    private fun uploadScanEntity(item: ScanEntity) {
        // An item whose file cannot be resolved is skipped.
        val localFile = GalleryUtils.getFileFromScanEntity(this, item) ?: return
        val remotePath = buildServerPath(item)
        showLoadingResId(Strings.uploading)
        uploadProgress[remotePath] = 0
        uploadingKeys.add(remotePath)
        fileViewModel.uploadFileByBig(
            this,
            this,
            localFile,
            remotePath,
            {
                dismissLoading()
                feedbackFiles.add(FeedbackFilesType(item.isVideo, it))
                selectedImages.add(item)
                updateSubmitButton(mBinding.etContent.text.length)
                showPreview(localFile)
                // Raised only after showPreview, so the preview lands in the slot this file now
                // fills.
                currentImageIndex++
            },
            {
                dismissLoading()
                AGLogger.d(logTag, "onFailed: $it")
                ToastUtils.show(getString(Strings.upload_failed) + ":" + it)
            },
            {
                // The value is the percentage passed back by the view model, for example 42 shows
                // the uploading label followed by ":42%".
                showLoadingText("${getString(Strings.uploading)}:$it%")
            },
        )
    }

    /**
     * Draws the local file into slot currentImageIndex, shows its delete icon and reveals the next
     * slot's frame, except for slot 5, which has no next frame. Values outside 1 to 5 draw
     * nothing.
     */
    private fun showPreview(localFile: File) {
        val binding = mBinding
        when (currentImageIndex) {
            1 -> {
                if (binding.ivAfb1.visibility != View.VISIBLE) {
                    binding.ivAfb1.visibility = View.VISIBLE
                }
                if (binding.ivAfbDelete1.visibility != View.VISIBLE) {
                    binding.ivAfbDelete1.visibility = View.VISIBLE
                }
                if (binding.flNext2.visibility != View.VISIBLE) {
                    binding.flNext2.visibility = View.VISIBLE
                }
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(localFile)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb1)
                }
            }

            2 -> {
                if (binding.ivAfb2.visibility != View.VISIBLE) {
                    binding.ivAfb2.visibility = View.VISIBLE
                }
                if (binding.ivAfbDelete2.visibility != View.VISIBLE) {
                    binding.ivAfbDelete2.visibility = View.VISIBLE
                }
                if (binding.flNext3.visibility != View.VISIBLE) {
                    binding.flNext3.visibility = View.VISIBLE
                }
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(localFile)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb2)
                }
            }

            3 -> {
                if (binding.ivAfb3.visibility != View.VISIBLE) {
                    binding.ivAfb3.visibility = View.VISIBLE
                }
                if (binding.ivAfbDelete3.visibility != View.VISIBLE) {
                    binding.ivAfbDelete3.visibility = View.VISIBLE
                }
                if (binding.flNext4.visibility != View.VISIBLE) {
                    binding.flNext4.visibility = View.VISIBLE
                }
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(localFile)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb3)
                }
            }

            4 -> {
                if (binding.ivAfb4.visibility != View.VISIBLE) {
                    binding.ivAfb4.visibility = View.VISIBLE
                }
                if (binding.ivAfbDelete4.visibility != View.VISIBLE) {
                    binding.ivAfbDelete4.visibility = View.VISIBLE
                }
                if (binding.flNext5.visibility != View.VISIBLE) {
                    binding.flNext5.visibility = View.VISIBLE
                }
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(localFile)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb4)
                }
            }

            5 -> {
                if (binding.ivAfb5.visibility != View.VISIBLE) {
                    binding.ivAfb5.visibility = View.VISIBLE
                }
                if (binding.ivAfbDelete5.visibility != View.VISIBLE) {
                    binding.ivAfbDelete5.visibility = View.VISIBLE
                }
                val placeholder = PlaceholderUtils.getPlaceholder(this)
                placeholder?.let {
                    Glide
                        .with(this)
                        .load(localFile)
                        .placeholder(it)
                        .error(it)
                        .into(binding.ivAfb5)
                }
            }
        }
    }

    /**
     * Returns an empty path when the file cannot be resolved. Otherwise UploadPathUtils builds the
     * path under image/feedback with the extension found below.
     */
    private fun buildServerPath(item: ScanEntity): String {
        val localFile = GalleryUtils.getFileFromScanEntity(this, item) ?: return ""
        val customPath = localFile.absolutePath
        // The extension is the text after the last dot of the absolute path, for example a.b.jpg
        // gives jpg. A path without any dot uses the literal fallback.
        val extension =
            if (customPath.contains(".")) {
                customPath.split(".").last()
            } else {
                "unknow"
            }
        return UploadPathUtils.createPath(
            "image/feedback",
            extension,
            true,
        )
    }


    /**
     * Submit is enabled when the length is within 1 to maxContentLength and, if an image is
     * required, at least one file is uploaded. For example, 0 or 1001 characters disables it. The
     * delegate background color follows the enabled state.
     */
    private fun updateSubmitButton(contentLength: Int) {
        val binding = mBinding
        var hasFile = true
        if (requireImage) {
            hasFile = feedbackFiles.size > 0
        }
        val isValid = contentLength in 1..maxContentLength &&
                hasFile

        binding.btnSubmit.isEnabled = isValid
        if (isValid) {
            binding
                .btnSubmit
                .delegate
                .setBackgroundColor(
                    resources.getColor(
                        Colors.submit_enabled,
                    ),
                )
        } else {
            binding
                .btnSubmit
                .delegate
                .setBackgroundColor(
                    resources.getColor(
                        Colors.submit_disabled,
                    ),
                )
        }
    }

    /**
     * With neither trimmed content nor uploaded files, the action runs at once. Otherwise a
     * confirmation dialog appears, whose third argument is true only when files exist without
     * content. Confirming deletes all uploaded files, and the action runs only once that finishes.
     */
    private fun confirmBeforeAction(action: () -> Unit) {
        val content =
            mBinding
                .etContent
                .text
                ?.trim()
                .toString()
        val hasContent = !TextUtils.isEmpty(content)
        val hasFiles = feedbackFiles.size != 0
        if (!hasContent && !hasFiles) {
            action.invoke()
        } else if (!hasContent && hasFiles) {
            FeedbackDialogs.showExitConfirmDialog(this, titleIsDefault, true) {
                deleteAllFiles {
                    action.invoke()
                }
            }
        } else if (hasContent && !hasFiles) {
            FeedbackDialogs.showExitConfirmDialog(this, titleIsDefault, false) {
                deleteAllFiles {
                    action.invoke()
                }
            }
        } else {
            FeedbackDialogs.showExitConfirmDialog(this, titleIsDefault, false) {
                deleteAllFiles {
                    action.invoke()
                }
            }
        }
    }

    /**
     * The callback is enabled, so every back press goes through confirmBeforeAction instead of
     * finishing directly.
     */
    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    confirmBeforeAction { finish() }
                }
            },
        )
    }

    override fun getEdgeToEdgeFlexView(): View? {
        return mBinding.llContent
    }

    /**
     * The binding must exist before any view access, readIntentExtras must fill the fields that
     * initView shows, and listeners are attached only after the initial view state is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityAgFeedbackBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        readIntentExtras()
        initView()
        bindListeners()
        registerBackHandler()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(Menus.menu_feedback, menu)
        return true
    }

    /**
     * The feedback-list item goes through the same confirmation as back, so uploaded files are
     * deleted before navigating away when the user confirms.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == Ids.action_feedback_list) {
            confirmBeforeAction { FeedbackNavigator.openFeedbackList(this) }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
