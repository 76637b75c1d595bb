/*
 * Shows a swipeable full-screen gallery of bill images. A card under each image summarizes the
 * bill linked to it, and menu actions save or share the image. The companion start puts the image
 * list into BillItemCache and passes only a session key and a starting index in the intent.
 * parseInitData reads the list back from that cache, or else from a serialized "extra_items" list,
 * and clamps the index. When the pager changes page, currentIndex is updated first, then the
 * title, info card and spoken index. Save and share name the file from a hash of the image URL and
 * reuse an existing non-empty file; otherwise they download it on a background thread through
 * Glide and report back on the UI thread.
 */
package com.brarara.qianji.bill.imagegallery

import accessibility.BillDescriptions
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.brarara.qianji.ui.base.BaseActivity
import rd.BillImageItem
import billimage.BillItemCache
import com.brarara.qianji.bill.detail.BillDetailDialog as BillInfoDialog
import com.bumptech.glide.Glide
import com.brarara.qianji.R
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.ui.view.CategoryIconView
import app.device.vendor.ToastUtils
import common.UrlHashUtils
import app.ui.dialog.ViewAnimUtils
import helper.ImageSaver
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import storage.AppStorage
import storage.FileCopier
import app.base.core.thread.ThreadUtils
import uk.co.senab.photoview.PhotoView

/**
 * Pages through the images attached to bills, with a summary card of the linked bill
 * and share/save actions.
 */
class BillImagePreviewActivity : BaseActivity() {

    val billDao = BillDbHelper()
    /**
     * Keyed by billId. It stores null for bills the database did not return, so paging back to an
     * image without a bill does not query again.
     */
    val billCache = HashMap<Long, Bill?>()
    /**
     * Stays null until initViews creates the adapter over items.
     */
    var pagerAdapter: ImagePagerAdapter? = null

    lateinit var pager: ViewPager
    lateinit var infoCard: View
    lateinit var categoryIconView: CategoryIconView
    lateinit var categoryNameView: TextView
    lateinit var amountCompactView: TextView

    /**
     * Must be assigned by parseInitData before initViews or any call to getCurrentItem runs.
     */
    lateinit var items: ArrayList<BillImageItem>
    /**
     * Zero-based position in items. Titles and announcements show it plus one.
     */
    var currentIndex = 0
    /**
     * Flipped on every photo tap. The app bar and info card visibility follow it.
     */
    var chromeVisible = true
    /**
     * Null when the intent carried no key. Then nothing is read from or removed from
     * BillItemCache.
     */
    var sessionKey: String? = null

    override fun getLayout(): Int = R.layout.activity_bill_image_preview

    override fun setupToolbar() {
        toolbar?.setNavigationIcon(R.drawable.ic_close)
        toolbar?.setNavigationContentDescription(R.string.close)
    }

    override fun getMenuRes(): Int = R.menu.menu_bill_image_preview

    override fun parseInitData(): Boolean {
        sessionKey = intent.getStringExtra("extra_bill_image_preview_session_key")
        val cached = sessionKey?.let { BillItemCache.get(it) }
        // ArrayList(...) copies the cached elements into a new list, so later changes to items do
        // not touch the list held by the cache.
        items = ArrayList(cached ?: emptyList())
        if (items.isEmpty()) {
            val extra = intent.getSerializableExtra("extra_items")
            // as? gives null for a missing extra or one of another type, and then items stays
            // empty.
            val fromExtra = extra as? ArrayList<BillImageItem>
            if (!fromExtra.isNullOrEmpty()) {
                items = fromExtra
            }
        }
        // Clamped into a valid page. For example, extra_index 7 with 3 items becomes 2, and -1
        // becomes 0. With no items the upper bound is raised to 0, so coerceIn gets the range 0..0
        // and does not throw for min greater than max.
        currentIndex = intent.getIntExtra("extra_index", 0)
            .coerceIn(0, (items.size - 1).coerceAtLeast(0))
        // A false result tells the base class there is nothing to show.
        return items.isNotEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(R.color.background)
        initViews()
        // Causes onPrepareOptionsMenu to run again, which sets the share and save titles.
        invalidateOptionsMenu()
    }

    override fun onDestroy() {
        // The cached list is dropped only when this screen is finishing, so an activity recreated
        // after a configuration change still finds it under the same session key.
        if (isFinishing) {
            sessionKey?.let { BillItemCache.remove(it) }
        }
        super.onDestroy()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The titles are reassigned from string resources every time the menu is prepared.
        menu?.findItem(R.id.action_bill_image_share)?.title =
            getString(R.string.activity_bill_image_preview_share)
        menu?.findItem(R.id.action_bill_image_save)?.title =
            getString(R.string.activity_bill_image_preview_save)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the item as handled, so the base class does not also act on it.
            R.id.action_bill_image_save -> { saveImage(); true }
            R.id.action_bill_image_share -> { shareImage(); true }
            else -> super.onMenuItemClick(item)
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so the closing animation holds this screen and slides it out
        // to the bottom.
        overridePendingTransition(com.brarara.qianji.R.anim.activity_hold, com.brarara.qianji.R.anim.activity_slide_out_bottom)
    }

