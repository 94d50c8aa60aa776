/*
 * Writes bitmaps as JPEG into a shared pictures subfolder and makes them visible to the gallery.
 * Also reads image dimensions without loading any pixels.
 */
package com.pritatra.wueryun.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.pritatra.wueryun.global.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class PhotoUtil {

    /**
     * 保存图片到相册目录 Pictures/Wueryun/fileName（JPEG），并通知媒体库扫描
     */
    public static void savePic(Context context, Bitmap bitmap, String fileName) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppConfig.DEFAULT_STORAGE_PATH_NAME);
        // An existing folder is reused. If the folder is missing and cannot be created, the method
        // throws an IOException.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create dir " + dir);
        }
        File file = new File(dir, fileName);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting. A false return becomes an IOException, so
            // callers deal with one kind of failure.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
        } finally {
            // Closing in finally releases the file handle even when compress fails.
            fos.close();
        }
        // The scan broadcast is sent only after the file is written and closed, so the media store
        // indexes the finished file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /** 只读取图片尺寸，返回 {宽, 高}，读取失败时为 {0, 0} */
    public static int[] getBmpWidthAndHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without returning a bitmap, so no
        // pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves -1 in the out fields, and max turns that into 0.
        return new int[] { Math.max(options.outWidth, 0), Math.max(options.outHeight, 0) };
    }
}
