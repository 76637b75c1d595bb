/*
 * Shows bill images in a three-column grid. More images load as the user scrolls, the grid is
 * grouped into months with collapsible headers, and a keyword search narrows it. start puts the
 * args in BillImageArgsStore and sends only the returned key through the intent. parseInitData
 * looks the args up again by that key, and a finishing onDestroy removes them. Every load, search
 * edit, month toggle and bill broadcast ends in refreshGallery, which rebuilds the rows from
 * loader.items, searchKeyword and collapsedMonthKeys.
 */
package com.brarara.qianji.bill.imagegallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Bill
import kotlinx.coroutines.launch
import app.base.receiver.BaseActionReceiver
import com.brarara.qianji.ui.base.BaseActivity2
import app.ui.dialog.ViewUtils
import rd.BillImageArgsStore
import rd.BillImageFilter
import rd.BillImageGalleryArgs
import rd.BillImageGrouper
import rd.BillImageItem
import rd.BillImageLoader

/** 账单配图画廊：分页加载、按月折叠、搜索 */
class BillImageGalleryActivity : BaseActivity2() {

  /**
   * Stays null when the intent has no key or the store holds nothing for it.
   */
  var args: BillImageGalleryArgs? = null
  var argsKey: String? = null
  lateinit var loader: BillImageLoader
  lateinit var adapter: BillImageGalleryAdapter
  lateinit var recyclerView: RecyclerView
  lateinit var searchInput: EditText
  lateinit var searchCountView: TextView
  lateinit var emptyView: TextView
  lateinit var loadingView: ProgressBar
  var searchKeyword: String = ""
  /**
   * Month keys the user has collapsed. They are kept across searches and reloads, so a collapsed
   * month stays collapsed while its images change.
   */
  val collapsedMonthKeys = mutableSetOf<String>()

  companion object {
    fun start(context: Context, args: BillImageGalleryArgs) {
      val key = BillImageArgsStore.put(args)
      context.startActivity(
        Intent(context, BillImageGalleryActivity::class.java)
          .putExtra("extra_bill_image_gallery_args_key", key)
      )
    }
  }

  override fun parseInitData(): Boolean {
    argsKey = intent.getStringExtra("extra_bill_image_gallery_args_key")
    args = argsKey?.let { BillImageArgsStore.get(it) }
    // False when no args were found for the key, which reports the missing start data to
    // BaseActivity2.
    return args != null
  }

