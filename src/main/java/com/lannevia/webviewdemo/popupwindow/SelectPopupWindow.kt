/*
 * Shows the upload-selection layout as a full-screen focusable popup over parent, then hands the
 * view and popup to PopupWindowAction, which binds the buttons and answers the chooser callbacks.
 */
package com.lannevia.webviewdemo.popupwindow

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.lannevia.webviewdemo.R
import com.tencent.smtt.sdk.ValueCallback
import java.io.File

/**
 * 类：SelectPopupWindow上传文件选择弹窗类。<br></br>
 * Tips：Select the Popup-window class to upload the document selection Popup class.
 */
class SelectPopupWindow {
    fun showFavWindow(context: Context, parent: View?, status: Int, temp: File?, type: Int, showFileCallback: ValueCallback<Array<Uri>>?, openFileValueCallback: ValueCallback<Uri>?) {
        // parent must be non-null, because the inflater comes from its context; the context
        // argument is the Activity that PopupWindowAction starts activities from.
        val inflater = parent?.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        //引入窗口配置文件
        val view = inflater.inflate(R.layout.viewsub_select, null, false)
        //创建PopupWindow对象
        val pop = PopupWindow(view)
        pop.height = ViewGroup.LayoutParams.MATCH_PARENT
        pop.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Focus lets the back key dismiss the popup, which goes through the dismiss listener that
        // answers null to the callbacks.
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        pop.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        pop.setBackgroundDrawable(BitmapDrawable())
        pop.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
        // The instance is not stored; it stays reachable through the listeners it registers on the
        // popup and its views.
        PopupWindowAction(view, context, pop, status, temp, type, showFileCallback, openFileValueCallback)
    }
}
