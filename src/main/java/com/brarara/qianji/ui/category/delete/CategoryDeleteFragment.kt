/*
 * Lets the user delete one category after choosing another category of the same type to receive
 * its bills. The arguments supply the category and a bill count. initViews() wires the views and
 * starts loadCategories(), which builds the candidate list on a background thread and hands it to
 * RefreshHandler. The handler fills dbList on the main thread and refreshes the adapter. Picking a
 * candidate updates the target preview. startDelete() sends the server request, moves the bills
 * and removes the category locally on success, then broadcasts the deletion and closes the
 * activity.
 */
package com.brarara.qianji.ui.category.delete

import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.RequestListener
import app.ui.activity.ToolbarActivity
import com.brarara.arc.http.response.SingleResponse
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.device.vendor.ToastUtils
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.category.api.CategoryApi
import com.brarara.qianji.data.bill.BillRepository
import com.brarara.qianji.data.bill.CategoryManager
import com.brarara.qianji.ui.base.view.ProgressButton
import com.brarara.qianji.ui.fragment.BaseFragment
import com.brarara.qianji.ui.view.CategoryIconView

class CategoryDeleteFragment : BaseFragment() {

    private lateinit var deleteCate: Category
    private var newCate: Category? = null
    /**
     * Read from the KEY_COUNT argument and shown in the delete tip.
     */
    private var itemCount = 0
    private var dbList = ArrayList<Category>()
    private lateinit var deleteCateIcon: CategoryIconView
    private lateinit var deleteCateTitle: TextView
    private lateinit var newCateIcon: CategoryIconView
    private lateinit var newCateTitle: TextView
    private lateinit var deleteBtn: ProgressButton

    /**
     * RefreshHandler checks ref for null before it touches the fragment, so a result that arrives
     * after the fragment is gone is ignored.
     */
    private val refreshHandler = RefreshHandler(this)

    /**
     * Built on dbList while it is still empty. loadCategories() loads the list in the background
     * and the handler fills it on the main thread.
     */
    private var adapter = CategorySelectAdapter(dbList,
        object : CategorySelectAdapter.OnCategorySelectListener {
            // A null choice clears the target preview, and startDelete() then stops at its hint
            // toast.
            override fun onChoose(data: Category?) {
                newCate = data
                if (newCate != null) {
                    newCateIcon.setVisibility(View.VISIBLE)
                    newCateIcon.showCategory(newCate, false)
                    newCateTitle.setText(newCate!!.name)
                } else {
                    newCateIcon.setVisibility(View.INVISIBLE)
                    newCateTitle.setText("")
                }
            }
        })

    private fun loadCategories() {
        ThreadUtils.runInBackground(object : Runnable {
            override fun run() {
                val categoryManager = CategoryManager()
                var noEditCategory: Category? = null
                val accountId = AccountManager.getInstance().getLoginUserID()
                val bookId = BookManager.getInstance().getCurrentBookId()
                // Only categories of the same type as the one being deleted become candidates.
                val list = categoryManager.getByType(
                    accountId, bookId, deleteCate.type, false, true)

                val tmp = java.util.ArrayList<Category>()
                // Skips the category being deleted by comparing top-level ids only. Each editable
                // category is followed by its subcategories. When several categories are
                // non-editable, only the last one met is kept.
                for (category in list) {
                    if (category.id != deleteCate.id) {
                        if (!category.isEditable) {
                            noEditCategory = category
                        } else {
                            tmp.add(category)
                            if (category.hasSubList()) {
                                tmp.addAll(category.subList)
                            }
                        }
                    }
                }

                // the non-editable category is listed first
                val result = java.util.ArrayList<Category>()
                // For [A non-editable with sub a1, B with subs b1 and b2, D being deleted], the
                // result is [A, a1, B, b1, b2].
                if (noEditCategory != null) {
                    result.add(noEditCategory)
                    if (noEditCategory!!.hasSubList()) {
                        result.addAll(noEditCategory!!.subList)
                    }
                }
                result.addAll(tmp)
                // The list was built off the main thread. The handler fills dbList and refreshes
                // the adapter on the main thread.
                refreshHandler.obtainMessage(1, result).sendToTarget()
            }
        })
    }

