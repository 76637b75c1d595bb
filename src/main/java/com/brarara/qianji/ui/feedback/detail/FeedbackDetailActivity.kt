/*
 * Shows one feedback entry with its paged comment thread, and lets the user post a comment or a
 * reply with image or video attachments. A Feedback passed in the intent, or one fetched by id,
 * drives showFeedback. That method binds the views, applies the project config cached in
 * preferences and requests the first comment page. Scrolling near the end requests further pages,
 * and pull-to-refresh starts over from the first page. Picked files are copied to temp files,
 * filtered by type and size, and shown as uploading placeholders keyed by absolute path; each
 * placeholder is swapped for an uploaded attachment when its upload returns. Submitting sends the
 * text, the reply parent id and the uploaded attachments, then clears the form.
 */
package com.brarara.qianji.ui.feedback.detail

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import b.PhotoPickContract
import com.peldelix.sdk.model.Attachment
import com.peldelix.sdk.model.Comment
import com.peldelix.sdk.model.CommentSort
import com.peldelix.sdk.model.Feedback
import com.peldelix.sdk.model.FileType
import com.peldelix.sdk.model.Page
import com.peldelix.sdk.model.PagedReplies
import com.peldelix.sdk.model.ProjectConfig
import com.peldelix.sdk.model.Result
import com.google.gson.Gson
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Image
import com.brarara.qianji.ui.base.view.AppSwipeRefreshLayout
import com.brarara.qianji.ui.feedback.submit.AttachmentAdapter
import com.brarara.qianji.ui.imagepreview.ImagePreviewActivity
import api.FeedmatterApi
import holder.MainCommentHolder
import filetype.FileTypeDetector
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.app.theme.ThemeColors
import kk.UriHelper as FileUtils
import com.brarara.qianji.ui.base.BaseActivity2
import app.ui.dialog.ViewUtils
import comment.CommentAdapter
import lib.base.core.prefs.PrefUtils
import utils.DialogUtils
import app.log.Logger
import app.device.vendor.ToastUtils
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.launch

class FeedbackDetailActivity : BaseActivity2() {

    companion object {
        /**
         * Opens the screen with a feedback already in hand, so onCreate shows it at once without a
         * network request.
         */
        fun start(context: Context, feedback: Feedback) {
            val intent = Intent(context, FeedbackDetailActivity::class.java)
            intent.putExtra("extra_feedback", feedback)
            context.startActivity(intent)
        }

        /**
         * Opens the screen from an id only; onCreate checks this extra first and fetches the
         * feedback before building the view.
         */
        fun startWithId(context: Context, feedbackId: String) {
            val intent = Intent(context, FeedbackDetailActivity::class.java)
            intent.putExtra("extra_feedback_id", feedbackId)
            context.startActivity(intent)
        }
    }

    override fun getLayout(): Int = R.layout.activity_feedback_detail

    override fun getMenuRes(): Int = R.menu.menu_feedback_detail

    private lateinit var refreshLayout: AppSwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var commentContainer: View
    private lateinit var commentInput: EditText
    private lateinit var submitButton: TextView
    private lateinit var submitLoading: View
    private lateinit var attachmentRecyclerView: RecyclerView
    private lateinit var attachButton: View

    /**
     * Set either from the intent or after the id fetch; showFeedback and everything it starts read
     * it, so it must be set before they run.
     */
    private lateinit var feedback: Feedback
    private lateinit var commentAdapter: CommentAdapter
    private lateinit var attachmentAdapter: AttachmentAdapter
    /**
     * Set by applyProjectConfig; the attachment limits, the upload size check and the comment
     * length checks all read it afterwards.
     */
    private lateinit var projectConfig: ProjectConfig

