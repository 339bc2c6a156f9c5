/*
 * Turns clicks on a fixed set of view ids into calls on one LisneterClicktHandler, passing a label
 * string and a number for each id. One instance can be attached to many views. Clicks on ids that
 * are not listed, or clicks made before setLisneterHandler has run, do nothing.
 */
package com.lannevia.webviewdemo.util.lisneterUtil

import android.view.View

import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.LisneterClicktHandler

class LisnetersBtn : View.OnClickListener {
    /**
     * Stays null until setLisneterHandler is called, and every call below is skipped while it is
     * null.
     */
    private var lisneterClicktHandler: LisneterClicktHandler? = null

    /**
     * Each call replaces the handler set before, so only the last one receives clicks.
     */
    fun setLisneterHandler(lisneterClicktHandler: LisneterClicktHandler) {
        this.lisneterClicktHandler = lisneterClicktHandler
    }

    override fun onClick(v: View) {
        // The numbers alone do not identify a view: 1 is sent for both welcome_image and
        // header_share_btn, and 2 for both welcome_time_btn and header_cloase_btn. A handler must
        // check the label as well.
        when (v.id) {
            R.id.welcome_image -> lisneterClicktHandler?.onLisneterHandler("WelcomeActivity", 1)
            R.id.welcome_time_btn -> lisneterClicktHandler?.onLisneterHandler("WelcomeActivity", 2)
            R.id.header_share_btn -> lisneterClicktHandler?.onLisneterHandler("CaptureBtn", 1)
            R.id.header_cloase_btn -> lisneterClicktHandler?.onLisneterHandler("CloseBtn", 2)
            R.id.header_back_btn -> lisneterClicktHandler?.onLisneterHandler("BackBtn", 3)
            R.id.user_gy_btn -> lisneterClicktHandler?.onLisneterHandler("AboutBtn", 4)
            R.id.user_bq_btn -> lisneterClicktHandler?.onLisneterHandler("BanQuanBtn", 5)
            R.id.user_dn_btn -> lisneterClicktHandler?.onLisneterHandler("DianNaoBtn", 6)
            R.id.user_jb_btn -> lisneterClicktHandler?.onLisneterHandler("JuBaoBtn", 7)
            R.id.failed_bg_btn -> lisneterClicktHandler?.onLisneterHandler("FailedBtn", 8)
            R.id.column_more_layout -> lisneterClicktHandler?.onLisneterHandler("ColumnBtn", 9)
            R.id.user_yhxy_btn -> lisneterClicktHandler?.onLisneterHandler("UserBtn1", 10)
            R.id.user_ystk_btn -> lisneterClicktHandler?.onLisneterHandler("UserBtn2", 11)
            R.id.camera_btn -> lisneterClicktHandler?.onLisneterHandler("CameraBtn", 83)
            R.id.camera_send_btn -> lisneterClicktHandler?.onLisneterHandler("CameraSendBtn", 84)
        }
    }
}
