/*
 * Reads a whole file into a byte array through an 8 KB copy loop; both classes have private
 * constructors, so the static read is the only entry point.
 */
package app.crash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class IoUtils {
    private IoUtils() {
    }

    static final class FileBytes {
        private FileBytes() {
        }

        /** Returns the whole content of the file. */
        static byte[] read(File file) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                // The file length only presizes the buffer, at least 32 bytes; the result holds
                // whatever the loop actually read.
                ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
