/*
 * Shows a small overlay window above other apps that displays an idle or active status as text and
 * an icon. addFloatingView gets the WindowManager, inflates the view through createFloatingView
 * and adds it with parameters from createLayoutParams. The isShowing flag prevents adding twice
 * and makes removal a no-op when nothing is shown. refreshStatus and updateStatusViews swap the
 * text and icon on the view held in floatingView. In debug mode a different layout is inflated and
 * can be dragged, with the touch listener moving the window through the drag fields and
 * windowManager.
 */
package com.google.android.accessibility.selecttospeak

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import keepalive.KeepAliveDrawableRes
import keepalive.KeepAliveLayoutRes
import keepalive.KeepAliveViewIdRes
import app.log.Logger
import kotlin.math.abs

/**
 * 悬浮窗管理器
 * 负责创建、显示、隐藏悬浮窗
 */
class KeepAliveForegroundFloatingWindowManager(private val context: Context) {
    
    /**
     * Assigned on every add and cleared only by release; the drag listener reads it at move time.
     */
    private var windowManager: WindowManager? = null
    private var floatingView: View? = null
    /**
     * Becomes true only after addView returns, so if adding throws it stays false and a later call
     * tries again.
     */
    private var isShowing = false
    
    // 拖拽相关变量
    private var initialWindowX = 0
    /**
     * Window position and raw touch point captured at ACTION_DOWN; each ACTION_MOVE offsets from
     * these rather than from the previous move.
     */
    private var initialWindowY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    
    /**
     * 显示悬浮窗
     */
    fun addFloatingView() {
        if (isShowing) {
            Logger.log("悬浮窗已经显示")
            return
        }
        
        try {
            windowManager = ContextCompat.getSystemService(context, WindowManager::class.java)
            floatingView = createFloatingView()
            val layoutParams = createLayoutParams()
            
            windowManager?.addView(floatingView, layoutParams)
            // If addView throws, floatingView still holds the inflated view but isShowing stays
            // false.
            isShowing = true
            Logger.log("悬浮窗显示成功")
        } catch (e: Exception) {
            Logger.e("显示悬浮窗失败", e)
        }
    }
    
    fun removeFloatingView() {
        if (!isShowing) {
            return
        }
        
        try {
            // If removeView throws, floatingView and isShowing keep their values, so the next call
            // retries the removal.
            floatingView?.let {
                windowManager?.removeView(it)
            }
            floatingView = null
            isShowing = false
            Logger.log("悬浮窗隐藏成功")
        } catch (e: Exception) {
            Logger.e("隐藏悬浮窗失败", e)
        }
    }
    
    /**
     * 刷新悬浮窗显示状态，确保在主线程执行
     */
    fun refreshStatus(recording: Boolean) {
        // Status changes only in debug mode; otherwise the view keeps the look of the inflated
        // layout.
        if(Logger.isDebugMode()){
            // 如果是在主线程，直接刷新
            if (Looper.getMainLooper() == Looper.myLooper()) {
                updateStatusViews(recording)
            } else {
                // 如果不是主线程，放到主线程刷新
                floatingView?.post { updateStatusViews(recording) }
            }
        }
    }
    
    /**
     * 更新状态视图的实现
     */
    fun updateStatusViews(recording: Boolean) {
        Logger.log("=======刷新悬浮窗状态，是否主进程：${Looper.myLooper() == Looper.getMainLooper()}")
        // findViewById may return null if the layout lacks an id; the safe calls then skip that
        // widget.
        floatingView?.let { view ->
            val tvStatus = view.findViewById<TextView>(KeepAliveViewIdRes.tv_floating_status)
            val ivIcon = view.findViewById<ImageView>(KeepAliveViewIdRes.iv_floating_icon)
            
            if (recording) {
                tvStatus?.text = "记账中"
                ivIcon?.setImageResource(KeepAliveDrawableRes.auto_record_keep_alive_floating_window_ic_active)
            } else {
                tvStatus?.text = "待机"
                ivIcon?.setImageResource(KeepAliveDrawableRes.auto_record_keep_alive_floating_window_ic_idle)
            }
        }
    }
    
    /**
     * 创建悬浮窗视图
     */
    fun createFloatingView(): View {
        val layoutInflater = LayoutInflater.from(context)
        
        // 如果是debug版本，添加拖拽功能
        if (Logger.isDebugMode()) {
            // Inflated with no parent, so the view gets its WindowManager.LayoutParams only from
            // addView; the casts in the listener rely on that.
            val view = layoutInflater.inflate(KeepAliveLayoutRes.auto_record_keep_alive_floating_window_debug, null)
            view.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // 记录初始位置
                        val params = view.layoutParams as WindowManager.LayoutParams
                        initialWindowX = params.x
                        initialWindowY = params.y
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY
                        true
                    }
                    
                    MotionEvent.ACTION_MOVE -> {
                        // 计算位移
                        val params = view.layoutParams as WindowManager.LayoutParams
                        // Example: window at x=100, touch down at rawX=300, finger now at 350, so
                        // params.x becomes 150.
                        params.x = initialWindowX + (event.rawX - initialTouchX).toInt()
                        params.y = initialWindowY + (event.rawY - initialTouchY).toInt()
                        
                        // 边界检查
                        val screenWidth = context.resources.displayMetrics.widthPixels
                        val screenHeight = context.resources.displayMetrics.heightPixels
                        val viewWidth = view.width
                        val viewHeight = view.height
                        
                        // 确保不会拖出屏幕
                        params.x = params.x.coerceIn(0, screenWidth - viewWidth)
                        params.y = params.y.coerceIn(0, screenHeight - viewHeight)
                        
                        // 更新布局
                        windowManager?.updateViewLayout(view, params)
                        true
                    }
                    
                    // Returns true whether the finger moved or not, so the event is consumed
                    // either way.
                    MotionEvent.ACTION_UP -> {
                        // 移动距离很小时视为点击
                        if (abs(event.rawX - initialTouchX) < 10 && 
                            abs(event.rawY - initialTouchY) < 10) {
                            // 这里可以处理点击事件
                        }
                        true
                    }
                    
                    else -> false
                }
            }
            return view
        }
        
        // The release layout has no touch listener, so it cannot be dragged.
        return layoutInflater.inflate(KeepAliveLayoutRes.auto_record_keep_alive_floating_window, null)
    }
    
    /**
     * 创建悬浮窗参数
     */
    fun createLayoutParams(): WindowManager.LayoutParams {
        val layoutParams = WindowManager.LayoutParams()
        
        layoutParams.apply {
            // 尺寸设置
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            
            // 类型设置 - 根据Android版本选择合适的窗口类型
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            }
            
            // 标志设置
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                   WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                   WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            
            // 其他设置
            format = PixelFormat.TRANSLUCENT
            // With TOP and START gravity, x and y are pixel offsets from the top-left corner,
            // which is why dragging clamps them against 0 and the screen size.
            gravity = Gravity.TOP or Gravity.START
            
            // 位置设置 - 默认位置
            x = 100
            y = 200
        }
        
        return layoutParams
    }
    
    /**
     * 销毁管理器
     */
    fun release() {
        // Goes through the normal removal path first, so release after a failed add or after
        // removal does nothing more than drop the WindowManager.
        removeFloatingView()
        windowManager = null
    }
}
