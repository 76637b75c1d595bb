/*
 * Runs the image-attachment panel of the add-bill screen. It shows a three-column grid of picked
 * photos, a quick layout with camera and album buttons, and a tips or VIP banner. init must be
 * called first, because every other method reads the fields it sets. Adding an image goes from a
 * button or the action sheet through a VIP check and a permission check, then to the camera intent
 * or the Matisse picker. The host must forward onRequestPermissionsResult and onActivityResult
 * here, and these pass the new photos to presenter.uploadNewImage. The presenter holds the image
 * list and reports back through onUploadImageStart and onUploadImageFinished, which refresh the
 * grid and notify the listener.
 */
package com.brarara.qianji.bill.add.image

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.google.android.material.button.MaterialButton
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.app.permission.PermissionChecker
import com.brarara.qianji.app.permission.PermissionItem
import com.brarara.qianji.api.system.SystemApi
import com.brarara.qianji.config.RemoteConfig
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Image
import com.brarara.qianji.ui.sheet.ActionSheet
import com.brarara.qianji.ui.sheet.ActionSheetListener
import com.brarara.qianji.ui.base.view.a.GridSpacingItemDecoration
import com.brarara.qianji.ui.imagepreview.ImagePreviewActivity
import com.brarara.qianji.ui.user.vip.VipPermissions
import com.brarara.qianji.ui.webview.WebViewActivity
import com.gartedor.free2017.util.photopicker.entity.Photo
import com.gartedor.free2017.util.photopicker.utils.ImageCaptureManager
import com.gartedor.free2017.view.sheet.BaseSheetFragment
import lib.base.core.prefs.PrefUtils
import app.device.vendor.DimenUtils
import app.device.vendor.FunctionUtils
import app.device.vendor.ToastUtils
import app.ui.dialog.CollectionUtils
import app.ui.dialog.ViewAnimUtils
import app.volley.VolleyManager

class BillImageView : AddBillImageView {

  companion object {
    /**
     * Request code for the Matisse picker. The camera uses request code 1 instead, and
     * onActivityResult tells the two flows apart by these codes.
     */
    const val REQUEST_CODE_PICK_IMAGE = 16
    /**
     * COL_COUNT sets the grid's column count and is also used in the spacing arithmetic. ROW_COUNT
     * is used only to work out the vertical spacing.
     */
    const val COL_COUNT = 3
    const val ROW_COUNT = 2
  }

  var quickLayout: View? = null
  var tipsLayout: View? = null
  lateinit var rv: RecyclerView

  /**
   * A new manager is created on every openCamera call, so onActivityResult reads the photo URI of
   * the most recent camera launch only.
   */
  private var captureManager: ImageCaptureManager? = null
  private lateinit var adapter: PhotoAdapter

  /**
   * Set by init. updateQuickLayoutVisibility dereferences it with !!, so that method must not run
   * before init.
   */
  private var presenter: ImagePresenter? = null

  private var cameraPermissionHelper: PermissionChecker? = null

  private var storagePermissionHelper: PermissionChecker? = null

  private var listener: ImageListener? = null

  lateinit var fm: FragmentManager

  lateinit var rootView: View

  interface ImageListener {
    fun onVisibleChanged(visible: Boolean)

    fun onImageListChanged()
  }

  override fun getSelectedImagePaths(): ArrayList<Photo>? {
    return this.presenter?.getSelectedImagePaths()
  }

  override fun getImageUrls(): ArrayList<String>? {
    return this.presenter?.getImageUrls()
  }

  /**
   * Returns false when no presenter has been set yet.
   */
  override fun imagePrepared(): Boolean {
    return this.presenter?.imagePrepared() ?: false
  }

  /**
   * adapter is lateinit, so calling this before init throws UninitializedPropertyAccessException.
   */
  fun clearImages() {
    this.presenter?.clearImages()
    this.adapter.notifyDataSetChanged()

    notifyImageListChanged()
  }

  override fun isShowing(): Boolean {
    return this.rootView.visibility == View.VISIBLE
  }

