/*
 * Maps one row of the xUtils table StorageInfo, with an integer id key and nullable text columns,
 * and renders it as a readable string.
 */
package com.lannevia.webviewdemo.db.model

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "StorageInfo")
class StorageInfo {
    /**
     * isId marks this as the key column that lets update and delete in StorageDbUtil find the row.
     */
    @Column(name = "id", isId = true)
    var id:Int = 0
    @Column(name = "productId")
    var productId:String? = null
    @Column(name = "packageSn")
    var packageSn:String? = null
    @Column(name = "codes")
    var codes:String? = null
    @Column(name = "pack")
    var pack:String? = null
    @Column(name = "productParame")
    var productParame:String? = null
    @Column(name = "extent")
    var extent:String? = null

    override fun toString(): String {
        return "StorageInfo{" +
        "id=" + id +
        ", productId='" + productId + '\'' +
        ", packageSn='" + packageSn + '\'' +
        ", pack=" + pack + "\', codes=" + codes + "\', productParame=" + productParame + "\', extent=" + extent + '\'' +
        '}'
    }
}