    private fun initViews() {
        updateTitle()
        infoCard = findViewById(R.id.bill_image_info_card)
        categoryIconView = findViewById(R.id.bill_image_category_icon)
        categoryNameView = findViewById(R.id.bill_image_category_name)
        amountCompactView = findViewById(R.id.bill_image_amount_compact)

        pager = findViewById(R.id.bill_image_pager)
        pagerAdapter = ImagePagerAdapter(items) { toggleChromeFromTap() }
        pager.adapter = pagerAdapter
        // Set before the listener is added, so the first page does not fire onPageSelected. That
        // is why the info card and announcement are refreshed explicitly below.
        pager.currentItem = currentIndex
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentIndex = position
                updateTitle()
                refreshInfoCard()
                announceIndex()
            }
        })

        infoCard.setOnClickListener { showBillInfoDialog() }
        refreshInfoCard()
        announceIndex()
    }

    /** Tapping a photo shows or hides the app bar and the bill info card. */
    fun toggleChromeFromTap() {
        chromeVisible = !chromeVisible
        val visibility = if (chromeVisible) View.VISIBLE else View.GONE
        appBarLayout?.visibility = visibility
        infoCard.visibility = visibility
    }

    fun announceIndex() {
        // For example, currentIndex 0 of 3 items is announced with the values 1 and 3.
        BillDescriptions.announce(pager, BillDescriptions.billImageIndexLabel(this, currentIndex + 1, items.size))
    }

    fun updateTitle() {
        // For example, the second of five images gives "2 / 5".
        title = "${currentIndex + 1} / ${items.size}"
        toolbar?.contentDescription = BillDescriptions.billImageIndexLabel(this, currentIndex + 1, items.size)
    }

    fun getCurrentItem(): BillImageItem = items[currentIndex]

    /**
     * With no linked bill, the card shows a placeholder and is disabled, so tapping it opens
     * nothing. Otherwise the category name, amount and spoken date come from the image item, while
     * the icon comes from the bill's category.
     */
    fun refreshInfoCard() {
        val item = getCurrentItem()
        val bill = getBill()
        if (bill == null) {
            categoryNameView.text = getString(R.string.no_linked_bill)
            amountCompactView.visibility = View.GONE
            categoryIconView.visibility = View.GONE
            infoCard.isEnabled = false
            BillDescriptions.mergeItemDesc(infoCard, getString(R.string.no_linked_bill))
            return
        }

        infoCard.isEnabled = true
        amountCompactView.visibility = View.VISIBLE
        categoryIconView.visibility = View.VISIBLE
        categoryNameView.text = item.categoryName.orEmpty()
        amountCompactView.text = ViewAnimUtils.formatMoneyWithCurrencySymbol(item.amount, item.currencySymbol)

        bill.getCategory()?.let { categoryIconView.showCategory(it, false, false, true) }

        // billTimeInSec is in seconds, so it is multiplied by 1000 for milliseconds; 86400 becomes
        // 86,400,000. Calendar.MONTH is zero-based, so one is added to get 1 to 12.
        val cal = Calendar.getInstance().apply { timeInMillis = item.billTimeInSec * 1000L }
        val dateDesc = BillDescriptions.spokenMonthDay(this, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
        val desc = BillDescriptions.billImageCellLabel(this, item.categoryName, item.billType, item.amount, dateDesc)
        BillDescriptions.mergeItemDesc(infoCard, desc)

        // Adds a role description to the card so accessibility services announce it as bill info.
        ViewCompat.setAccessibilityDelegate(infoCard, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setRoleDescription(getString(R.string.bill_info))
            }
        })
    }

    /** Looks each bill up once; missing bills are cached as null too. */
    fun getBill(): Bill? {
        val billId = getCurrentItem().billId
        // containsKey is checked instead of a null result, so that cached nulls count as already
        // looked up.
        if (billCache.containsKey(billId)) {
            return billCache[billId]
        }
        val bill = billDao.findByBillId(billId, true)
        billCache[billId] = bill
        return bill
    }

    private fun showBillInfoDialog() {
        getBill()?.let {
            // TAG names the dialog in the fragment manager.
            BillInfoDialog().show(it, supportFragmentManager, TAG)
        }
    }

    fun saveImage() {
        val url = getCurrentItem().imageUrl
        if (TextUtils.isEmpty(url)) return

        // The same URL always hashes to the same name, so saving an image twice targets one file.
        // A non-empty existing file counts as already saved and gets the success toast without a
        // download.
        val fileName = "QianJi_${UrlHashUtils.hash(url)}"
        val saveFile = File(AppStorage.getImageGalleryDir(), "$fileName.jpg")
        if (saveFile.exists() && saveFile.length() > 0) {
            ToastUtils.getInstance().showSuccess(this, R.string.tips_fuli_image_saved)
            return
        }

        // Runs on a worker because downloadAndSaveImage blocks while it waits for the download.
        ThreadUtils.execute { downloadAndSaveImage(url, saveFile) }
    }

    private fun downloadAndSaveImage(url: String, saveFile: File) {
        try {
            // submit().get() blocks until the download is done, so this method must run off the
            // main thread; it is called here through ThreadUtils.
            val cached = Glide.with(this).downloadOnly().load(url).submit().get()
            // Glide's downloaded file must exist and be non-empty before decoding.
            if (cached == null || !cached.exists() || cached.length() <= 0) {
                postSaveFailure()
                return
            }
            // decodeFile returns null for data it cannot decode, which is reported as a failure.
            // The decoded image is copied into a mutable RGB_565 bitmap before it is saved.
            val bitmap = BitmapFactory.decodeFile(cached.absolutePath)?.copy(Bitmap.Config.RGB_565, true)
            if (bitmap == null || bitmap.isRecycled) {
                postSaveFailure()
                return
            }
            // A null result from saveImageToGallery is treated as a failed save.
            if (ImageSaver.saveImageToGallery(bitmap, saveFile, Bitmap.CompressFormat.JPEG) != null) {
                runOnUiThread { showSavedToast() }
            } else {
                postSaveFailure()
            }
        } catch (e: Exception) {
            postSaveFailure()
        }
    }

    /**
     * Safe to call from the worker thread, since the toast is posted to the UI thread.
     */
    fun postSaveFailure() {
        runOnUiThread { showSaveFailure() }
    }

    private fun showSavedToast() {
        // The worker may finish after the screen has closed, so no toast is shown on a finishing
        // or destroyed activity.
        if (isFinishing || isDestroyed) return
        ToastUtils.getInstance().showSuccess(this, R.string.tips_fuli_image_saved)
    }

    private fun showSaveFailure() {
        if (isFinishing || isDestroyed) return
        ToastUtils.getInstance().showError(this, R.string.tips_fuli_image_failed)
    }

    fun shareImage() {
        val url = getCurrentItem().imageUrl
        if (TextUtils.isEmpty(url)) return
        val fileName = "QianJi_${UrlHashUtils.hash(url)}"
        val saveFile = File(AppStorage.getImageGalleryDir(), "$fileName.jpg")
        // A copy already saved to the gallery is shared directly, with no download.
        if (saveFile.exists() && saveFile.length() > 0) {
            shareFile(saveFile)
            return
        }
        ThreadUtils.execute { downloadAndShare(url, fileName) }
    }

    private fun downloadAndShare(url: String, fileName: String) {
        try {
            val cached = Glide.with(this).downloadOnly().load(url).submit().get()
            if (cached == null || !cached.exists() || cached.length() <= 0) {
                postSaveFailure()
                return
            }
            // The share copy goes to the temp directory with a "share_" prefix, so it is kept
            // apart from the gallery file name.
            val shareFile = File(AppStorage.getTempDir(), "share_$fileName.jpg")
            if (!FileCopier.copyFile(cached, shareFile)) {
                postSaveFailure()
                return
            }
            // Sharing starts an activity, so it is posted to the UI thread and skipped if this
            // screen is gone.
            runOnUiThread { shareWhenAlive(shareFile) }
        } catch (e: Exception) {
            postSaveFailure()
        }
    }

    private fun shareWhenAlive(shareFile: File) {
        if (isFinishing || isDestroyed) return
        shareFile(shareFile)
    }

    fun shareFile(file: File) {
        // The authority is the package name plus ".fileprovider". getUriForFile throws if no
        // provider is declared with that authority and a path covering the file.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the chosen receiving app read the content URI without holding storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
    }

    /**
     * Builds one zoomable PhotoView per image. Each tap is forwarded to the activity through
     * onPhotoTap.
     */
    class ImagePagerAdapter(
        val items: List<BillImageItem>,
        val onPhotoTap: () -> Unit
    ) : PagerAdapter() {
        override fun getCount(): Int = items.size

        /**
         * instantiateItem returns the view itself as the page key, so identity comparison is
         * enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context).apply {
                setOnClickListener { onItemTap(it) }
            }
            val url = items[position].imageUrl
            // An empty URL leaves the page as a blank PhotoView with no load request.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(photoView.context)
                    .load(url)
                    .into(photoView)
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The key is the view returned by instantiateItem, so the cast holds.
            container.removeView(`object` as View)
        }

        private fun onItemTap(view: View) {
            onPhotoTap.invoke()
        }
    }

    companion object {
        private const val TAG = "BillImagePreview"

        /**
         * The list travels through BillItemCache instead of the intent, and the intent carries
         * only the key and index. An out-of-range index is clamped later by parseInitData.
         */
        fun start(context: Context, items: List<BillImageItem>, index: Int) {
            val sessionKey = BillItemCache.put(items)
            val intent = Intent(context, BillImagePreviewActivity::class.java)
            intent.putExtra("extra_bill_image_preview_session_key", sessionKey)
            intent.putExtra("extra_index", index)
            context.startActivity(intent)
            // Sets the opening transition, which pairs with the slide-out used in finish.
            ViewAnimUtils.setStartAnim(context)
        }
    }
}