  /**
   * Must run once before any other member is used. It stores the collaborators, builds the grid,
   * adapter and spacing, and wires the quick buttons and the banner.
   */
  fun init(
      fm: FragmentManager,
      width: Int,
      presenter: ImagePresenter,
      rootView: View,
      listener: ImageListener? = null
  ) {
    this.fm = fm
    this.presenter = presenter
    this.rootView = rootView
    this.listener = listener

    rv = rootView.findViewById(R.id.add_bill_image_recyclerview)
    rv.layoutManager = GridLayoutManager(rootView.context, COL_COUNT)
    adapter =
        PhotoAdapter(presenter.getMaxImageCount(), presenter.getSelectedImagePaths(),
            object : PhotoAdapter.PhotoActionListener {
              // Builds the preview list from every selected photo, using the large-image key of
              // each, so the clicked position indexes the same order in the preview.
              override fun onImageClicked(item: Photo, position: Int) {
                val images = ArrayList<Image>()
                for (photo in presenter.getSelectedImagePaths()) {
                  val image = Image(Bill.parseLargeImage(photo.imageKey), photo.uri)
                  images.add(image)
                }
                ImagePreviewActivity.start(rootView.context, images, position, null)
              }

              override fun onAddImage() {
                showAddImageSheet()
              }

              // Removes the photo through the presenter and then redraws the whole grid. The data
              // observer re-evaluates the quick layout, and the listener is told that the list
              // changed.
              override fun onRemoveImage(item: Photo, position: Int) {
                presenter.removeImage(position)
                adapter.notifyDataSetChanged()

                notifyImageListChanged()
              }
            })

    // Every kind of adapter change re-runs updateQuickLayoutVisibility, so the quick layout
    // follows the image count without callers doing it themselves.
    adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() {
        super.onChanged()
        updateQuickLayoutVisibility()
      }

      override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        super.onItemRangeInserted(positionStart, itemCount)
        updateQuickLayoutVisibility()
      }

