/*
 * Maps Uris to filesystem paths and keeps a device statistics number in a text file on external
 * storage. getPath tries the file scheme, then document uris by provider authority, then any
 * content uri. Each provider lookup goes through dataColumn's _data query, and null comes back
 * when nothing matches. Reading gives "" on any error; writing prints the trace.
 */
package com.lannevia.webviewdemo.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File

/**
 * 文件工具：uri 转文件路径，设备统计编号的本地文件读写
 */
object FileUtils {

    /**
     * 设备统计编号所在的文件（外部存储/DEVICENEWS/DEVICENEWS.txt）
     */
    private fun deviceFile(): File = File(Environment.getExternalStorageDirectory(), "DEVICENEWS/DEVICENEWS.txt")

    /**
     * 读取文件内容，文件不存在或读取失败时返回空字符串
     */
    fun readFromXML(path: String): String {
        return try {
            val file = File(path)
            // trim drops surrounding whitespace such as a trailing line break, so the value reads
            // back without it.
            if (file.isFile) file.readText().trim() else ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 把设备统计编号写入 DEVICENEWS/DEVICENEWS.txt，覆盖原有内容
     */
    fun writeToXML(content: String) {
        try {
            val file = deviceFile()
            // The DEVICENEWS folder is created first, since writeText does not create missing
            // parent directories.
            file.parentFile?.mkdirs()
            file.writeText(content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取 uri 对应的文件路径：file uri 直接取路径；文档 uri 与内容 uri 查询其 _data 列。
     * 找不到路径时返回 null。
     */
    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        if ("file".equals(uri.scheme, true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // For example, "primary:Download/a.jpg" splits into "primary" and "Download/a.jpg",
            // giving <external storage>/Download/a.jpg.
            val split = docId.split(":")
            // A case that does not return leaves the when, and the content scheme check below then
            // queries the uri itself.
            when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    if (split.size > 1 && "primary".equals(split[0], true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                "com.android.providers.downloads.documents" -> {
                    // "raw:/storage/x.pdf" returns "/storage/x.pdf"; the 4 is the length of
                    // "raw:".
                    if (docId.startsWith("raw:")) return docId.substring(4)
                    // A non-numeric id is queried on the original document uri.
                    val id = docId.toLongOrNull() ?: return dataColumn(context, uri, null, null)
                    return dataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id), null, null)
                }
                "com.android.providers.media.documents" -> if (split.size > 1) {
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Files.getContentUri("external")
                    }
                    // For example, "image:42" queries the images table with _id=42.
                    return dataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
                }
            }
        }
        if ("content".equals(uri.scheme, true)) return dataColumn(context, uri, null, null)
        return null
    }

    /**
     * 查询 uri 的 _data 列（文件路径）
     */
    private fun dataColumn(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? {
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                // A missing _data column gives index -1 and an empty cursor fails moveToFirst, so
                // both end in null; returning inside use still closes the cursor.
                if (index >= 0 && cursor.moveToFirst()) return cursor.getString(index)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