    /**
     * Order sent with each comment page request; onSortChanged replaces it and reloads from the
     * first page.
     */
    private var commentSort = CommentSort.CREATED_ASC
    /**
     * True from the moment a comment is sent until onCommentSubmitted runs; it blocks a second
     * submit and stops the text watcher from re-enabling the button.
     */
    private var submitting = false
    /**
     * Index of the next comment page to request. A reset sets it to 0 and each successful page
     * adds one, so a fresh load asks for page 0 and leaves the value at 1.
     */
    private var pageNumber = 0
    private val pageSize = 20
    /**
     * Mirrors the server's hasNext for the last page received; the scroll listener stops asking
     * for pages once it is false.
     */
    private var hasMorePages = true
    /**
     * Set while a comment page request is in flight, so scroll events and refreshes do not start
     * overlapping requests.
     */
    private var loadingComments = false

    /**
     * Comment being replied to; null means the next submit creates a top-level comment.
     */
    private var replyTarget: Comment? = null

    /**
     * Registered as a field because activity result launchers must be registered before the
     * activity is started. The result arrives as a list of URI strings and is parsed here; a null
     * result is ignored.
     */
    private val attachmentPicker =
        registerForActivityResult(PhotoPickContract()) {
            it?.let { uris -> uploadAttachments(uris.map(Uri::parse)) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The id extra takes precedence over the parcelable extra; with neither present, the
        // activity fails at once with an exception instead of showing an empty screen.
        val feedbackId = intent.getStringExtra("extra_feedback_id")
        if (feedbackId != null) {
            loadFeedback(feedbackId)
        } else {
            feedback = intent.getParcelableExtra("extra_feedback")
                ?: throw IllegalStateException("Required value was null.")
            showFeedback()
        }

        ViewUtils.applyInsets(fview(R.id.container))
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item != null && item.itemId == com.brarara.qianji.R.id.action_delete) {
            // On the id path the feedback may still be loading, so the delete item does nothing
            // until it is set, yet the click is still reported as handled.
            if (::feedback.isInitialized) {
                DialogUtils.showConfirmDialog(
                    this,
                    feedback.id,
                    getString(R.string.peldelix_feedback_confirm_delete),
                    null
                )
            }
            return true
        }
        return super.onMenuItemClick(item)
    }

    private fun loadFeedback(id: String) {
        // initViews has not run yet on this path, so the refresh layout is looked up here to show
        // the spinner; onFeedbackLoaded relies on this assignment.
        refreshLayout = findViewById(R.id.refreshLayout)
        val refreshLayout = refreshLayout
        refreshLayout.setRefreshing(true)
        FeedmatterApi.instance.getFeedback(id) { onFeedbackLoaded(it) }
    }

    /**
     * A failure shows the exception message and closes the screen, because nothing else can be
     * displayed without the feedback.
     */
    private fun onFeedbackLoaded(result: Result<Feedback>) {
        val refreshLayout = refreshLayout
        refreshLayout.setRefreshing(false)
        when (result) {
            is Result.Success<Feedback> -> {
                feedback = result.data
                showFeedback()
            }
            is Result.Error -> {
                ToastUtils.get().showToast(
                    this,
                    getString(R.string.peldelix_feedback_load_failed, result.exception.message)
                )
                finish()
            }
        }
    }

