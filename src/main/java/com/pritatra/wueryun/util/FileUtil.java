/*
 * Static file helpers on path strings: copying a file through a 1024-byte buffer, summing sizes
 * across a directory tree, deleting a file or whole tree, and extracting an extension.
 * getFileDirSize and deleteFile recurse by calling themselves on each child directory's absolute
 * path. copyFile prints exceptions and swallows them, and the boolean results of createNewFile and
 * delete are ignored, so callers get no failure signal.
 */
package com.pritatra.wueryun.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 拷贝文件
     *
     * @param src  源文件绝对路径
     * @param dest 目标文件绝对路径
     */
    public static void copyFile(String src, String dest) {

        FileInputStream fis = null;
        FileOutputStream fos = null;
        File destFile = new File(dest);
        // Creates an empty destination if it is absent; an existing destination is truncated when
        // the output stream opens.
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);
            byte[] buff = new byte[1024];
            int len;
            // read returns -1 at end of stream, and only len bytes are written, so a short final
            // chunk is not padded.
            while ((len = fis.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing happens in finally, so both streams are released whether the copy
                // finished or threw.
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取文件目录大小
     *
     * @param path  文件或者文件夹地址
     * @return  文件或者文件夹的大小
     */
    public static long getFileDirSize(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            long size = 0;
            if (files != null && files.length > 0) {
                for (File childFile : files) {
                    if (childFile.isFile()) {
                        size += childFile.length();
                    } else {
                        // Anything that is not a plain file is summed recursively as a directory.
                        size += getFileDirSize(childFile.getAbsolutePath());
                    }
                }
            } else {
                size = 0;
            }
            return size;
        } else {
            // For a plain path File.length is used, which gives 0 when the path does not exist.
            return file.length();
        }
    }

    /**
     * 删除文件，若为文件夹则删除整个文件夹
     *
     * @param path  文件或者文件夹地址
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File childFile : files) {
                    if (childFile.isFile()) {
                        // Children are removed first because File.delete does not remove a
                        // non-empty directory.
                        childFile.delete();
                    } else {
                        deleteFile(childFile.getAbsolutePath());
                    }
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }


    public static String extOfFile(String path){
        if(path==null||path.length()==0){
            return "";
        }

        // Returns the text from the last dot onward, dot included: "a/b.txt" gives ".txt", and a
        // path with no dot gives "".
        int lastDot = path.lastIndexOf('.');
        if(lastDot != -1){
            return path.substring(lastDot);
        }else{
            return "";
        }
    }
}
