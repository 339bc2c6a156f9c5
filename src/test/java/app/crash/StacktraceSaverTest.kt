/*
 * Checks StacktraceSaver.saveAsync against a temporary crash folder. Every save waits on the latch
 * the call returns, and the test then reads what the Uploader received and which files remain.
 * Reports already in the folder as .stacktrace files are sent before the new one. Uploaded and
 * empty files are deleted. A failed upload leaves the report on disk for a later call. A save made
 * while the shared saving flag is set is skipped.
 */
package app.crash

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class StacktraceSaverTest {
    @get:Rule val tmp = TemporaryFolder()

    private val sent = ArrayList<Pair<String, String>>()
    /**
     * Records each upload as its key and body text, so both order and content can be checked.
     */
    private val accepting = Uploader { key, bytes -> sent.add(key to String(bytes)) }
    private val refusing = Uploader { _, _ -> throw IOException("offline") }

    private fun save(uploader: Uploader, body: String, path: File) {
        val latch = StacktraceSaver.saveAsync(uploader, "key", body, path.path)
        // Every path, skipped saves included, must release the latch within five seconds.
        assertTrue("latch released", latch.await(5, TimeUnit.SECONDS))
    }

    @Test fun acceptedUploadSendsPendingReportsThenTheNewOneAndDeletesThem() {
        val dir = tmp.newFolder("crash")
        File(dir, "a.stacktrace").writeText("old A")
        File(dir, "b.stacktrace").writeText("old B")
        val empty = File(dir, "empty.stacktrace").apply { writeText("") }
        val other = File(dir, "notes.txt").apply { writeText("keep") }
        val path = File(dir, "new.stacktrace")

        save(accepting, "new report", path)

        assertEquals(setOf("old A", "old B"), sent.take(2).map { it.second }.toSet())
        assertEquals("key" to "new report", sent.last())
        assertEquals(3, sent.size) // the empty file is dropped unsent
        assertTrue(sent.all { it.first == "key" })
        assertFalse(empty.exists())
        assertTrue(other.exists())
        // Only the file without the .stacktrace suffix survives; the new report was deleted after
        // its upload as well.
        assertArrayEquals(arrayOf("notes.txt"), dir.list())
    }

    @Test fun failedUploadKeepsReportOnDiskUntilALaterCallSendsIt() {
        val dir = tmp.newFolder("crash")
        val pending = File(dir, "old.stacktrace").apply { writeText("old") }
        val path = File(dir, "first.stacktrace")

        save(refusing, "first report", path)
        assertEquals("first report", path.readText())
        assertTrue(pending.exists())

        save(accepting, "second report", File(dir, "second.stacktrace"))
        assertEquals(setOf("old", "first report"), sent.take(2).map { it.second }.toSet())
        assertEquals("second report", sent.last().second)
        assertEquals(0, dir.list()!!.size)
    }

    @Test fun saveWhileAnotherIsRunningIsSkippedButReleasesTheLatch() {
        val path = File(tmp.root, "skipped.stacktrace")
        // Setting the flag makes it look as if another save were already running.
        StacktraceSaver.saving.set(true)
        try {
            save(accepting, "skipped", path)
        } finally {
            StacktraceSaver.saving.set(false)
        }
        assertTrue(sent.isEmpty())
        assertFalse(path.exists())
    }
}
