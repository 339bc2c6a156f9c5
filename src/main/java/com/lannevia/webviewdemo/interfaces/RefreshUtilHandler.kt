/*
 * RefreshUtil calls this with the list views and a type: 1 pull-down, 2 pull-up, 3 first load.
 */
package com.lannevia.webviewdemo.interfaces

import android.view.ViewStub
import android.widget.ImageView

import com.lannevia.webviewdemo.views.newRefreshView.XListView

interface RefreshUtilHandler {

    fun refreshHandler(main_news_list: XListView?, failed_bg_btn: ImageView?, load_viewstub: ViewStub?, type: Int)
}
