/*
 * Saves and uploads crash stacktraces: saveAsync starts a SaveThread and returns a latch that the
 * thread counts down once it finishes or skips its work. The saving flag is shared with SaveThread
 * to keep saves from overlapping, and uploadPendingStacktraces resends files that earlier failed
 * uploads left on disk.
 */
package app.crash;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StacktraceSaver {
    static final AtomicBoolean saving = new AtomicBoolean();

    /** Filter for stacktrace files. */
    static final FilenameFilter stacktraceFilter = new FilenameFilter() {
        @Override
        public final boolean accept(File dir, String name) {
            return name.endsWith(".stacktrace");
        }
    };

    /** Uploads every stacktrace file left in the directory and deletes it afterwards. */
    static void uploadPendingStacktraces(Uploader uploader, String key, File dir) {
        if (dir != null) {
            // listFiles returns null when dir is not a directory or cannot be read, hence the null
            // check.
            File[] files = dir.listFiles(stacktraceFilter);
            if (files != null && files.length != 0) {
                for (File file : files) {
                    try {
                        byte[] bytes = IoUtils.FileBytes.read(file);
                        if (bytes.length != 0) {
                            uploader.upload(key, bytes);
                        }
                        // Empty files are deleted without being sent; if reading or uploading
                        // throws, delete is skipped and the file stays for a later run.
                        file.delete();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        }
    }

    public static synchronized CountDownLatch saveAsync(Uploader uploader, String saveName, String body,
                                                        String backupPath) {
        CountDownLatch latch = new CountDownLatch(1);
        new SaveThread(uploader, saveName, backupPath, body, latch).start();
        return latch;
    }
}
