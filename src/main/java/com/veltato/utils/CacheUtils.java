/*
 * Measures and empties the app's internal and external cache directories by walking each tree
 * recursively; a null or missing directory counts as zero bytes and is skipped when clearing.
 */
package com.veltato.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存目录（内部 cache 与外部 cache）的大小统计和清理。
 */
public class CacheUtils {

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /** 如 "0KB"、"12.50KB"、"3.20MB"；不足 1KB 记为 "0KB" */
    public static String getTotalCacheSize(Context context) {
        // Bytes are summed over both directories and converted at 1024 per step; for example, 1536
        // bytes gives "1.50KB" and 2097152 bytes gives "2.00MB".
        double kb = (sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir())) / 1024d;
        if (kb < 1) {
            return "0KB";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** 只删目录里的内容，目录本身保留 */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Emptying a child before deleting it lets directories be removed too, since
            // File.delete fails on a non-empty directory; for a plain file, listFiles returns null
            // and only the delete runs.
            deleteContents(child);
            child.delete();
        }
    }
}
