/*
 * Wraps the shared xUtils DbManager held by ZswWebApp to save, read, edit and delete StorageInfo
 * rows. Every call goes through a nullable dbManager, so when it is null the writes do nothing and
 * the reads return an empty list.
 */
package com.lannevia.webviewdemo.db.util

import com.lannevia.webviewdemo.activity.ZswWebApp
import com.lannevia.webviewdemo.db.model.StorageInfo

import org.xutils.db.sqlite.WhereBuilder

object StorageDbUtil {

 fun add(storageInfo: StorageInfo)
 {
     ZswWebApp.dbManager?.save(storageInfo)
 }

    fun findALL(): MutableList<StorageInfo> {
        return ZswWebApp.dbManager?.selector(StorageInfo::class.java)?.findAll() ?: java.util.ArrayList<StorageInfo>()
    }

    fun findOne(): MutableList<StorageInfo> {
        // limit(1) still returns a list, holding at most the first row the selector yields.
        return ZswWebApp.dbManager?.selector(StorageInfo::class.java)?.limit(1)?.findAll() ?: java.util.ArrayList<StorageInfo>()

    }

    fun update()
    {
        // 实际情况中一般都是先查询

        // An empty table has no row to change.
        val info = ZswWebApp.dbManager?.findAll(StorageInfo::class.java)?.firstOrNull() ?: return

        info.pack = "xxxx"
        ZswWebApp.dbManager?.update(info)

    }

    /**
     * 删除单条数据
     */
    fun deleteOne(storageInfo: StorageInfo)
    {
        ZswWebApp.dbManager?.delete(storageInfo)

    }

    /**
     * 删除指定 packageSn 的数据
     */
    fun deleteOpt(packageSn: String)
    {
        // The in clause with a one-element array deletes every row whose packageSn equals the
        // argument, so duplicate rows all go.
        ZswWebApp.dbManager?.delete(StorageInfo::class.java, WhereBuilder.b("packageSn", "in", arrayOf(packageSn)))
    }

}