      override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        super.onItemRangeRemoved(positionStart, itemCount)
        updateQuickLayoutVisibility()
      }

      override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount)
        updateQuickLayoutVisibility()
      }
    })

    // spread the space left by the items evenly over the gaps of the grid
    val itemSize = DimenUtils.getDimen(R.dimen.bill_image_item_size)
    // Integer division truncates. For example, a 1080 px screen with 300 px items gives (1080 -
    // 900) / 4 = 45 px for each of the four gaps.
    val horizontalSpace =
        (DimenUtils.getScreenWidth(rootView.context) - itemSize * COL_COUNT) / (COL_COUNT + 1)
    // When a positive width is passed, rows are spaced from it; for example, 800 with 300 px items
    // gives (800 - 600) / 3 = 66. Otherwise the fixed dimen is used.
    val verticalSpace = if (width > 0) {
      (width - itemSize * ROW_COUNT) / (ROW_COUNT + 1)
    } else {
      DimenUtils.getDimen(R.dimen.bill_image_vertical_space)
    }

    rv.addItemDecoration(GridSpacingItemDecoration(horizontalSpace, verticalSpace, COL_COUNT))
    rv.adapter = this.adapter

    quickLayout = rootView.findViewById(R.id.select_layout)
    // Both quick buttons repeat the VIP gate that showAddImageSheet applies, because they skip the
    // sheet.
    quickLayout!!.findViewById<View>(R.id.btn_image_camera)
        .setOnClickListener {
          if (!VipPermissions.canAddBillImage()) {
            VipPermissions.checkVipToast(rootView.context)
            return@setOnClickListener
          }

          checkCameraPermission()
        }
    quickLayout!!.findViewById<View>(R.id.btn_image_album)
        .setOnClickListener {
          if (!VipPermissions.canAddBillImage()) {
            VipPermissions.checkVipToast(rootView.context)
            return@setOnClickListener
          }

          checkStoragePermission()
        }

    // The banner must be set up before the first visibility update, because
    // updateQuickLayoutVisibility checks whether the banner is visible.
    setupTipsLayout()

    updateQuickLayoutVisibility()
  }

  /**
   * While the preference is true, shows the first-run tips banner. Once dismissed, the banner is
   * hidden for users who may add images, or turned into an open-VIP prompt for users who may not.
   */
  private fun setupTipsLayout() {
    if (PrefUtils.getBoolean("bill_image_tips_v12", true)) {
      if (tipsLayout == null) {
        // A ViewStub can be inflated only once and is replaced in the hierarchy when inflated, so
        // the inflated view is cached and reused instead of looked up again.
        tipsLayout = rootView.findViewById<ViewStub>(R.id.bill_image_tips_viewstub).inflate()
      }

      val url = RemoteConfig.getBillImageGuideUrl()
      // The guide button is made visible only when a guide URL exists and web guides are enabled.
      if (!TextUtils.isEmpty(url) && FunctionUtils.isWebGuideEnabled()) {
        val moreBtn = tipsLayout!!.findViewById<View>(R.id.bill_image_tips_btn)
        moreBtn.visibility = View.VISIBLE
        moreBtn.setOnClickListener {
          WebViewActivity.start(rv.context, url, null,
              FunctionUtils.getColor(R.color.color_primary))
        }
      }

      val okBtn = tipsLayout!!.findViewById<View>(R.id.bill_image_ok_btn)
      okBtn.setOnClickListener {
        PrefUtils.putValue("bill_image_tips_v12", false)
        // Re-runs setup with the preference now false, which switches to the else branch below.
        setupTipsLayout()
      }
    } else {
      if (VipPermissions.canAddBillImage()) {
        if (tipsLayout != null) {
          tipsLayout!!.visibility = View.GONE
        }
        quickLayout?.visibility = View.VISIBLE
        return
      }

      if (tipsLayout == null) {
        tipsLayout = rootView.findViewById<ViewStub>(R.id.bill_image_tips_viewstub).inflate()
      }

      // Here the user cannot add images, so the same OK button is relabelled and retinted, and now
      // opens the VIP prompt instead of dismissing the tips.
      val okBtn = tipsLayout!!.findViewById<MaterialButton>(R.id.bill_image_ok_btn)
      okBtn.setText(R.string.open_vip)
      ViewCompat.setBackgroundTintList(okBtn,
          ColorStateList.valueOf(FunctionUtils.getColor(R.color.color_primary)))
      okBtn.setOnClickListener {
        VipPermissions.checkVipToast(rootView.context)
      }
    }
  }

  private fun updateQuickLayoutVisibility() {
    // A visible banner takes priority. INVISIBLE hides the quick layout but keeps its space in the
    // layout.
    if (tipsLayout != null && tipsLayout!!.visibility == View.VISIBLE) {
      quickLayout?.visibility = View.INVISIBLE
      return
    }

    // With zero selected images the quick buttons show; with one or more they are hidden.
    quickLayout?.visibility =
        if (presenter!!.getSelectedImagePaths().size > 0) View.INVISIBLE else View.VISIBLE
  }

  private fun showAddImageSheet() {
    if (!VipPermissions.canAddBillImage()) {
      VipPermissions.checkVipToast(rootView.context)
      return
    }

    val list = ArrayList<Int>()
    list.add(R.string.camera)
    list.add(R.string.photo_album)

    val sheet =
        ActionSheet(null, list, null, null, object : ActionSheetListener {
          override fun onItemClick(
              sheet: BaseSheetFragment,
              view: View,
              item: CharSequence?,
              position: Int
          ) {
            // Positions follow the order of the list above: 0 is camera and 1 is album.
            when (position) {
              0 -> checkCameraPermission()
              1 -> checkStoragePermission()
            }

            sheet.dismissAllowingStateLoss()
          }

        }, null)

    sheet.show(fm, "add_image_sheet")
  }

  /**
   * The helper is built lazily once and reused. Its request code 4353 must match the branch in
   * onRequestPermissionsResult. The cast requires rootView to belong to an Activity.
   */
  private fun checkCameraPermission() {
    if (cameraPermissionHelper == null) {
      cameraPermissionHelper = PermissionChecker(rootView.context as Activity)

      val cameraItem = PermissionItem(Manifest.permission.CAMERA, true)
      cameraItem.setRequestCode(4353)

      cameraPermissionHelper!!.init(cameraItem)
      cameraPermissionHelper!!.setCallback(CameraPermissionCallback)
    }

    // Permission is checked again on every call, so a grant made since the last call opens the
    // camera straight away.
    val cameraGranted = ContextCompat.checkSelfPermission(rootView.context,
        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    if (cameraGranted) {
      openCamera()
    } else {
      cameraPermissionHelper!!.checkAllPermissions()
    }
  }

  private fun checkStoragePermission() {
    if (storagePermissionHelper == null) {
      storagePermissionHelper = PermissionChecker(rootView.context as Activity)

      // Request code 4354 pairs this helper with the storage branch of onRequestPermissionsResult.
      val storageItem = PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, true)
      storageItem.setRequestCode(4354)

      storagePermissionHelper!!.init(storageItem)
      storagePermissionHelper!!.setCallback(StoragePermissionCallback)
    }

    val permission = ContextCompat.checkSelfPermission(rootView.context,
        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    if (permission) {
      openGallery()
    } else {
      storagePermissionHelper!!.checkAllPermissions()
    }
  }

  /**
   * The intent is started with request code 1, which onActivityResult matches. If it fails, a
   * toast is shown and the stack trace is uploaded as a log under the logged-in user's ID. The
   * inner try keeps a failed upload from escaping, so it is only printed.
   */
  private fun openCamera() {
    val activity = rootView.context as Activity
    captureManager = ImageCaptureManager(activity)
    try {
      val intent = captureManager!!.dispatchTakePictureIntent()
      activity.startActivityForResult(intent, 1)
    } catch (t: Throwable) {
      ToastUtils.getInstance().showToast("相机打开失败")
      try {
        val stacktrace = FunctionUtils.getStackTraceString(t)
        VolleyManager.runRequest(
            SystemApi().uploadLog(AccountManager.getInstance().loginUserID,
                "AndroidCrashError", stacktrace), this.hashCode())
      } catch (e: Throwable) {
        e.printStackTrace()
      }
    }
  }

  private fun openGallery() {
    // Remaining slots are the remote maximum minus the images already selected; for example, a
    // maximum of 9 with 4 selected gives 5.
    val count = RemoteConfig.getMaxBillImageCount() - (getSelectedImagePaths()?.size ?: 0)
    val creator = Matisse
        .from(rootView.context as Activity)
        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.WEBP, MimeType.BMP, MimeType.HEIC, MimeType.HEIF))
    creator.countable(true)
    creator.maxSelectable(count)
    creator.restrictOrientation(1)
    creator.thumbnailScale(0.85f)
    creator.imageEngine(com.zhihu.matisse.engine.impl.GlideEngine())
    creator.theme(R.style.Matisse_Dracula)
    creator.forResult(REQUEST_CODE_PICK_IMAGE)
  }

  /**
   * Both callbacks ignore a negative answer in the permission dialog, so nothing further happens.
   */
  private object CameraPermissionCallback : PermissionChecker.Callback {
    override fun onPermissionDialogNegative(permission: String?) {
    }
  }

  private object StoragePermissionCallback : PermissionChecker.Callback {
    override fun onPermissionDialogNegative(permission: String?) {
    }
  }

  /**
   * The host must forward results here. A non-null result carries a dialog to show; null proceeds
   * to open the camera or gallery. If the helper was never created, ?. yields null and the open
   * path runs.
   */
  fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray
  ) {
    if (requestCode == 4353) {
      val result =
          cameraPermissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
      if (result != null) {
        result.dialog.show()
      } else {
        openCamera()
      }
    } else if (requestCode == 4354) {
      val result =
          storagePermissionHelper?.onRequestPermissionsResult(requestCode, permissions,
              grantResults)
      if (result != null) {
        result.dialog.show()
      } else {
        openGallery()
      }
    }
  }

  /**
   * Picker URIs become Photo objects without keys, and an empty pick only shows a toast. The
   * camera branch needs the captureManager set by openCamera and returns when it is null. It calls
   * galleryAddPic before uploading the single captured photo.
   */
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
      val uris = Matisse.obtainResult(data)
      val photos = uris.map { url ->
        Photo(null, url, null)
      }
      if (photos.isEmpty()) {
        ToastUtils.getInstance().showToastRes(R.string.choose_image_first)
        return
      }
      onPickImage(photos)
    } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      val helper = captureManager ?: return
      helper.galleryAddPic()
      val photos = ArrayList<Photo>()
      photos.add(Photo.newCameraPhoto(helper.currentPhotoUri.toString(), helper.currentPhotoUri))
      presenter?.uploadNewImage(photos)
    }
  }

  /**
   * An empty or null list is dropped before reaching the presenter.
   */
  override fun onPickImage(photos: List<Photo>) {
    if (CollectionUtils.isEmpty(photos)) {
      return
    }

    presenter?.uploadNewImage(photos)
  }

  /**
   * View.post moves the grid refresh, the failure toast and the listener call onto the UI thread,
   * queued after any pending work there.
   */
  override fun onUploadImageFinished(photo: Photo, position: Int, success: Boolean) {
    rv.post {
      adapter.notifyDataSetChanged()

      if (!success) {
        ToastUtils.getInstance().showToastRes(R.string.upload_image_fail)
      }

      notifyImageListChanged()
    }
  }

  /**
   * Refreshes only when the presenter holds at least one image. Unlike the finished callback it is
   * not posted, so it runs on the caller's thread.
   */
  override fun onUploadImageStart(photo: Photo) {
    if (CollectionUtils.notEmpty(presenter?.getSelectedImagePaths())) {
      adapter.notifyDataSetChanged()

      notifyImageListChanged()
    }
  }

  /**
   * Animates the panel in or out, then reports the new state to the listener.
   */
  override fun refreshVisible(visible: Boolean) {
    if (visible) {
      ViewAnimUtils.showView(rootView)
    } else {
      ViewAnimUtils.hideView(rootView, true)
    }

    this.listener?.onVisibleChanged(visible)
  }

  private fun notifyImageListChanged() {
    this.listener?.onImageListChanged()
  }
}