    private fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    private fun startDelete() {
        // Without a target there is nowhere to move the bills, so only a hint toast is shown and
        // no request is sent.
        if (newCate == null) {
            ToastUtils.getInstance().showToast(R.string.hint_choose_new_category)
            return
        }
        deleteBtn.startProgress()

        val request: RequestListener<SingleResponse> =
            object : RequestListener<SingleResponse>() {
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // Only the progress is stopped here, and the local bills and categories are
                    // left unchanged.
                    deleteBtn.stopProgress()
                }

                override fun onExecuteRequest(response: SingleResponse?) {
                    super.onExecuteRequest(response)
                    // Local bills and the category change only when the server reports success.
                    if (response!!.isSuccess) {
                        // move the bills of the deleted category to the new one
                        val repository = BillRepository()
                        repository.changeBillCategory(
                            AccountManager.getInstance().getLoginUserID(),
                            deleteCate, newCate)
                        val categoryManager = CategoryManager()
                        categoryManager.delete(deleteCate)
                    }
                }

                override fun onFinish(response: SingleResponse?) {
                    super.onFinish(response)
                    // Sends the deleted category with the delete action, then closes the hosting
                    // activity.
                    BroadcastSender.sendValueAction(
                        "com.free2017.broadcast.category.delete", deleteCate)
                    activity!!.finish()
                }
            }
        // The request carries the deleted category's id and the chosen target's id.
        val call = CategoryApi().delete(
            deleteCate.id, newCate!!.id, request)
        this.addRequest(call)
    }

    /**
     * Returns false when the arguments or the category are missing. In that case deleteCate stays
     * unset, and because it is lateinit, any later read of it would throw.
     */
    public override fun parseArguments(): Boolean {
        val args = arguments
        if (args != null) {
            val category: Category? = args.getParcelable(KEY_CATEGORY)
            if (category != null) {
                itemCount = arguments!!.getInt(KEY_COUNT)
                deleteCate = category
                return true
            }
        }
        return false
    }

    public override fun getLayout(): Int {
        return R.layout.frag_category_delete
    }

    public override fun initViews() {
        (activity as ToolbarActivity).setTitle(
            "${getString(R.string.title_delete_category)} ${deleteCate.name}")
        val textCount: TextView = fview(R.id.category_delete_tips)
        textCount.setText(String.format(getString(R.string.msg_delete_category_with_count), Integer.valueOf(itemCount)))
        val recyclerView: RecyclerView = fview(R.id.recyclerview)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.setAdapter(adapter)
        deleteCateIcon =
            fview(R.id.category_item_icon_1)
        deleteCateTitle =
            fview(R.id.category_item_title_1)
        newCateIcon =
            fview(R.id.category_item_icon_2)
        newCateTitle =
            fview(R.id.category_item_title_2)
        deleteBtn = fviewWithClick(R.id.delete_category_btn) { startDelete() }
        deleteCateIcon.showCategory(deleteCate, false)
        deleteCateTitle.setText(deleteCate.name)
        // Started last, after deleteCate and all views are set. The background job reads
        // deleteCate, and a choice from the filled list writes to the preview views.
        loadCategories()
    }

    companion object {
        const val KEY_CATEGORY = "category"
        const val KEY_COUNT = "count"

        private class RefreshHandler(fragment: CategoryDeleteFragment) :
            WeakHandler<CategoryDeleteFragment>(fragment) {
            override fun onMessage(msg: Message) {
                // message 1 carries the categories once they are loaded
                if (ref != null && msg.what == 1) {
                    ref!!.dbList.addAll(msg.obj as List<Category>)
                    ref!!.refreshList()
                }
            }
        }
    }
}
