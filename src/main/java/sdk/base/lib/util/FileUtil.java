/*
 * Reads go through readStream, which gathers the stream into memory 8 KB at a time and decodes
 * UTF-8 once at the end. Writes go through open, which first creates any missing parent
 * directories. writeFile then writes the encoded text, and saveStream copies the bytes as they
 * come. Each IOException is logged at debug level only and becomes null or false.
 */
package sdk.base.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file text and stream helpers (UTF-8). Reads give null and writes false when they fail.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean isFileExists(File file) {
        // isFile is false for a directory, so an existing folder counts as no file here.
        return file != null && file.isFile();
    }

    public static String readFile(File file) {
        // The try-with-resources closes the file here, because readStream leaves the streams it
        // reads open.
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            Logger.debug("---FileUtil--- readFile: " + e);
            return null;
        }
    }

    /**
     * Reads the stream to its end; the stream is left open for its owner to close.
     */
    public static String readStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once after the loop, not per buffer, keeps a character whose bytes straddle
            // two reads whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.debug("---FileUtil--- readStream: " + e);
            return null;
        }
    }

    public static boolean writeFile(File file, String content, boolean append) {
        if (content == null) {
            // Null content is refused before any file is opened, so an existing file is not
            // truncated.
            return false;
        }
        try (OutputStream out = open(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.debug("---FileUtil--- writeFile: " + e);
            return false;
        }
    }

    /**
     * Copies the stream into the file and closes the stream.
     */
    public static boolean saveStream(File file, InputStream in, boolean append) {
        // Declaring in as a resource is what makes this method close the caller's stream, whether
        // the copy succeeds or fails.
        try (InputStream source = in; OutputStream out = open(file, append)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = source.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.debug("---FileUtil--- saveStream: " + e);
            return false;
        }
    }

    private static OutputStream open(File file, boolean append) throws IOException {
        File parent = file.getParentFile();
        // A parent directory that cannot be created becomes an IOException, so callers get false
        // rather than an exception.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // With append false, an existing file is cut to zero length before the new bytes go in.
        return new FileOutputStream(file, append);
    }
}