  override fun getLayout(): Int = R.layout.activity_bill_image_gallery

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitle(R.string.gallery_title)
    initViews()
  }

  override fun onDestroy() {
    // The stored args are dropped only when this screen is finishing, so a recreated screen still
    // finds its entry after a configuration change.
    if (isFinishing) {
      argsKey?.let { BillImageArgsStore.remove(it) }
    }
    super.onDestroy()
  }

  fun initViews() {
    // Without args the method returns before any lateinit field is assigned.
    val galleryArgs = args ?: return
    loader = BillImageLoader(galleryArgs)

    searchInput = findViewById(R.id.bill_image_gallery_search)
    searchInput.hint = getString(R.string.gallery_search_hint)
    searchCountView = findViewById(R.id.bill_image_gallery_search_count)
    emptyView = findViewById(R.id.bill_image_gallery_empty)
    loadingView = findViewById(R.id.bill_image_gallery_loading)
    recyclerView = findViewById(R.id.bill_image_gallery_recycler)
    findViewById<View>(R.id.bill_image_gallery_search_wrap)
      .setBackgroundResource(R.drawable.bg_search_input_view)

    ViewUtils.setStatusBarStyle(this, 1)

    adapter = BillImageGalleryAdapter(
      onItemClick = { openPreview(it) },
      onMonthClick = { toggleMonth(it) }
    )

    val layoutManager = GridLayoutManager(this, 3)
    // Month header rows span the full width of the grid
    layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int =
        if (adapter.getItemViewType(position) == 0) 3 else 1
    }
    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = adapter
    recyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
      override fun onScrolled(rv: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
        // Only downward scrolling can trigger paging.
        if (dy <= 0) return
        val lastVisible = (rv.layoutManager as GridLayoutManager).findLastVisibleItemPosition()
        // The next page starts once a row among the last six is visible; with 40 rows that is any
        // position from 34 up.
        if (lastVisible >= adapter.itemCount - 6) {
          // loadMoreItems returns early while the loader is busy or has loaded everything, so
          // repeated scroll events do not stack requests.
          loadMoreItems()
        }
      }
    })

    searchInput.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(s: Editable?) {
        // Trimmed, so a whitespace-only query counts as empty and shows all loaded images.
        searchKeyword = s?.toString()?.trim() ?: ""
        refreshGallery()
      }
    })

    registerActionHandler(object : BaseActionReceiver() {
      override fun handleAction(intent: Intent) {
        when (intent.action) {
          "com.free2017.broadcast.bill.delete" -> {
            // A delete that carries its bill drops only that bill's images locally; a delete
            // without a bill, or any submit, reloads from the first page.
            val bill = intent.getSerializableExtra("data") as? Bill
            if (bill != null) {
              loader.removeBillImages(bill.billid)
              refreshGallery()
            } else {
              reloadItems()
            }
          }
          else -> reloadItems()
        }
      }
    }, "com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete")

    loadInitialData()
  }

  fun loadInitialData() {
    loadingView.visibility = View.VISIBLE
    lifecycleScope.launch {
      loader.loadInitial(this@BillImageGalleryActivity)
      // The progress bar is shown only for this first load; reloadItems and loadMoreItems leave it
      // hidden.
      loadingView.visibility = View.GONE
      refreshGallery()
    }
  }

  fun loadMoreItems() {
    if (loader.isLoading || loader.loadedAll) return
    lifecycleScope.launch {
      loader.loadMore(this@BillImageGalleryActivity)
      refreshGallery()
    }
  }

  fun reloadItems() {
    lifecycleScope.launch {
      // The current grid stays on screen until the fresh first page replaces it.
      loader.loadInitial(this@BillImageGalleryActivity)
      refreshGallery()
    }
  }

  /**
   * Filters only the pages loaded so far, so search results and preview cover only what has been
   * paged in.
   */
  fun getFilteredItems(): List<BillImageItem> =
    BillImageFilter.filter(loader.items, searchKeyword)

  private fun openPreview(item: BillImageItem) {
    val filtered = getFilteredItems()
    // The index is looked up by imageId in the filtered list, because adapter positions include
    // month headers and exclude collapsed images. The preview receives images from collapsed
    // months too.
    val index = filtered.indexOfFirst { it.imageId == item.imageId }
    if (index >= 0) {
      BillImagePreviewActivity.start(this, filtered, index)
    }
  }

  private fun toggleMonth(monthKey: String) {
    if (collapsedMonthKeys.contains(monthKey)) {
      collapsedMonthKeys.remove(monthKey)
    } else {
      collapsedMonthKeys.add(monthKey)
    }
    refreshGallery()
  }

  private fun refreshGallery() {
    val galleryArgs = args ?: return
    val filtered = getFilteredItems()
    toolbar?.subtitle = getString(
      R.string.gallery_subtitle,
      filtered.size,
      galleryArgs.scopeDescription
    )

    when {
      // The result count appears only when a keyword matches something; a keyword with no matches
      // is handled by the empty view below.
      searchKeyword.length > 0 && filtered.isNotEmpty() -> {
        searchCountView.visibility = View.VISIBLE
        searchCountView.text = getString(R.string.gallery_search_result_count, filtered.size)
      }
      searchKeyword.isNotEmpty() -> searchCountView.visibility = View.GONE
      else -> searchCountView.visibility = View.GONE
    }

    // This is checked before the filtered list, so having no images at all is told apart from a
    // search that matched nothing.
    if (loader.items.isEmpty()) {
      emptyView.visibility = View.VISIBLE
      recyclerView.visibility = View.GONE
      emptyView.text = getString(R.string.gallery_empty) + "\n" + getString(R.string.gallery_empty_hint)
      return
    }

    if (filtered.isEmpty()) {
      emptyView.visibility = View.VISIBLE
      recyclerView.visibility = View.GONE
      emptyView.text = getString(R.string.gallery_empty_search) + "\n" +
        getString(R.string.gallery_empty_search_hint)
      return
    }

    emptyView.visibility = View.GONE
    recyclerView.visibility = View.VISIBLE

    // A collapsed month contributes only its header row. For example, months of 5 and 3 images
    // with the second collapsed give 1 + 5 + 1 = 7 rows.
    val groups = BillImageGrouper.group(filtered)
    val rows = buildList {
      groups.forEach { group ->
        val collapsed = collapsedMonthKeys.contains(group.monthKey)
        add(
          BillImageGalleryAdapter.Row.Month(
            monthKey = group.monthKey,
            title = group.title,
            collapsed = collapsed
          )
        )
        if (!collapsed) {
          group.items.forEach { add(BillImageGalleryAdapter.Row.Item(it)) }
        }
      }
    }
    adapter.submitRows(rows)
  }
}
