/*
 * Static helpers over java.io.File for the shared download folder and for checking, creating and
 * deleting paths; each call builds a fresh File from the given string and returns a boolean
 * outcome.
 */
package com.galnelia.upgrade.fast.utils;

import android.os.Environment;

import java.io.File;

public class MyFile {

    /**
     * The trailing slash lets callers append a file name directly, giving for example the storage
     * root followed by /Download/app.apk.
     */
    public static String getDownloadPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/Download/";
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 源文件地址
     * @return true存在，false不存在
     */
    public static boolean isExistFile(String filePath) {
        boolean ret = false;
        File file = new File(filePath);
        try {
            ret = file.exists();
        } catch (Throwable t) {
            throw t;
        }

        return ret;
    }

    /**
     * 判断目录是否存在
     *
     * @param path 源目录地址
     * @return true存在，false不存在
     */
    public static boolean isExistPath(String path) {
        boolean ret = false;
        File file = new File(path);
        try {
            ret = file.exists();
        } catch (Throwable t) {
            throw t;
        }

        return ret;
    }

    /**
     * 创建目录
     *
     * @param path 源目录地址
     * @return 目录已存在或创建成功返回true
     */
    public static boolean createDirectory(String path) {
        boolean ret = false;
        File file = new File(path);
        try {
            // mkdirs also creates any missing parent directories; an existing path counts as
            // success without checking that it is a directory.
            if (!file.exists())
                ret = file.mkdirs();
            else
                ret = true;
        } catch (Throwable t) {
            throw t;
        }

        return ret;
    }

    /**
     * 根据路径删除指定的目录或文件，无论存在与否 如果存在并删除文件成功返回true，不存在返回true
     *
     * @param filePath 文件或目录地址
     * @return 删除成功或不存在返回true
     */
    public static boolean deleteFile(String filePath) {
        boolean ret = false;
        File file = new File(filePath);
        try {
            // A missing path counts as success; File.delete removes a directory only when it is
            // empty, so a non-empty directory yields false.
            if (!file.exists())
                ret = true;
            else
                ret = file.delete();
        } catch (Throwable t) {
            throw t;
        }
        return ret;
    }
}
