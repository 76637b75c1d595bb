/*
 * Collects a feedback text, a feedback type chosen from chips and optional image or video
 * attachments, uploads each attachment on its own, and then submits everything in one call.
 * onCreate binds the views, stores the launch extras in pending fields and loads the project
 * config. applyProjectConfig then sets up the input and the attachment grid and only after that
 * applies the pending type, text and attachment paths, so the config has to exist before those
 * steps run. Attachments arrive either as file paths passed at launch or as URIs from the picker.
 * In both cases an item is added to the adapter in an uploading state under its absolute path and
 * is later replaced by a remote Attachment when the upload succeeds. Submitting is refused while
 * any upload is still running.
 */
package com.brarara.qianji.ui.feedback.submit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import accessibility.BillDescriptions
import com.peldelix.sdk.model.Attachment
import com.peldelix.sdk.model.FeedbackType
import com.peldelix.sdk.model.FileType
import com.peldelix.sdk.model.ProjectConfig
import com.peldelix.sdk.model.Result
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.gson.Gson
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Image
import com.brarara.qianji.ui.imagepreview.ImagePreviewActivity
import b.PhotoPickContract
import a5.UploadManager
import filetype.FileTypeDetector
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kk.CrashReporter
import kk.UriHelper
import com.brarara.qianji.ui.base.BaseActivity2
import app.log.Logger
import app.device.vendor.ToastUtils
import lib.base.core.prefs.PrefUtils
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.launch

class FeedbackSubmitActivity : BaseActivity2() {

