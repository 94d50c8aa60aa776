/* Stand-in for the com.galderel HTTP library, which no registry serves: scales an image down before upload. */
package com.galderel.http.upload.preprocessor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePreProcessor {
    private File mDir;
    private int mMaxLong;
    private int mMaxShort;

    /**
     * Images go into dir as JPEG copies whose longer side is at most maxLong and shorter side at
     * most maxShort, e.g. (dir, 1280, 720) turns a 4000x3000 photo into 960x720.
     */
    public ImagePreProcessor(File dir, int maxLong, int maxShort) {
        mDir = dir;
        mMaxLong = Math.max(maxLong, maxShort);
        mMaxShort = Math.min(maxLong, maxShort);
    }

    /**
     * Returns the path of the scaled copy, or filePath itself when the image already fits or is
     * not an image.
     */
    public String process(String filePath) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        if (w <= 0 || h <= 0) {
            return filePath;
        }
        float scale = Math.min((float) mMaxLong / Math.max(w, h), (float) mMaxShort / Math.min(w, h));
        if (scale >= 1) {
            return filePath;
        }
        // Decode at the largest power-of-two reduction that stays above the target, then scale exactly.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (w / (opts.inSampleSize * 2) >= w * scale && h / (opts.inSampleSize * 2) >= h * scale) {
            opts.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(filePath, opts);
        if (decoded == null) {
            return filePath;
        }
        int dstW = Math.max(1, Math.round(w * scale));
        int dstH = Math.max(1, Math.round(h * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, dstW, dstH, true);
        mDir.mkdirs();
        File out = File.createTempFile("upload_", ".jpg", mDir);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } finally {
            fos.close();
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
        }
        return out.getAbsolutePath();
    }
}
