/*
 * Provides the on/off screen for OCR auto-recording, backed by the flag that AutoRecordPrefs
 * stores. The switch starts from the stored value. Taps on the row container and on the switch
 * both go to setAutoRecord. Turning the feature off is saved right away. Turning it on first
 * resets the switch to off and shows a confirmation dialog, and only its confirm callback stores
 * true and checks the switch. The screen also loads a demo image into iv_demo with Glide.
 */
package com.brarara.qianji.auto.ocr

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.ui.dialog.DialogHelper
import com.bumptech.glide.Glide
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brarara.qianji.R
import e9.AutoRecordPrefs
import com.brarara.qianji.ui.base.BaseActivity

/** OCR 自动记账开关页。 */
class OcrAutoRecordSettingsActivity : BaseActivity() {

    lateinit var enableSwitch: SwitchMaterial

    override fun getLayout(): Int = R.layout.activity_ocr_auto_record_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableSwitch = fview(R.id.switch_enable)
        enableSwitch.isChecked = AutoRecordPrefs.isOcrEnabled(this)

        // A tap on the container flips the stored preference, not the switch's current checked
        // state.
        fview<View>(R.id.container_switch) { toggleRecord(this) }

        // The switch has already toggled itself by the time this click listener runs, so isChecked
        // is the state the user asked for.
        enableSwitch.setOnClickListener { onSwitchClick(this) }

        // Glide.with(this) ties the image request to this activity's lifecycle.
        Glide.with(this)
            .load("https://res.app.example/app/android_ocr_demo.jpg")
            .into(fview<ImageView>(R.id.iv_demo))
    }

    private fun toggleRecord(activity: OcrAutoRecordSettingsActivity) {
        activity.setAutoRecord(!AutoRecordPrefs.isOcrEnabled(activity))
    }

    private fun onSwitchClick(activity: OcrAutoRecordSettingsActivity) {
        activity.setAutoRecord(activity.enableSwitch.isChecked)
    }

    /**
     * This callback is the only place that stores true. If the dialog is dismissed without
     * confirming, both the preference and the switch stay off.
     */
    private fun onConfirmEnable(activity: OcrAutoRecordSettingsActivity, dialog: DialogInterface, which: Int) {
        AutoRecordPrefs.setOcrEnabled(activity, true)
        activity.enableSwitch.isChecked = true
    }

    fun setAutoRecord(enable: Boolean) {
        // Disabling needs no confirmation, so it writes false and unchecks the switch together.
        if (!enable) {
            AutoRecordPrefs.setOcrEnabled(this, false)
            enableSwitch.isChecked = false
            return
        }
        // Stay off until the user confirms the dialog
        enableSwitch.isChecked = false
        DialogHelper.buildSimpleAlertDialog(
            this,
            getString(R.string.auto_record_confirm_title),
            getString(R.string.auto_record_confirm_msg),
            getString(R.string.auto_record_confirm_ok),
            getString(R.string.str_cancel),
            { dialog, which -> onConfirmEnable(this, dialog, which) }
        ).show()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OcrAutoRecordSettingsActivity::class.java))
        }
    }
}