    /**
     * Runs only once feedback is set, because the comment adapter and the comment requests read
     * it. initViews must come first, since every later step uses the views it binds. The config is
     * applied before the first page is requested.
     */
    private fun showFeedback() {
        val bgColor = ThemeColors.getColorSurface(this)
        getWindow().setNavigationBarColor(bgColor)
        // setNavigationBarDividerColor only exists from API 28, so older devices get just the bar
        // color.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().setNavigationBarDividerColor(bgColor)
        }
        initViews()
        setupCommentList()
        setupRefreshLayout()
        bindCommentInput()
        loadProjectConfig()
        refreshLayout.setRefreshing(true)
        loadComments(reset = true)
    }

    private fun initViews() {
        setTitle(R.string.peldelix_feedback_detail_title)

        refreshLayout = findViewById(R.id.refreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        commentContainer = findViewById(R.id.commentContainer)
        commentInput = findViewById(R.id.commentInput)
        submitButton = findViewById(R.id.submitButton)
        submitLoading = findViewById(R.id.submitLoading)
        attachmentRecyclerView = findViewById(R.id.attachmentRecyclerView)
        attachButton = findViewById(R.id.attachButton)
    }

    /**
     * The adapter callbacks route sort changes, reply taps and reply page requests back into this
     * activity.
     */
    private fun setupCommentList() {
        commentAdapter = CommentAdapter(
            feedback,
            onSortChanged = { sort -> onSortChanged(sort) },
            onReplyClick = { onReplyRequested(it) },
            onLoadReplies = { parentId, page -> onLoadRepliesRequested(parentId, page) }
        )

        val lm = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = lm
        recyclerView.adapter = commentAdapter

        // Scroll listener for pagination
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                val layoutManager = rv.layoutManager as LinearLayoutManager
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val totalCount = layoutManager.itemCount
                // Prefetch starts when the last visible row is within three of the end. For
                // example, with 20 rows loaded, reaching position 17 requests the next page.
                if (!loadingComments && hasMorePages && lastVisible >= totalCount - 3) {
                    loadComments(reset = false)
                }
            }
        })

        // Comment spacing decoration
        val spacing = recyclerView.resources
            .getDimensionPixelSize(R.dimen.peldelix_margin_small)
        recyclerView.addItemDecoration(CommentSpacingDecoration(spacing))
    }

    private fun onSortChanged(sort: CommentSort) {
        // Choosing the current order again does nothing; a new order shows the spinner and
        // restarts paging from page 0.
        if (sort != commentSort) {
            commentSort = sort
            val refreshLayout = refreshLayout
            refreshLayout.setRefreshing(true)
            loadComments(reset = true)
        }
    }

    private fun onReplyRequested(comment: Comment) {
        replyTarget = comment
        refreshReplyBar()
    }

    private fun onLoadRepliesRequested(mainCommentId: String, page: Int) {
        loadReplies(mainCommentId, page)
    }

    private fun setupRefreshLayout() {
        val refreshLayout = refreshLayout
        // Pull-to-refresh restarts paging from the first page; loadComments ignores the request
        // while another page is still loading.
        refreshLayout.setOnRefreshListener { loadComments(reset = true) }
    }

    private fun bindCommentInput() {
        val input = commentInput
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The button is enabled only for non-blank text while no submit is running. This
                // check runs only on text edits, so finishing a submit does not re-evaluate it.
                submitButton.setEnabled(editable != null && !editable.isBlank() && !submitting)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        val submitButton = submitButton
        submitButton.setOnClickListener { onSubmitClick(it) }
    }

    // === Project Config ===

    private fun loadProjectConfig() {
        // The config is cached as JSON in preferences, and ProjectConfig.getDefaultConfig supplies
        // one when nothing is stored. Gson throws on a stored string that is not valid JSON.
        val json = PrefUtils.getString("peldelix_project_config", null)
        val config = if (json != null) {
            Gson().fromJson(json, ProjectConfig::class.java)
        } else {
            null
        }
        applyProjectConfig(config ?: ProjectConfig.getDefaultConfig(this))
    }

    /**
     * There are three cases: comments off entirely, guests blocked while the user is not logged
     * in, or comments allowed. The first two disable the input, hide submit and attach, and swap
     * in an explanatory hint. Only the third enables input and builds the attachment list.
     */
    private fun applyProjectConfig(config: ProjectConfig) {
        this.projectConfig = config

        // Apply comment max length filter to input
        applyCommentLengthFilter()

        if (!config.commentEnabled) {
            commentInput.setEnabled(false)
            submitButton.setVisibility(View.GONE)
            commentInput.setHint(R.string.peldelix_comment_disabled_hint)
            attachButton.setVisibility(View.GONE)
        } else if (!config.guestCommentEnabled && !AccountManager.getInstance().isLogin()) {
            commentInput.setEnabled(false)
            submitButton.setVisibility(View.GONE)
            commentInput.setHint(R.string.peldelix_guest_comment_hint)
            attachButton.setVisibility(View.GONE)
        } else {
            commentInput.setEnabled(true)
            submitButton.setVisibility(View.VISIBLE)
            // A null or empty prompt keeps the hint from the layout.
            if (!config.commentPrompt.isNullOrEmpty()) {
                commentInput.setHint(config.commentPrompt)
            }
            if (!config.commentAttachmentEnabled) {
                attachButton.setVisibility(View.GONE)
            }
            // The attachment adapter is created even when attachments are disabled; submitComment
            // and refreshAttachmentViews read it.
            setupAttachments()
        }
    }

    // === Attachments ===

    private fun setupAttachments() {
        val maxAttachments = projectConfig.maxAttachments
        attachmentAdapter = AttachmentAdapter(
            maxAttachments,
            { openAttachmentPicker() },
            { position -> openAttachment(position) },
            true
        )
        // Every insert, removal or full change re-runs refreshAttachmentViews, which keeps the
        // list and the attach button in step with the attachment count.
        attachmentAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                refreshAttachmentViews()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                refreshAttachmentViews()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                refreshAttachmentViews()
            }
        })

        val rv = attachmentRecyclerView
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed, so attachments scroll
        // sideways.
        rv.setLayoutManager(
            LinearLayoutManager(
                rv.getContext(),
                0,
                false
            )
        )
        rv.setAdapter(attachmentAdapter)

        attachmentRecyclerView.addItemDecoration(AttachmentSpacingDecoration(attachmentRecyclerView))
        val attachButton = attachButton
        attachButton.setOnClickListener { onAttachButtonClick(it) }
    }

    private fun openAttachmentPicker() {
        // Any MIME type is requested here; uploadAttachments later keeps only images and videos.
        attachmentPicker.launch("*/*")
    }

    /**
     * Only as many files as there are free slots are taken, in pick order. For example, with a
     * limit of 9, 7 attachments present and 4 picked, only the first 2 are processed.
     */
    private fun uploadAttachments(uris: List<Uri>) {
        val maxAttachments = projectConfig.maxAttachments
        val availableSlots = maxAttachments - attachmentAdapter.getAttachmentCount()
        val urisToProcess = uris.subList(0, min(availableSlots, uris.size))

        // Runs in the activity's lifecycle scope, so the work is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            // Step 1: Copy all URIs to temp files and validate
            val fileInfoList = mutableListOf<Pair<File, FileType>>()
            // hasError marks any dropped file. hasRejectedFile marks files that already got their
            // own toast, so the generic copy-failed toast below appears only when every failure
            // was a null copy.
            var hasError = false
            var hasRejectedFile = false
            for (uri in urisToProcess) {
                try {
                    val tempFile =
                        FileUtils.getTempFileFromUri(thisActivity(), uri, "peldelix_")
                    // A copy that returns null is counted as an error without a toast of its own.
                    if (tempFile == null) {
                        hasError = true
                        continue
                    }
                    val fileType = FileTypeDetector.detect(tempFile.absolutePath)

                    // Check file type whitelist: only allow IMG and VID
                    if (fileType != FileType.IMG && fileType != FileType.VID) {
                        ToastUtils.get().showToast(
                            thisActivity(),
                            getString(R.string.peldelix_attachment_type_not_allowed)
                        )
                        tempFile.delete()
                        hasError = true
                        hasRejectedFile = true
                        continue
                    }

                    val maxUploadFileSize = projectConfig.maxUploadFileSize
                    if (tempFile.length() > maxUploadFileSize) {
                        // Integer division rounds down for the message. For example, a limit of
                        // 10485760 bytes shows 10, while a limit of 5.5 MiB would show 5.
                        val maxMb = maxUploadFileSize / (1024 * 1024)
                        ToastUtils.get().showToast(
                            thisActivity(),
                            getString(R.string.peldelix_attachment_too_large, maxMb)
                        )
                        tempFile.delete()
                        hasError = true
                        hasRejectedFile = true
                        continue
                    }
                    fileInfoList.add(Pair(tempFile, fileType))
                } catch (e: Exception) {
                    ToastUtils.get().showToast(
                        thisActivity(),
                        getString(R.string.peldelix_attachment_prepare_failed)
                    )
                    hasError = true
                    hasRejectedFile = true
                }
            }

            // If every file was dropped, the views stay as they are and no upload starts.
            if (fileInfoList.isEmpty()) {
                if (hasError && !hasRejectedFile) {
                    ToastUtils.get().showToast(
                        thisActivity(),
                        getString(R.string.peldelix_attachment_copy_failed)
                    )
                }
                return@launch
            }

            // The list and the button are shown before the placeholders are added, so the
            // uploading items are visible at once.
            attachmentRecyclerView.setVisibility(View.VISIBLE)
            attachButton.setVisibility(View.VISIBLE)

            // Step 2: Add uploading placeholders to adapter
            for ((file, fileType) in fileInfoList) {
                try {
                    // The absolute path is the key that handleUploadResult later uses to replace
                    // or remove this placeholder, so it must match across those calls.
                    attachmentAdapter.addUploading(file.absolutePath)

                    // Step 3: Upload via API
                    FeedmatterApi.instance.uploadFile(file) { result ->
                        handleUploadResult(file, fileType, result)
                    }
                } catch (e: Exception) {
                    // If adding the placeholder or starting the upload throws, the placeholder is
                    // removed and the temp file deleted right away.
                    attachmentAdapter.removeUploading(file.absolutePath)
                    ToastUtils.get().showToast(
                        thisActivity(),
                        getString(R.string.peldelix_attachment_upload_failed_full)
                    )
                    file.delete()
                }
            }
        }
    }

    /**
     * Every outcome deletes the temp file. Success swaps the placeholder for an Attachment that
     * takes the temp file's name and the returned URL. Failure removes the placeholder and shows a
     * video-specific or general message.
     */
    private fun handleUploadResult(file: File, fileType: FileType, result: Result<String>) {
        when (result) {
            is Result.Success -> {
                val fileUrl = result.data
                attachmentAdapter.updateToUploaded(
                    file.absolutePath,
                    Attachment(file.name, fileUrl, fileType)
                )
                file.delete()
            }

            is Result.Error -> {
                val friendlyMessage = if (fileType == FileType.VID)
                    getString(R.string.peldelix_video_upload_failed)
                else
                    getString(R.string.peldelix_attachment_upload_failed)
                attachmentAdapter.removeUploading(file.absolutePath)
                ToastUtils.get().showToast(thisActivity(), friendlyMessage)
                result.exception.printStackTrace()
                file.delete()
            }
        }
    }

    private fun openAttachment(position: Int) {
        val items = attachmentAdapter.getAllAttachments()
        // Local items get their type from FileTypeDetector on the stored path, while remote items
        // carry it in their attachment; a null type stops here with a warning.
        val item = items[position]

        // Determine file type
        var itemType: FileType? = null
        when (item) {
            is AttachmentAdapter.Item.Local -> {
                itemType = FileTypeDetector.detect(item.localFilePath)
            }

            is AttachmentAdapter.Item.Remote -> {
                itemType = item.attachment.fileType
            }
        }

        if (itemType == null) {
            ToastUtils.get().showToastResIdWarning(this, R.string.peldelix_unsupported_format)
            return
        }

        // Videos go to an external player through ACTION_VIEW. Local files are shared through the
        // app's FileProvider with a read grant, because plain file URIs cannot be handed to other
        // apps on newer Android versions.
        if (itemType == FileType.VID) {
            // Video: open with system video player
            var uri: Uri? = null
            val intent = Intent(Intent.ACTION_VIEW)
            if (item is AttachmentAdapter.Item.Local) {
                val file = File(item.localFilePath)
                try {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths; the video is then reported as unplayable.
                    uri = FileProvider.getUriForFile(
                        this, packageName + ".fileprovider", file
                    )
                    intent.setDataAndType(uri, "video/*")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    Logger.info("播放本地视频 file=" + file.absolutePath + "  exists=" + file.exists() + " uri=" + uri)
                } catch (e: IllegalArgumentException) {
                    Logger.error(
                        "FileProvider无法为文件创建URI: " + file.absolutePath,
                        e.toString()
                    )
                    ToastUtils.get().showToast(this, getString(R.string.peldelix_video_play_failed))
                    return
                }
            } else if (item is AttachmentAdapter.Item.Remote) {
                // Try local file first
                if (item.localFilePath != null) {
                    // A remote item whose local copy still exists plays from that copy. If the
                    // provider rejects the copy, uri stays null and the remote URL is tried
                    // instead.
                    val localFile = File(item.localFilePath)
                    if (localFile.exists()) {
                        try {
                            uri = FileProvider.getUriForFile(
                                this, packageName + ".fileprovider", localFile
                            )
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        } catch (e: IllegalArgumentException) {
                            Logger.error(
                                "FileProvider无法为文件创建URI: " + localFile.absolutePath,
                                e.toString()
                            )
                        }
                    }
                }
                // Fallback: remote URL
                if (uri == null) {
                    val videoUrl = item.attachment.fileUrl
                    // With no usable local copy and no URL, there is nothing to play.
                    if (videoUrl == null || videoUrl.isEmpty()) {
                        ToastUtils.get().showToastWarning(
                            this,
                            getString(R.string.peldelix_unsupported_format)
                        )
                        return
                    }
                    uri = Uri.parse(videoUrl)
                }
                intent.setDataAndType(uri, "video/*")
            } else {
                ToastUtils.get().showToastWarning(
                    this,
                    getString(R.string.peldelix_unsupported_format) + ", clickItem=" + item.javaClass.simpleName
                )
                return
            }
            startActivity(intent)
        } else if (itemType == FileType.IMG) {
            // Image: open with internal image preview
            val allImages = ArrayList<Image>()
            // Builds a gallery of every image attachment in list order, so the preview can swipe
            // between them. previewIndex starts at the tapped position and drops by one for each
            // non-image Local or Remote item ahead of it. For example, with [image, video, image]
            // and position 2, the video at index 1 lowers it to 1, the tapped image's place in the
            // two-image list. Items of neither kind are skipped without adjusting the index.
            var previewIndex = position
            for (i in items.indices) {
                val curItem = items[i]
                if (curItem is AttachmentAdapter.Item.Local) {
                    if (FileTypeDetector.detect(curItem.localFilePath) == FileType.IMG) {
                        // Local images pass only a path; remote images pass their URL plus any
                        // local copy.
                        val image: Image = Image.fromPath(null, curItem.localFilePath)
                        allImages.add(image)
                        continue
                    }
                } else if (curItem is AttachmentAdapter.Item.Remote) {
                    if (curItem.attachment.fileType == FileType.IMG) {
                        val image: Image = Image.fromPath(
                            curItem.attachment.fileUrl,
                            curItem.localFilePath
                        )
                        allImages.add(image)
                        continue
                    }
                } else {
                    continue
                }
                // Only skipped items before the clicked one shift its index among the images
                if (i < position) {
                    previewIndex--
                }
            }
            ImagePreviewActivity.start(this, allImages, previewIndex, null, false)
        } else {
            ToastUtils.get().showToastWarning(
                this,
                getString(R.string.peldelix_unsupported_format) + ", fileType=" + itemType
            )
        }
    }

    /**
     * Clears the in-flight flag and the spinner whatever the outcome. A success replaces the list
     * on reset or appends to it otherwise, then advances pageNumber. An error leaves pageNumber
     * and hasMorePages unchanged, so the next scroll or refresh asks for the same page again.
     */
    fun onCommentsLoaded(result: Result<Page<Comment>>, reset: Boolean) {
        loadingComments = false
        val refreshLayout = refreshLayout
        refreshLayout.setRefreshing(false)
        when (result) {
            is Result.Success<Page<Comment>> -> {
                val data = result.data
                val comments = data.content
                if (reset) {
                    commentAdapter.setMainComments(comments, commentSort)
                } else {
                    commentAdapter.addMainComments(comments)
                }
                hasMorePages = data.hasNext
                pageNumber++
            }
            is Result.Error -> {
                ToastUtils.get().showToast(
                    this,
                    getString(R.string.peldelix_load_comment_failed, result.exception.message)
                )
            }
        }
    }

    private fun loadComments(reset: Boolean) {
        // Calls made while a request is running are dropped, including reset ones.
        if (loadingComments) return
        loadingComments = true
        // A reset rewinds to page 0 and re-enables paging before the request is built, because
        // pageNumber is read when the request is made.
        if (reset) {
            pageNumber = 0
            hasMorePages = true
        }
        FeedmatterApi.instance.getComments(
            feedback.id, pageNumber, pageSize, commentSort
        ) { onCommentsLoaded(it, reset) }
    }

    /**
     * Reply pages use a fixed size of 10, separate from the 20 used for main comments. The adapter
     * receives the page's replies and whether that main comment has more.
     */
    private fun loadReplies(mainCommentId: String, page: Int) {
        FeedmatterApi.instance.getReplies(mainCommentId, page, 10) { result ->
            when (result) {
                is Result.Success<PagedReplies> -> {
                    val replies: PagedReplies = result.data
                    commentAdapter.updateReplies(
                        mainCommentId,
                        replies.content,
                        replies.hasNext
                    )
                }

                is Result.Error -> {
                    ToastUtils.get().showToast(
                        this,
                        getString(R.string.peldelix_load_reply_failed, result.exception.message)
                    )
                }
            }
        }
    }

    // === Comment actions ===

    private fun refreshReplyBar() {
        val replyBar = fview<View>(R.id.replyBar)
        val replyTargetText = replyBar.findViewById<TextView>(R.id.replyTargetText)
        val replyCancelButton = replyBar.findViewById<View>(R.id.replyCancelButton)

        val target = replyTarget
        // The bar is shown only for a target that has an author, since its label needs the
        // username.
        if (target == null || target.author == null) {
            replyBar.visibility = View.GONE
            replyTargetText.text = null
        } else {
            replyBar.visibility = View.VISIBLE
            replyTargetText.text =
                getString(R.string.peldelix_reply_target, target.author.username)
            // Focusing the input and raising the keyboard lets the user type the reply at once.
            commentInput.requestFocus()
            DialogUtils.showKeyboard(this, commentInput)
        }

        // The cancel listener is set again on each refresh; tapping it clears the target and hides
        // the bar.
        replyCancelButton.setOnClickListener { onReplyCancelClick(it) }
    }

    fun onReplyCancelClick(view: View) {
        replyTarget = null
        refreshReplyBar()
    }

    fun onSubmitClick(view: View) {
        submitComment()
    }

    fun onAttachButtonClick(view: View) {
        openAttachmentPicker()
    }

    private fun submitComment() {
        // Checks run in order: no submit already running, trimmed text not empty, trimmed length
        // within commentMaxContentLength, and no attachment still uploading. Each failure shows a
        // message and sends nothing.
        if (submitting) return

        val text = commentInput.text
        val content = if (text != null) text.toString().trim() else null
        if (content == null || content.length == 0) {
            ToastUtils.get().showToast(this, getString(R.string.peldelix_comment_empty))
            return
        }
        if (content.length > projectConfig.commentMaxContentLength) {
            ToastUtils.get().showToastResId(
                this,
                R.string.peldelix_comment_max_length
            )
            return
        }

        if (attachmentAdapter.hasUploadingItems()) {
            ToastUtils.get().showToastWarning(
                this,
                getString(R.string.peldelix_attachment_uploading_wait)
            )
            return
        }

        submitting = true
        submitLoading.setVisibility(View.VISIBLE)
        val feedbackId = feedback.id
        // A reply sends the target comment's id as its parent; without a target, the parent is
        // null and the comment is top-level.
        val parentId = if (replyTarget != null) replyTarget!!.id else null
        FeedmatterApi.instance.createComment(
            feedbackId, content, parentId, attachmentAdapter.attachments
        ) { onCommentSubmitted(it) }
    }

    /**
     * Clears the submitting flag and the loading view first. On success the text, attachments and
     * reply target are reset, and the list scrolls to where the adapter placed the new comment; a
     * negative position means no scroll. On error the exception message is shown, or a generic
     * publish-failed text when the message is null or blank.
     */
    fun onCommentSubmitted(result: Result<Comment>) {
        submitting = false
        submitLoading.setVisibility(View.GONE)
        when (result) {
            is Result.Success<Comment> -> {
                commentInput.text?.clear()
                attachmentAdapter.setData(ArrayList())
                refreshAttachmentViews()
                val position = commentAdapter.addComment(replyTarget, result.data)
                if (position >= 0) {
                    val recyclerView = recyclerView
                    recyclerView.smoothScrollToPosition(position)
                }
                replyTarget = null
                refreshReplyBar()
                commentInput.clearFocus()
                DialogUtils.hideKeyboard(this)
            }
            is Result.Error -> {
                val msg = result.exception.message
                if (msg != null && !msg.isBlank()) {
                    ToastUtils.get().showToast(this, msg)
                } else {
                    ToastUtils.get().showToast(
                        this,
                        getString(R.string.peldelix_publish_failed_format, "")
                    )
                }
            }
        }
    }

    /**
     * Attach button and list swap: with attachments only the list shows, with none only the
     * button, and the button only when comment attachments are enabled.
     */
    private fun refreshAttachmentViews() {
        val count = attachmentAdapter.getAttachmentCount()
        attachmentRecyclerView.setVisibility(if (count > 0) View.VISIBLE else View.GONE)
        attachButton.setVisibility(
            if (count > 0 || !projectConfig.commentAttachmentEnabled) View.GONE else View.VISIBLE
        )
    }

    /**
     * Any LengthFilter already on the input is removed before the config's limit is appended.
     * Re-applying a config therefore replaces the limit instead of stacking a second one, and
     * other filters keep their order.
     */
    private fun applyCommentLengthFilter() {
        val filters = commentInput.filters
        val result = java.util.ArrayList<InputFilter>()
        for (f in filters) {
            if (f !is InputFilter.LengthFilter) {
                result.add(f)
            }
        }
        commentInput.setFilters(result.toTypedArray())
        val newFilters: Array<InputFilter> = commentInput.filters
            .plus(InputFilter.LengthFilter(projectConfig.commentMaxContentLength))
        commentInput.setFilters(newFilters)
    }

    // === Comment spacing decoration ===
    internal class CommentSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Only main comment rows get space above and below; all other rows get no offset. Two
            // neighbouring main comments therefore end up twice the spacing apart.
            val holder = parent.getChildViewHolder(view)
            if (holder is MainCommentHolder) {
                outRect.top = spacing
                outRect.bottom = spacing
            }
        }
    }

    // === Attachment spacing decoration ===
    private class AttachmentSpacingDecoration(private val recyclerView: RecyclerView) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every item except the first gets a left gap, so gaps fall only between items; a view
            // with no adapter position (-1) gets none.
            val pos = parent.getChildAdapterPosition(view)
            if (pos > 0) {
                outRect.left = recyclerView
                    .getResources()
                    .getDimensionPixelSize(R.dimen.peldelix_attachment_spacing)
            }
        }
    }
}
