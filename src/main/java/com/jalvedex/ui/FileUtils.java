package com.jalvedex.ui;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.GZIPInputStream;

/**
 * File and stream helpers of the social layer, and, as an instance, the listener list of a
 * DataObservable: listeners are held weakly and one whose onDataStateChanged returns true is
 * dropped.
 */
public final class FileUtils {
    /**
     * The object handed to each listener's onDataStateChanged.
     */
    private final DataObservable owner;
    /**
     * WeakReference entries, managed by the StringUtils reference helpers.
     */
    private final ArrayList monitors = new ArrayList(4);

    public FileUtils(DataObservable owner) {
        this.owner = owner;
    }

    public synchronized void registerMonitor(DataStateListener listener) {
        if (listener != null) {
            // A listener already registered is not added twice.
            StringUtils.add(monitors, listener);
        }
    }

    public synchronized void unregisterMonitor(DataStateListener listener) {
        StringUtils.remove(monitors, listener);
    }

    /** Tells every listener that the owner changed; a listener that answers true is dropped. */
    public void fireDataStateChanged() {
        // Listeners are copied out under the lock and called outside it. A listener can then
        // register or unregister during its call without deadlock or a concurrent modification.
        ArrayList listeners = new ArrayList(4);
        synchronized (this) {
            StringUtils.clearReferences(monitors);
            for (int i = 0; i < monitors.size(); i++) {
                Object listener = ((WeakReference) monitors.get(i)).get();
                if (listener != null) {
                    listeners.add(listener);
                }
            }
        }
        for (int i = 0; i < listeners.size(); i++) {
            DataStateListener listener = (DataStateListener) listeners.get(i);
            if (listener.onDataStateChanged(owner)) {
                // Dropped after its own call; the other listeners in this round are still told.
                unregisterMonitor(listener);
            }
        }
    }

    /** Closes quietly; null is ignored. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /** The lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (int i = 0; i < digest.length; i++) {
                // Two hex digits per byte keep leading zeros: byte 0x0a gives "0a", so a 16-byte
                // digest always gives 32 characters.
                sb.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
                sb.append(Character.forDigit(digest[i] & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            ButtonDialog.Builder.e(e, "Failed to md5 %s", s);
            return null;
        }
    }

    public static boolean writeBytesToFile(File file, byte[] data) {
        FileOutputStream output = null;
        try {
            // Creates or truncates the file; the stream is closed whether or not the write
            // succeeds.
            output = new FileOutputStream(file);
            output.write(data);
            return true;
        } catch (Exception e) {
            ButtonDialog.Builder.dw(e, "Failed to write file %s", file);
            return false;
        } finally {
            close(output);
        }
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] dataFromFile(File file) {
        // A directory or a missing file gives null, not an exception.
        if (file == null || !file.isFile()) {
            return null;
        }
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            return readAll(input);
        } catch (Exception e) {
            ButtonDialog.Builder.dw(e, "Failed to read file %s", file);
            return null;
        } finally {
            close(input);
        }
    }

    public static boolean deleteFile(File file) {
        // False when the file is null, missing, or could not be deleted.
        return file != null && file.exists() && file.delete();
    }

    /** Deletes everything inside dir, keeping dir itself. */
    public static boolean clearDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Empties a subdirectory first, since File.delete fails on a non-empty
                    // directory.
                    clearDir(files[i]);
                }
                // One failed delete makes the result false, but the loop still tries the rest.
                ok &= files[i].delete();
            }
        }
        return ok;
    }

    public static boolean exist(File file) {
        return file != null && file.exists();
    }

    /** Adds each non-empty line of the UTF-8 stream to lines, then closes the stream. */
    public static void linesFromStream(InputStream input, Collection lines) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line endings; empty lines are skipped.
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            // Closed even when reading throws; the IOException still reaches the caller.
            close(input);
        }
    }

    /** The bytes decoded with the named charset, or null when there are none or it fails. */
    public static String decodeData(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        try {
            // An unknown charset name is caught below and gives null.
            return new String(data, charset);
        } catch (Exception e) {
            ButtonDialog.Builder.dw(e, "Failed to decode data as %s", charset);
            return null;
        }
    }

    /** Unpacks a gzip stream into file and closes the stream; false on a null stream or a failure. */
    public static boolean decompressGZipToFile(InputStream input, File file) {
        if (input == null) {
            return false;
        }
        GZIPInputStream gzip = null;
        OutputStream output = null;
        try {
            gzip = new GZIPInputStream(input);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = gzip.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            ButtonDialog.Builder.e(e, "Failed to decompress to %s", file);
            return false;
        } finally {
            // All three are closed. Closing gzip also closes input, and a second close of a
            // Closeable has no effect.
            close(output);
            close(gzip);
            close(input);
        }
    }

    /** The chat frame body: Java object serialization of obj (lists of Integer, String, byte[], lists). */
    public static byte[] dumps(Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
            ObjectOutputStream output = new ObjectOutputStream(bytes);
            // Every object in the graph must be Serializable, or writeObject throws and this turns
            // it into IllegalArgumentException.
            output.writeObject(obj);
            // Closing flushes the object stream's buffer; without it toByteArray could miss the
            // tail.
            output.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to dumps " + obj, e);
        }
    }

    /** Reads back what dumps wrote; null when the bytes do not hold an object. */
    public static Object loads(byte[] data) {
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new ByteArrayInputStream(data));
            // Any failure, including null data or an unknown class, gives null after a log line.
            return input.readObject();
        } catch (Exception e) {
            // -1 stands for null data in the log.
            ButtonDialog.Builder.dw(e, "Failed to loads %d bytes", data == null ? -1 : data.length);
            return null;
        } finally {
            close(input);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads to end of stream; the caller closes the stream.
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }
}
