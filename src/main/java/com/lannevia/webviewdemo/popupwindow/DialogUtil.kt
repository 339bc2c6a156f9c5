/*
 * Shows an update dialog as soon as the object is built: it fills the dialog window with a custom
 * layout, applies a stored text size and reports clicks to the handler as the string codes "1" to
 * "4". Because the constructor shows the dialog before setOnClickHandler can run, each listener
 * reads the handler field at click time, so a handler set afterwards still receives the clicks.
 * The getters hand the looked-up views back so a caller can fill in their text.
 */
package com.lannevia.webviewdemo.popupwindow

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lannevia.webviewdemo.R
import com.lannevia.webviewdemo.interfaces.BigCastSortHandler
import com.lannevia.webviewdemo.util.AssignShared

/**
 * Update_verson dialog
 */
class DialogUtil(private val mContext: Context?) {
    /**
     * Set only by showFavWindow, which points it at the view in the dialog it just built; the same
     * holds for each view field below.
     */
    var text: TextView? = null
        private set
    var text1: TextView? = null
        private set
    private var protocol_text: TextView? = null
    private var privacy_text: TextView? = null
    private var verson_content: TextView? = null
    private var cancel_btn: Button? = null
    private var update_btn: Button? = null
    /**
     * Null until setOnClickHandler runs; the listeners check it on each click, so clicks made
     * before then are not reported.
     */
    private var bigCastSortHandler: BigCastSortHandler? = null

    init {
        // Each call to showFavWindow builds and shows another dialog and rebinds every view field
        // to that dialog.
        showFavWindow()
    }

    /** Binding a callback interface to click events.  */
    fun setOnClickHandler(bigCastSortHandler: BigCastSortHandler?) {
        this.bigCastSortHandler = bigCastSortHandler
    }

    /** Display windows.  */
    fun showFavWindow() {
        val builder = AlertDialog.Builder(mContext)
        val dialog = builder.create()
        // Touches outside the dialog do not close it, but the back key still cancels it, and then
        // no code is sent.
        dialog.setCanceledOnTouchOutside(false)
        // The content view is set after show(), so the custom layout replaces the one the builder
        // made, and the findViewById lookups below search that layout.
        dialog.show()
        val window = dialog.window
        window?.setContentView(R.layout.update_verson)
        cancel_btn = window?.findViewById(R.id.cancel_btn)
        update_btn = window?.findViewById(R.id.update_btn)
        text = window?.findViewById(R.id.text)
        text1 = window?.findViewById(R.id.text1)
        verson_content = window?.findViewById(R.id.verson_content)
        protocol_text = window?.findViewById(R.id.protocol_text)
        privacy_text = window?.findViewById(R.id.privacy_text)
        // The same stored size goes to six views; text1 keeps the size given in the layout.
        val textSize = AssignShared.fetchFloatShared(mContext, 1)
        text?.textSize = textSize
        verson_content?.textSize = textSize
        cancel_btn?.textSize = textSize
        update_btn?.textSize = textSize
        protocol_text?.textSize = textSize
        privacy_text?.textSize = textSize
        // Cancel sends "1" and update sends "2", and both dismiss the dialog first; the protocol
        // and privacy links send "3" and "4" and leave it open.
        cancel_btn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                bigCastSortHandler?.onSortHandler("1")
            }
        })
        update_btn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                bigCastSortHandler?.onSortHandler("2")
            }
        })
        protocol_text?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bigCastSortHandler?.onSortHandler("3")
            }
        })
        privacy_text?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bigCastSortHandler?.onSortHandler("4")
            }
        })
    }

    fun getCancelBtn(): Button? {
        return cancel_btn
    }

    fun getUpdateBtn(): Button? {
        return update_btn
    }

    fun getVersonContent(): TextView? {
        return verson_content
    }

    fun getProtocol(): TextView? {
        return protocol_text
    }

    fun getPrivacy(): TextView? {
        return privacy_text
    }
}
