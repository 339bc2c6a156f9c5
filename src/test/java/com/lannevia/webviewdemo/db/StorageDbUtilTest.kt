/*
 * One test walks StorageDbUtil through adding rows, listing all of them, fetching one, updating,
 * deleting a single row and deleting by serial. Each step's result becomes the next step's
 * starting table.
 */
package com.lannevia.webviewdemo.db

import com.lannevia.webviewdemo.db.model.StorageInfo
import com.lannevia.webviewdemo.db.util.StorageDbUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageDbUtilTest {
    /**
     * productId is derived from pack, so a row can still be recognised after update rewrites its
     * pack.
     */
    private fun row(sn: String, pack: String) = StorageInfo().apply { packageSn = sn; this.pack = pack; productId = "p-$pack" }

    @Test fun rowsAreAddedFoundUpdatedAndDeleted() {
        StorageDbUtil.add(row("sn1", "a"))
        StorageDbUtil.add(row("sn2", "b"))
        StorageDbUtil.add(row("sn1", "c"))

        // findALL returns rows in insertion order, and findOne gives a list holding only the first
        // row.
        assertEquals(listOf("a", "b", "c"), StorageDbUtil.findALL().map { it.pack })
        assertEquals(listOf("p-a"), StorageDbUtil.findOne().map { it.productId })

        // update rewrites only the first row's pack to "xxxx" and leaves its productId.
        StorageDbUtil.update()
        assertEquals(listOf("xxxx", "b", "c"), StorageDbUtil.findALL().map { it.pack })
        assertEquals("p-a", StorageDbUtil.findALL()[0].productId)

        StorageDbUtil.deleteOne(StorageDbUtil.findALL()[1])
        assertEquals(listOf("xxxx", "c"), StorageDbUtil.findALL().map { it.pack })

        StorageDbUtil.add(row("sn3", "d"))
        // deleteOpt removes every row with serial sn1 (both "xxxx" and "c"), leaving only sn3.
        StorageDbUtil.deleteOpt("sn1")
        assertEquals(listOf("sn3"), StorageDbUtil.findALL().map { it.packageSn })

        // With the last row gone, update has nothing to change.
        StorageDbUtil.deleteOne(StorageDbUtil.findALL()[0])
        // Updating an empty table changes nothing and does not throw.
        StorageDbUtil.update()
        assertEquals(0, StorageDbUtil.findALL().size)
    }
}
