/*
 * Screen that creates a new book, or edits one passed as a parcelable extra, with a name, a cover
 * image and, for new books only, a type. The cover comes back from SetThemeActivity through
 * onActivityResult and is shown with Glide, falling back to a default image when empty. onSave
 * validates the input, builds a JSON body and submits it. On success the returned book is stored
 * and the submit broadcast that the list presenter reloads on is sent. onCreate treats a null
 * editBook as add mode, and editBook is assigned only in checkVip.
 */
package com.brarara.qianji.book.submit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.net.RequestListener
import app.ui.dialog.ViewAnimUtils
import lib.base.core.ui.activity.statusbar.StatusBarUtils
import app.device.vendor.DimenUtils
import app.device.vendor.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.appbar.AppBarLayout
import com.brarara.arc.http.response.ValueResponse
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.BookType
import com.brarara.qianji.book.api.BookApi
import com.brarara.qianji.ui.base.view.ProgressButton
import com.brarara.qianji.ui.base.BaseVipActivity
import com.brarara.qianji.ui.theme.SetThemeActivity
import com.brarara.qianji.ui.user.vip.VipPermissions
import org.json.JSONObject

class BookSubmitAct : BaseVipActivity() {

    companion object {

        const val REQ_CODE_CHOOSE_IMAGE = 257

        /**
         * A null book opens the screen in add mode; otherwise it is stored under the key "book"
         * that checkVip reads back.
         */
        fun start(context: Context, book: Book?) {
            val intent = Intent(context, BookSubmitAct::class.java)
            if (book != null) {
                intent.putExtra("book", book)
            }
            context.startActivity(intent)
        }
    }

    private var editBook: Book? = null

    /**
     * Loads the edited book before the permission check. A book that VipPermissions.canEditBook
     * allows returns false without calling super.checkVip(), while add mode and disallowed books
     * fall back to the base check.
     */
    override fun checkVip(): Boolean {
        editBook = intent.getParcelableExtra("book")
        if (editBook != null) {
            if (VipPermissions.canEditBook(editBook!!)) return false
        }
        return super.checkVip()
    }

    override fun getLayout(): Int {
        return R.layout.activity_book_submit
    }

    private lateinit var coverView: ImageView
    private lateinit var nameEt: EditText
    private lateinit var saveBtn: ProgressButton

    /**
     * Starts as the edited book's cover and is replaced by the picker result. When it is null,
     * loadCover shows the default image and onSave sends no cover.
     */
    private var coverUrl: String? = null
    private var bookType: BookType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, 0)
        run {
            val appbar = fview<AppBarLayout>(R.id.appbar)
            appbar.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
        }

        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back)

        coverView = fview(R.id.submit_book_cover)
        nameEt = fview(R.id.submit_book_title)
        saveBtn = fview(R.id.submit_book_btn) { onSave() }

        setTitle(if (editBook == null) R.string.menu_add else R.string.action_edit)

        if (editBook != null) {
            coverUrl = editBook!!.cover

            nameEt.setText(editBook!!.name)
            // The type cannot change while editing, so its picker row is hidden, and onSave sends
            // bookid instead of type.
            fview<View>(R.id.submit_book_type_layout).visibility = View.GONE
        } else {
            // In add mode, tapping the row opens a bottom sheet; the chosen type is shown and
            // stored for onSave.
            fview<View>(R.id.submit_book_type_layout) {
                BookTypeChooseFragment(object : BookTypeChooseFragment.Companion.OnBookTypeChooseListener {
                    override fun onChooseBookType(sheet: BookTypeChooseFragment, type: BookType) {
                        sheet.dismiss()
                        showBookType(type)
                    }
                })
                        .show(supportFragmentManager, "book_type_sheet")
            }
        }

        coverView.setOnClickListener {
            val intent = Intent(this, SetThemeActivity::class.java)
            intent.putExtra(SetThemeActivity.EXTRA_CHOOSE_IMAGE, true)
            startActivityForResult(intent, REQ_CODE_CHOOSE_IMAGE)
        }
        // Runs once after the first layout and sizes the cover to the full screen width with a 3:2
        // ratio; for example, a 1080 px width gives a height of 720. The listener removes itself
        // first so that later layouts do not rerun it.
        coverView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                coverView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val layoutParams = coverView.layoutParams
                val width = DimenUtils.getScreenWidth(thisActivity())
                val height = (width * 2 / 3.0).toInt()
                // Leaves the params untouched when the size already matches.
                if (layoutParams.width == width && layoutParams.height == height) return
                layoutParams.width = width
                layoutParams.height = height
            }
        })

        loadCover(coverUrl)

        ViewAnimUtils.setupTransparentToolbar(toolbar)
    }

    private fun showBookType(type: BookType) {
        val typeEt = fview<TextView>(R.id.book_type)
        typeEt.text = type.name
        this.bookType = type
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
            // A result with no data or no url extra sets coverUrl to null, which loadCover renders
            // as the default image.
            coverUrl = data?.getStringExtra("url")
            loadCover(coverUrl)
        }
    }

    private fun loadCover(url: String?) {
        @Suppress("NAME_SHADOWING")
        val url = if (TextUtils.isEmpty(url)) "http://res.cdn.example/headerimages2/default-cover.jpg!headerimages2" else url
        val builder = Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
        builder.into(coverView)
    }

    private fun onSave() {
        // A type is required only when adding; editing identifies the book by its bookId instead.
        if (editBook == null && bookType == null) {
            ToastUtils.getInstance().showToast(R.string.msg_error_booktype_not_chosed)
            return
        }

        // The name is trimmed so that a name made only of spaces is rejected like an empty one.
        val name = nameEt.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            nameEt.requestFocus()
            ToastUtils.getInstance().showToast(R.string.msg_error_name_not_save)
            return
        }

        val params = JSONObject()
        params.put("name", name)

        // Captured before the cover is overwritten below, so onFinish can tell whether the cover
        // changed.
        val oldCover = editBook?.cover

        if (editBook == null) {
            params.put("type", bookType!!.type)
        } else {
            val book = editBook!!
            // Edit current book.
            params.put("bookid", book.bookId)
            // Mutates the edited book in place; onFinish compares this new value against oldCover.
            book.cover = coverUrl
        }
        // Android's JSONObject.put removes the key when the value is null, so a null cover is left
        // out of the body.
        params.put("cover", coverUrl)

        val request = BookApi().submit(AccountManager.getInstance().loginUserID, params.toString(),
                object : RequestListener<ValueResponse<Book>>() {
                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                        saveBtn.stopProgress()
                    }

                    override fun onExecuteRequest(response: ValueResponse<Book>?) {
                        super.onExecuteRequest(response)
                        if (response != null && response.isSuccess) {
                            // Only a successful response is stored and broadcast.
                            BookManager.getInstance().save(response.data)
                            BroadcastSender.sendValueAction("com.free2017.broadcastbook.submit", response.data)
                        }
                    }

                    override fun onFinish(response: ValueResponse<Book>?) {
                        super.onFinish(response)
                        // book.changecover is sent only when editing, when the cover differs from
                        // oldCover, and when the edited book is the current book.
                        if (editBook != null) {
                            if (!TextUtils.equals(editBook!!.cover, oldCover)) {
                                if (BookManager.getInstance().isCurrentBook(editBook!!.bookId)) BroadcastSender.sendEmptyAction("book.changecover")
                            }
                        }
                        // onError only stops the progress; the screen is closed here in onFinish.
                        finish()
                    }
                })
        // Progress starts before the request is queued, and onError stops it.
        saveBtn.startProgress()
        addRequest(request)
    }

}
