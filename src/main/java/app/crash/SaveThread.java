/*
 * Runs one crash-report save on its own thread: it first uploads stacktrace files left beside the
 * backup path, then uploads the new content, and writes that content to the backup path only when
 * the upload throws.
 */
package app.crash;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

final class SaveThread extends Thread {
    private Uploader uploader;
    private String key;
    private String path;
    private String content;
    private CountDownLatch latch;

    SaveThread(Uploader uploader, String key, String path, String content,
               CountDownLatch latch) {
        super();
        this.uploader = uploader;
        this.key = key;
        this.path = path;
        this.content = content;
        this.latch = latch;
    }

    @Override
    public final void run() {
        // Only one run works at a time; when another run holds the flag, this run's content is
        // neither uploaded nor written.
        if (StacktraceSaver.saving.compareAndSet(false, true)) {
            StacktraceSaver.uploadPendingStacktraces(uploader, key, new File(path).getParentFile());
            try {
                uploader.upload(key, content.getBytes());
            } catch (Exception e) {
                // Upload failed: keep the content on disk for a later attempt.
                try {
                    // FileWriter replaces any file already at path; a later run uploads it only if
                    // the name ends in .stacktrace.
                    BufferedWriter bw = new BufferedWriter(new FileWriter(path));
                    try {
                        bw.write(content);
                        bw.flush();
                    } finally {
                        bw.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            StacktraceSaver.saving.set(false);
        }
        // Reached on both branches, so a caller awaiting the latch from saveAsync is released even
        // when this run was skipped.
        latch.countDown();
    }
}