  companion object {

    private const val EXTRA_FEEDBACK_CONTENT = "extra_feedback_content"
    private const val EXTRA_FEEDBACK_TYPE = "extra_feedback_type"
    private const val EXTRA_ATTACHMENT_PATHS = "extra_attachment_paths"
    private const val EXTRA_RETURN_TO_AUTO_FLOATING = "extra_return_to_auto_floating"
    /**
     * Prefix given to the temporary files copied from picked URIs in uploadPickedUris.
     */
    const val UploadFileCachePrefix = "peldelix_"

    /**
     * Puts an extra into the intent only for a non-null argument. Passing a null type leaves
     * pendingType null, so the chips keep whatever selection the layout gives them.
     */
    fun startWith(
      context: Context,
      content: String? = null,
      type: FeedbackType? = FeedbackType.ADVICE,
      attachmentPaths: ArrayList<String>? = null,
      launcher: ActivityResultLauncher<Intent>? = null,
      returnToAutoFloating: Boolean = false
    ) {
      val intent = Intent(context, FeedbackSubmitActivity::class.java).apply {
        if (content != null) {
          putExtra(EXTRA_FEEDBACK_CONTENT, content)
        }
        if (type != null) {
          putExtra(EXTRA_FEEDBACK_TYPE, type.name)
        }
        if (attachmentPaths != null) {
          putStringArrayListExtra(EXTRA_ATTACHMENT_PATHS, attachmentPaths)
        }
        putExtra(EXTRA_RETURN_TO_AUTO_FLOATING, returnToAutoFloating)
        // Without a launcher the caller may not be an Activity, so the new-task flag is added.
        // With a launcher the result comes back to that launcher.
        if (launcher == null) {
          addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
      }
      // launch returns Unit, which is non-null, so startActivity is called only when no launcher
      // was given.
      launcher?.launch(intent) ?: context.startActivity(intent)
    }
  }

  private lateinit var typeGroup: ChipGroup
  private lateinit var contentInput: EditText
  private lateinit var attachmentList: RecyclerView
  private lateinit var submitButton: MaterialButton

  private lateinit var attachmentAdapter: AttachmentAdapter

  /**
   * Set when a submit request starts and cleared only on an error result, which blocks a second
   * tap from sending the feedback twice.
   */
  private var submitting: Boolean = false
  /**
   * Written by the chip listener and by restoreType, and read when the feedback is submitted.
   */
  private var feedbackType: FeedbackType = FeedbackType.ADVICE
  
  /**
   * Assigned in applyProjectConfig, which onCreate always reaches through loadProjectConfig. The
   * picker, upload and submit paths all read it.
   */
  private lateinit var projectConfig: ProjectConfig
  /** 从启动 Activity 传入的待上传附件路径列表，需在配置准备好后再上传 */
  private var pendingAttachmentPaths: ArrayList<String>? = null

  /** 从启动 Activity 传入的反馈文本，在 EditText 初始化之前暂存，配置准备好后再设置 */
  private var pendingContent: String? = null

  /** 从启动 Activity 传入的反馈类型，在 UI 初始化之前暂存，配置准备好后再应用 */
  private var pendingType: FeedbackType? = null

  /** Activity 结束时是否返回自动记账悬浮窗 */
  private var returnToAutoFloating: Boolean = false

  /**
   * Registered as a field initializer so that registration happens before the activity starts. The
   * contract returns strings, which are parsed into Uris, and a null result is dropped in
   * handlePickedUris.
   */
  private val filePickerLauncher: ActivityResultLauncher<String> = registerForActivityResult(
    PhotoPickContract()
  ) { handlePickedUris(it?.map(Uri::parse)) }

  override fun getLayout(): Int {
    return R.layout.activity_feedback_submit
  }

  /**
   * Views and chips are set up first because the restore steps write into them. The extras are
   * stored before loadProjectConfig, since applying the config is what uses them.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    initViews()
    setupTypeChips()
    
    // 先保存待上传的附件信息，但不立即处理
    pendingAttachmentPaths = intent.getStringArrayListExtra(EXTRA_ATTACHMENT_PATHS)
    pendingContent = intent.getStringExtra(EXTRA_FEEDBACK_CONTENT)
    val typeName = intent.getStringExtra(EXTRA_FEEDBACK_TYPE)
    if (typeName != null) {
      try {
        // valueOf throws on a name that is not a known type. In that case the error is logged and
        // pendingType stays null.
        pendingType = FeedbackType.valueOf(typeName)
      } catch (e: Exception) {
        Logger.e("无效的反馈类型: $typeName", e)
      }
    }
    returnToAutoFloating = intent.getBooleanExtra(EXTRA_RETURN_TO_AUTO_FLOATING, false)
    
    // 总是加载配置，无论是否有待上传的附件
    loadProjectConfig()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Activity 真正结束时通知显示自动记账悬浮窗
    if (returnToAutoFloating && isFinishing) {
      // isFinishing tells a real finish apart from recreation after a configuration change.
      // runCatching swallows any failure while sending the local broadcast.
      runCatching {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("qianji_auto.SHOW_AUTO_WINDOW"))
      }
    }
  }

  private fun initViews() {
    typeGroup = findViewById(R.id.typeGroup)
    contentInput = findViewById(R.id.contentInput)
    attachmentList = findViewById(R.id.attachmentList)
    submitButton = findViewById(R.id.submitButton)

    submitButton.setOnClickListener { submitFeedback() }
  }

  /**
   * A null or empty prompt leaves the hint from the layout in place.
   */
  private fun applyProjectConfig(config: ProjectConfig) {
    projectConfig = config
    when {
      !projectConfig.feedbackPrompt.isNullOrEmpty() -> contentInput.hint = projectConfig.feedbackPrompt
    }
    // += appends a length filter to the existing filters. Because restoreContent runs afterwards,
    // prefilled text set through setText is also cut to the configured maximum.
    contentInput.filters += InputFilter.LengthFilter(config.feedbackMaxContentLength)
    setupAttachmentList()
    // Type, then text, then attachments: each of these needs the views and the adapter that the
    // steps above have just prepared.
    restoreType()
    restoreContent()
    // 配置准备好后再上传待处理的附件
    uploadPendingAttachments()
  }

  private fun loadProjectConfig() {
    // The config is read from a JSON string cached in preferences. With no cached value, the
    // default config from ProjectConfig is used instead.
    val cachedConfigJson = PrefUtils.getString("peldelix_project_config", null)
    val cachedConfig = if (cachedConfigJson != null) {
      Gson().fromJson(cachedConfigJson, ProjectConfig::class.java)
    } else {
      null
    }
    applyProjectConfig(cachedConfig ?: ProjectConfig.getDefaultConfig(this))    
  }
  
  private fun setupAttachmentList() {
    // When attachments are disabled, the adapter is never created. That is why
    // uploadPendingAttachments and submitFeedback check isInitialized before using it.
    if (!projectConfig.feedbackAttachmentEnabled || projectConfig.maxAttachments <= 0) {
      attachmentList.visibility = View.GONE
    } else {
      val maxAttachments = projectConfig.maxAttachments
      attachmentAdapter = AttachmentAdapter(
        maxAttachments,
        { pickFile() },
        { position -> openAttachment(position) },
        false,
      )
      // The grid has four columns, and the same count is passed to the spacing decoration so that
      // it can find the first and last columns.
      val spanCount = 4
      val spacing = attachmentList.resources.getDimensionPixelSize(R.dimen.item_spacing)
      attachmentList.apply {
        addItemDecoration(AttachmentGridSpacing(spanCount, spacing))
        layoutManager = GridLayoutManager(context, spanCount)
        adapter = attachmentAdapter
      }
      attachmentList.visibility = View.VISIBLE
      attachmentList.adapter = attachmentAdapter
    }
  }

  /**
   * Each chip gets a spoken description built from its own label.
   */
  private fun setupTypeChips() {
    for (i in 0 until typeGroup.childCount) {
      (typeGroup.getChildAt(i) as? Chip)?.let { chip ->
        val chipText = chip.text?.toString() ?: ""
        chip.contentDescription = getString(R.string.feedback_type_select_hint, chipText)
      }
    }
    // Each known chip id maps to its type. Any other id, such as the one reported when nothing is
    // checked, falls back to ADVICE.
    typeGroup.setOnCheckedChangeListener { group, checkedId ->
      feedbackType = when (checkedId) {
        R.id.typeAdvice -> FeedbackType.ADVICE
        R.id.typeError -> FeedbackType.ERROR
        R.id.typeAsk -> FeedbackType.ASK
        R.id.typeHelp -> FeedbackType.HELP
        R.id.typeOther -> FeedbackType.OTHER
        else -> FeedbackType.ADVICE
      }
      // 为无障碍播报选中的类型名，不弹 Toast
      group.findViewById<Chip>(checkedId)?.let { chip ->
        val label = chip.text?.toString() ?: ""
        // The selected type is announced to accessibility services instead of being shown in a
        // toast.
        BillDescriptions.announce(
          group,
          getString(R.string.feedback_type_selected_hint, label)
        )
      }
    }
  }

  fun pickFile() {
    // The picker is asked for any type, and uploadPickedUris later rejects anything that is not an
    // image or a video.
    filePickerLauncher.launch("*/*")
  }

  /**
   * 统一的附件处理入口：取出待处理的附件路径列表并逐个上传
   */
  private fun uploadPendingAttachments() {
    // The paths are used only once, because the field is cleared before the config checks. Paths
    // that arrive while attachments are disabled are dropped, not kept for later.
    val paths = pendingAttachmentPaths
    if (paths.isNullOrEmpty()) return
    
    pendingAttachmentPaths = null  // 清空，避免重复处理
    
    // 确保 Adapter 已初始化且配置允许附件
    if (!::attachmentAdapter.isInitialized || 
        !projectConfig.feedbackAttachmentEnabled || 
        projectConfig.maxAttachments <= 0) {
      return
    }
    
    // 只处理配置允许的最大数量的附件
    val maxCount = paths.size.coerceAtMost(projectConfig.maxAttachments)
    // The loop runs in the lifecycle scope, so it stops when the activity is destroyed.
    lifecycleScope.launch {
      for (i in 0 until maxCount) {
        val path = paths[i]
        try {
          val file = File(path)
          if (!file.exists()) {
            continue
          }
          // 文件大小超过限制，提示并跳过
          if (file.length() > projectConfig.maxUploadFileSize) {
            // The limit is shown in whole megabytes using integer division, so a limit of
            // 10,485,760 bytes shows 10 and a limit of 1.5 MB shows 1.
            val maxSizeMB = projectConfig.maxUploadFileSize / 1024 / 1024
            ToastUtils.getInstance().showError(
              thisActivity(),
              getString(R.string.feedback_file_size_limit, maxSizeMB)
            )
            continue
          }
          
          val fileType = FileTypeDetector.detect(file.absolutePath)
          // 添加到 adapter 并显示上传中状态
          attachmentAdapter.addUploading(file.absolutePath)
          
          Logger.d("====上传附件 ${file.path} name=${file.name} fileType=${fileType}")
          // Each file is uploaded separately, and its result is handled in the callback.
          UploadManager.getInstance().uploadFile(file) { result ->
            handleAttachmentResult(file, fileType, path, result)
          }
        } catch (e: Exception) {
          ToastUtils.getInstance()
            .showErrorResId(thisActivity(), R.string.feedback_upload_failed_hint)
          CrashReporter.record("PeldeLix-handleIncomingAttachments-Error:",e)
        }
      }
    }
  }

  /**
   * On success the uploading item is replaced by a remote Attachment. The local file is deleted
   * only when it lies under the app's cache or files directory, so files that were passed in from
   * elsewhere are kept. On error a toast is shown and the exception is recorded.
   */
  private fun handleAttachmentResult(
    file: File,
    fileType: FileType,
    originalPath: String,
    result: Result<*>
  ) {
    when (result) {
      is Result.Success<*> -> {
        val fileUrl = result.data as String
        attachmentAdapter.updateToUploaded(
          file.absolutePath,
          Attachment(file.name, fileUrl, fileType)
        )
        // 原始文件位于应用缓存目录或文件目录时，删除该缓存文件
        if (originalPath.startsWith(cacheDir.absolutePath) ||
          originalPath.startsWith(filesDir.absolutePath)
        ) {
          Logger.d("====上传附件，删除缓存 ${file.path}")
          file.delete()
        }
      }

      is Result.Error -> {
        ToastUtils.getInstance()
          .showErrorResId(thisActivity(), R.string.feedback_upload_failed_hint)
        result.exception.printStackTrace()
        CrashReporter.record("PeldeLix-handleIncomingAttachments-Error:",result.exception)
      }
    }
  }

  /**
   * Null or empty pending text is left as it is, and nothing is written into the input.
   */
  private fun restoreContent() {
    val content = pendingContent
    if (!content.isNullOrEmpty()) {
      pendingContent = null
      contentInput.setText(content)
    }
  }

  /**
   * check() fires the chip group listener, which sets feedbackType again and announces the
   * selection. OTHER and any other value map to the OTHER chip.
   */
  private fun restoreType() {
    val type = pendingType ?: return
    pendingType = null
    feedbackType = type
    val chipId = when (type) {
      FeedbackType.ADVICE -> R.id.typeAdvice
      FeedbackType.ERROR -> R.id.typeError
      FeedbackType.ASK -> R.id.typeAsk
      FeedbackType.HELP -> R.id.typeHelp
      else -> R.id.typeOther
    }
    typeGroup.check(chipId)
  }

  private fun handlePickedUris(uris: List<Uri>?) {
    if (uris == null) return
    uploadPickedUris(uris)
  }

  /**
   * The file type comes from detecting the local file for a Local item, or from the stored type
   * for a Remote item. Any other kind of item gives null and only a warning is shown.
   */
  private fun openAttachment(position: Int) {
    val all = attachmentAdapter.getAllAttachments()
    val clickItem = all[position]
    val fileType = when (clickItem) {
      is AttachmentAdapter.Item.Local -> FileTypeDetector.detect(clickItem.localFilePath)
      is AttachmentAdapter.Item.Remote -> clickItem.attachment.fileType
      else -> null
    }
    if (fileType == null) {
      ToastUtils.getInstance()
        .showWarning(this, R.string.feedback_open_attachment_not_support)
      return
    }
    // A local video is shared through the app's FileProvider with read permission granted.
    // getUriForFile throws IllegalArgumentException for a file outside the provider's configured
    // paths.
    if (fileType == FileType.VID) {
      val intent = Intent(Intent.ACTION_VIEW)
      if (clickItem is AttachmentAdapter.Item.Local) {
        val file = File(clickItem.localFilePath)
        try {
          val uri = FileProvider.getUriForFile(
            this,
            "${packageName}.fileprovider",
            file
          )
          intent.setDataAndType(uri, "video/*")
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          Logger.d("播放本地视频 file=${file.absolutePath}  exists=${file.exists()} uri=$uri")
        } catch (e: IllegalArgumentException) {
          Logger.e("FileProvider无法为文件创建URI: ${file.absolutePath}", e)
          ToastUtils.getInstance()
            .showError(this, getString(R.string.feedback_open_attachment_failed))
          return
        }
      } else if (clickItem is AttachmentAdapter.Item.Remote) {
        // A Remote video prefers its local copy if that file still exists and falls back to the
        // remote URL. An empty URL shows a warning instead of opening.
        var uri: Uri? = null
        if (clickItem.localFilePath != null) {
          val file = File(clickItem.localFilePath!!)
          if (file.exists()) {
            try {
              uri = FileProvider.getUriForFile(
                this,
                "${packageName}.fileprovider",
                file
              )
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: IllegalArgumentException) {
              Logger.e("FileProvider无法为文件创建URI: ${file.absolutePath}", e)
            }
          }
        }
        if (uri == null) {
          val fileUrl = clickItem.attachment.fileUrl ?: ""
          if (fileUrl.isEmpty()) {
            ToastUtils.getInstance()
              .showWarning(this, getString(R.string.feedback_open_attachment_not_support))
            return
          }
          uri = Uri.parse(fileUrl)
        }
        intent.setDataAndType(uri, "video/*")
      } else {
        ToastUtils.getInstance()
          .showWarning(
            this,
            "${getString(R.string.feedback_open_attachment_not_support)}, clickItem=${(clickItem::class.java.simpleName)}"
          )
        return
      }
      startActivity(intent)
    } else if (fileType == FileType.IMG) {
      // Only image items are passed to the preview. The index begins at the clicked position and
      // goes down by one for each non-image Local or Remote item before it. For example, with
      // items [video, image, image], clicking position 2 gives index 1.
      val images = ArrayList<Image>()
      var index = position
      all.forEachIndexed { itemIndex, item ->
        when (item) {
          is AttachmentAdapter.Item.Local -> {
            val ft = FileTypeDetector.detect(item.localFilePath)
            if (ft == FileType.IMG) {
              images.add(Image.fromPath(null, item.localFilePath))
            } else if (itemIndex < position) {
              index--
            }
          }

          is AttachmentAdapter.Item.Remote -> {
            val ft = item.attachment.fileType
            if (ft == FileType.IMG) {
              images.add(
                Image.fromPath(
                  item.attachment.fileUrl,
                  item.localFilePath,
                )
              )
            } else if (itemIndex < position) {
              index--
            }
          }

          else -> {
            // 其他类型的条目不处理
          }
        }
      }
      ImagePreviewActivity.start(this, images, index, null, false)
    } else {
      ToastUtils.getInstance()
        .showWarning(
          this,
          "${getString(R.string.feedback_open_attachment_not_support)}, fileType=$fileType"
        )
    }
  }

  /**
   * Only the free slots are filled. With a maximum of 9, 7 attachments present and 5 picked, only
   * the first 2 picks are used.
   */
  private fun uploadPickedUris(list: List<Uri>) {
    val willUpList = list.subList(
      0,
      min(projectConfig.maxAttachments - attachmentAdapter.getAttachmentCount(), list.size)
    )
    // All files are checked first and uploads start only afterwards, so every rejection toast
    // appears before any uploading item is added.
    lifecycleScope.launch {
      // 第一步：准备所有文件
      val preparedFiles = mutableListOf<Pair<File, FileType>>()
      // hasFailure marks any skipped file. hasError marks a failure that has already shown its own
      // toast.
      var hasFailure = false
      var hasError = false
      
      for (pickUri in willUpList) {
        try {
          val file = UriHelper.getTempFileFromUri(
            thisActivity(),
            pickUri,
            UploadFileCachePrefix
          )
          if (file == null) {
            hasFailure = true
            continue
          }
          val fileType = FileTypeDetector.detect(file.absolutePath)
          // Only images and videos are accepted, and a rejected temporary copy is deleted right
          // away.
          if (fileType != FileType.IMG && fileType != FileType.VID) {
            ToastUtils.getInstance()
              .showError(thisActivity(), getString(R.string.feedback_unsupport_file_type))
            file.delete()
            hasFailure = true
            hasError = true
            continue
          }
          // 文件大小超过限制，提示并跳过
          if (file.length() > projectConfig.maxUploadFileSize) {
            val maxSizeMB = projectConfig.maxUploadFileSize / 1024 / 1024
            ToastUtils.getInstance().showError(
              thisActivity(),
              getString(R.string.feedback_file_size_limit, maxSizeMB)
            )
            file.delete()
            hasFailure = true
            hasError = true
            continue
          }
          preparedFiles.add(Pair(file, fileType))
        } catch (e: Exception) {
          ToastUtils.getInstance()
            .showError(
              thisActivity(),
              getString(R.string.feedback_read_file_failed)
            )
          CrashReporter.record("PeldeLix-Upload-Error:",e)
          hasFailure = true
          hasError = true
        }
      }
      
      // 没有可上传的文件，且只有读取不到文件的失败时，提示
      if (preparedFiles.isEmpty()) {
        // The general pick-failed toast appears only when every failure was a missing temporary
        // file, because no other message was shown in that case.
        if (hasFailure && !hasError) {
        ToastUtils.getInstance()
          .showError(thisActivity(), getString(R.string.feedback_pick_file_failed))
        }
        return@launch
      }
      
      // 第二步：启动所有上传任务
      preparedFiles.forEach { pair ->
        val file = pair.first
        val fileType = pair.second
        // If starting an upload throws, its uploading item and its temporary file are both
        // removed.
        try {
          // 添加到 adapter 并显示上传中状态
          attachmentAdapter.addUploading(file.absolutePath)
          
          Logger.d("====上传附件 ${file.path} name=${file.name} fileType=${fileType}")
          
          UploadManager.getInstance().uploadFile(file) { result ->
            handleUploadResult(file, fileType, result)
          }
        } catch (e: Exception) {
          attachmentAdapter.removeUploading(file.absolutePath)
          ToastUtils.getInstance().showError(
            thisActivity(),
            getString(R.string.feedback_upload_unknown_error)
          )
          file.delete()
          CrashReporter.record("PeldeLix-Upload-Error:",e)
        }
      }
    }
  }

  /**
   * 处理单个文件上传结果
   */
  private fun handleUploadResult(file: File, fileType: FileType, result: Result<*>) {
    // Picked files are always temporary copies, so they are deleted after a successful upload. On
    // error the uploading item is removed and a message for video or image is shown.
    when (result) {
      is Result.Success<*> -> {
        val fileUrl = result.data as String
        attachmentAdapter.updateToUploaded(
          file.absolutePath,
          Attachment(file.name, fileUrl, fileType)
        )
        // 删除临时文件
        Logger.d("====上传附件，删除缓存 ${file.path}")
        file.delete()
      }

      is Result.Error -> {
        // 根据文件类型显示不同的错误提示
        val errorMessage = if (fileType == FileType.VID) {
          getString(R.string.feedback_video_upload_failed)
        } else {
          getString(R.string.feedback_image_upload_failed)
        }
        attachmentAdapter.removeUploading(file.absolutePath)
        ToastUtils.getInstance().showError(thisActivity(), errorMessage)
        result.exception.printStackTrace()
        CrashReporter.record("PeldeLix-Upload-Error:",result.exception)
      }
    }
  }

  /**
   * The text is trimmed before both the empty check and the length check, so text made only of
   * spaces counts as empty.
   */
  private fun submitFeedback() {
    if (submitting) return

    val content = contentInput.text?.toString()?.trim()

    // 验证内容
    if (content.isNullOrEmpty()) {
      ToastUtils.getInstance().showErrorResId(this, R.string.feedback_content_empty)
      return
    }

    if (content.length > projectConfig.feedbackMaxContentLength) {
      ToastUtils.getInstance().showErrorResId(this, R.string.feedback_content_too_long)
      return
    }

    // 检查是否有上传中的附件
    if (::attachmentAdapter.isInitialized && attachmentAdapter.hasUploadingItems()) {
      ToastUtils.getInstance().showWarning(this, getString(R.string.feedback_file_uploading))
      return
    }

    // The flag and the disabled button stop repeated submits until handleSubmitResult reports an
    // error.
    submitting = true
    submitButton.isEnabled = false

    lifecycleScope.launch {
      // When attachments are disabled and the adapter was never created, an empty list is sent.
      val feedbackAttachments = if (::attachmentAdapter.isInitialized) attachmentAdapter.getAttachments() else emptyList()
      UploadManager.getInstance().submitFeedback(
        content = content,
        type = feedbackType,
        attachments = feedbackAttachments
      ) { handleSubmitResult(it) }
    }
  }

  /**
   * Success returns RESULT_OK to the caller and finishes the activity, which also lets onDestroy
   * send its broadcast.
   */
  private fun handleSubmitResult(
    result: Result<*>
  ) {
    when (result) {
      is Result.Success<*> -> {
        // 提交成功，返回结果并关闭
        setResult(Activity.RESULT_OK)
        finish()
      }

      is Result.Error -> {
        // 提交失败，显示错误信息
        val error = result.exception
        val errorMessage = error.message
        // A null or blank exception message falls back to the general submit-failed text. After an
        // error, submitting is enabled again.
        if (errorMessage == null || errorMessage.isBlank()) {
          ToastUtils.getInstance()
            .showErrorResId(
              thisActivity(),
              R.string.feedback_submit_failed
            )
        } else {
          ToastUtils.getInstance().showError(thisActivity(), errorMessage)
        }
        error.printStackTrace()
        submitting = false
        submitButton.isEnabled = true
        CrashReporter.record("PeldeLix-Submit-Error:",error)
      }
    }
  }
}
