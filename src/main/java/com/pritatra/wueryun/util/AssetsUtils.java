/*
 * Loads an asset file into a string, closing the input stream whether the read succeeds or fails.
 */
package com.pritatra.wueryun.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets 读取工具
 */
public class AssetsUtils {

    /** 以 UTF-8 读取 assets 下的文本文件，失败时返回 null */
    public static String readText(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks, and only the first len bytes of each chunk are written
            // out, because the last read is usually short.
            byte[] buff = new byte[4096];
            int len;
            while ((len = is.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            // Decodes once, after all bytes are gathered, so a UTF-8 character split across two
            // chunks still decodes correctly.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
