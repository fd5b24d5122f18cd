/*
 * Gzip compression and decompression of files and byte arrays, all routed through compressStream
 * and decompressStream, which copy data in 1 KB chunks. The file methods read the input file,
 * write the result beside it (appending FILE_SUFFIX when compressing, stripping it when
 * decompressing), then optionally delete the input; the one-argument overloads pass true for
 * deletion. The byte-array methods run the same stream code against in-memory streams.
 */
package com.veltato.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {

    private static final int BUFFER_SIZE = 1024;

    private static final CharSequence FILE_SUFFIX = ".bz2";

    public static void compressFile(File file)
            throws IOException {
        GzipUtils.compressFile(file, true);
    }

    public static void compressFile(File file, boolean isDeleteOrign)
            throws IOException {
        InputStream is = new FileInputStream(file);
        // The output path is the input path plus FILE_SUFFIX, e.g. data.log becomes data.log.bz2;
        // an existing file there is overwritten.
        OutputStream os = new FileOutputStream(file.getPath() + FILE_SUFFIX);
        compressStream(is, os);
        is.close();
        os.flush();
        os.close();
        // The boolean from delete is ignored, so an input that cannot be removed stays without any
        // signal.
        if (isDeleteOrign)
            file.delete();

    }

    public static void compressStream(InputStream is, OutputStream os)
            throws IOException   {
        GZIPOutputStream gos = new GZIPOutputStream(os);
        try {
            int count;
            byte data[] = new byte[BUFFER_SIZE];
            while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
                gos.write(data, 0, count);
            }

            // finish writes the gzip trailer; closing gos also closes os, so callers get back a
            // closed output stream while their input stream stays open.
            gos.finish();
            gos.close();
        } catch (IOException e) {
            // A failed read or write reaches the caller, so compressFile keeps the original.
            throw e;
        }
        finally {
            gos.close();
        }

    }

    public static void compressFile(String fileName)
            throws IOException   {
        GzipUtils.compressFile(fileName, true);
    }

    public static void compressFile(String fileName, boolean isDeleteOrign)
            throws IOException   {
        GzipUtils.compressFile(new File(fileName), isDeleteOrign);
    }

    public static byte[] compressBytes(byte[] data)
            throws IOException {
        InputStream is = new ByteArrayInputStream(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        compressStream(is, bos);
        // Taken after compressStream returned, when the trailer is written, so the array is a
        // complete gzip stream; even empty input gives a valid header and trailer.
        byte byteArray[] = bos.toByteArray();
        bos.flush();
        bos.close();
        is.close();
        return byteArray;
    }

    public static void decompressFile(File file)
            throws IOException   {
        GzipUtils.decompressFile(file, true);
    }

    public static void decompressFile(File file, boolean isDeleteOrign)
            throws IOException   {
        InputStream is = new FileInputStream(file);
        // replace removes every occurrence of the suffix, not only a trailing one: a.bz2 becomes
        // a, and a.bz2.x.bz2 becomes a.x.
        OutputStream os = new FileOutputStream(file.getPath().replace(
                FILE_SUFFIX, ""));
        decompressStream(is, os);
        is.close();
        os.flush();
        os.close();
        if (isDeleteOrign)
            file.delete();
    }

    public static void decompressStream(InputStream is, OutputStream os)
            throws IOException {
        // The constructor reads the gzip header at once, so input that is empty or not gzip fails
        // here with an IOException before anything is written.
        GZIPInputStream gis = new GZIPInputStream(is);

        int count;
        byte data[] = new byte[BUFFER_SIZE];
        while ((count = gis.read(data, 0, BUFFER_SIZE)) != -1) {
            os.write(data, 0, count);
        }
        // Closing gis also closes the source stream; os stays open for the caller to flush and
        // close.
        gis.close();
    }

    public static void decompressFile(String fileName)
            throws IOException {
        GzipUtils.decompressFile(fileName, true);
    }

    public static void decompressFile(String fileName, boolean isDeleteOrign)
            throws IOException {
        GzipUtils.decompressFile(new File(fileName), isDeleteOrign);
    }

    public static byte[] decompressBytes(byte[] data)
            throws IOException {
        InputStream is = new ByteArrayInputStream(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        decompressStream(is, bos);
        byte byteArray[] = bos.toByteArray();
        bos.flush();
        bos.close();
        is.close();
        return byteArray;
    }

}
