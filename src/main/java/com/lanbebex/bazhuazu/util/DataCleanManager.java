package com.lanbebex.bazhuazu.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存（内部缓存目录和外部存储上的缓存目录）的大小和清除。
 */
public class DataCleanManager {

    private DataCleanManager() {
    }

    /**
     * 缓存总大小的文字，例如 "0K"（不到 1KB）、"12.5KB"、"1.23MB"。
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 删除两个缓存目录里的全部内容（目录本身保留）。
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    /** 字节数换算成 KB / MB / GB / TB，最多两位小数 */
    private static String getFormatSize(long size) {
        double kiloByte = size / 1024.0;
        if (kiloByte < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = kiloByte;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString() + units[unit];
    }
}
