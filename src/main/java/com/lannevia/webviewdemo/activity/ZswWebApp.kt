package com.lannevia.webviewdemo.activity

import android.app.Application
import com.lannevia.webviewdemo.util.MyExceptionHanlder
import com.lannevia.webviewdemo.util.PageViews
import org.xutils.DbManager
import org.xutils.x

/**
 * The application: starts xUtils, opens the local database and installs the crash handler.
 */
open class ZswWebApp : Application() {
    companion object {
        var dbManager: DbManager? = null
        // Which permission set the current request asked for, read back by the permission dialogs
        @JvmField
        var status = 0
        var wechatShareType = false
        var skipActivityTime: Long = 0

        fun setStatus(type: Int) {
            status = type
        }

        fun exits() {
            PageViews.getInstance().exit()
        }
    }

    override fun onCreate() {
        super.onCreate()
        x.Ext.init(this)
        dbManager = x.getDb(DbManager.DaoConfig().setDbName("zswweb.db").setDbVersion(1))
        MyExceptionHanlder.getInstance().init(this)
    }
}
