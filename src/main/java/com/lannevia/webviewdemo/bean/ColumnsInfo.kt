package com.lannevia.webviewdemo.bean

/**
 * One news column as NewsInitItem reads it from the stored column list.
 */
class ColumnsInfo {
    var id = ""
    var name = ""
    var type = ""
    var url = ""
    var isHide = false
}
