/*
 * Reads the device image store through MediaStore: all images, all thumbnails, and image folders
 * with per-folder counts. Image and thumbnail loading each query the external table and then the
 * internal table. They turn every row into an entity through a parse helper and append it to one
 * list, so the result holds external rows first. Folder loading tries a grouped count query and,
 * if that throws, counts the rows in memory instead. Every cursor is closed in a finally block.
 */
package com.pritatra.wueryun.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.pritatra.wueryun.data.entity.image.ImageBucketInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.ImageThumbnailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoDataUtils {

    /**
     * 获取所有图片集
     */
    public static List<ImageMediaInfo> loadPhotoList(Context context) {

        // One list collects rows from both tables, and no de-duplication is done between them.
        List<ImageMediaInfo> retList = new ArrayList<>();

        // 1.查询Media表
        String[] columns = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = null;

        try {
            // The order of the columns array fixes the indices parseCursor reads, so adding or
            // reordering a column needs the same change there.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    parseCursor(cursor, retList);
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 2.查询InternalMedia表
        try {
            cursor = contentResolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, columns, null, null, null);
            // A missing or empty internal table returns the external rows gathered so far rather
            // than an empty list.
            if (cursor == null || !cursor.moveToFirst()) {
                return retList;
            }
            do {
                parseCursor(cursor, retList);
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retList;
    }

    private static void parseCursor(Cursor cursor, List<ImageMediaInfo> retList) {
        // Indices 0 to 7 follow the order of the columns array in loadPhotoList.
        String id = cursor.getString(0);
        String file = cursor.getString(1);
        String mimeType = cursor.getString(2);
        long dateAdded = cursor.getLong(3);
        long dateModified = cursor.getLong(4);
        String orientationStr = cursor.getString(5);
        // Orientation defaults to 0 and stays 0 when the column is null, empty or not a number;
        // for example "90" gives 90, while "abc" prints a stack trace and keeps 0.
        int orientation = 0;
        try {
            if (!TextUtils.isEmpty(orientationStr)) {
                orientation = Integer.valueOf(orientationStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String bucketId = cursor.getString(6);
        String bucketDisplayName = cursor.getString(7);

        ImageMediaInfo mediaInfo = new ImageMediaInfo();
        mediaInfo.setId(id);
        mediaInfo.setFile(file);
        mediaInfo.setMimeType(mimeType);
        mediaInfo.setDateAdded(dateAdded);
        mediaInfo.setDateModified(dateModified);
        mediaInfo.setOrientation(orientation);
        mediaInfo.setBucketId(bucketId);
        mediaInfo.setBuckedDisplayName(bucketDisplayName);
        retList.add(mediaInfo);
    }

    /**
     * 获取所有缩略图集
     */
    public static List<ImageThumbnailInfo> loadThubnailList(Context context) {

        String[] columns = new String[] {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.KIND,
                MediaStore.Images.Thumbnails.WIDTH,
                MediaStore.Images.Thumbnails.HEIGHT
        };

        ContentResolver contentResolver = context.getContentResolver();

        List<ImageThumbnailInfo> retList = new ArrayList<>();

        Cursor cursor = null;

        // 1.查询外部缩略图表
        try {
            cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    parseThumbnailCursor(cursor, retList);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 2.查询内部缩略图表
        try {
            cursor = contentResolver.query(MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI, columns, null, null,
                    null);
            if (cursor == null || !cursor.moveToFirst()) {
                return retList;
            }
            do {
                parseThumbnailCursor(cursor, retList);
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retList;
    }

    private static void parseThumbnailCursor(Cursor cursor, List<ImageThumbnailInfo> retList) {
        // Only indices 0 to 2 (_ID, DATA, IMAGE_ID) are read, so the thumbnail entity gets no size
        // or kind.
        String id = cursor.getString(0);
        String file = cursor.getString(1);
        String imageId = cursor.getString(2);
        ImageThumbnailInfo thumbnailInfo = new ImageThumbnailInfo();
        thumbnailInfo.setId(id);
        thumbnailInfo.setFile(file);
        thumbnailInfo.setImageId(imageId);
        retList.add(thumbnailInfo);
    }

    /**
     * 获取所有图片文件夹
     */
    public static List<ImageBucketInfo> loadImageBucketList(Context context) {

        // The third column is the raw SQL expression count(*), which gives a per-folder count only
        // when the group by below takes effect.
        String[] columns = new String[] {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                "count(*)",
        };

        List<ImageBucketInfo> retList = new ArrayList<>();

        Cursor cursor = null;

        try {
            // The selection string closes the parenthesis around the where clause, adds a group by
            // on the bucket id, and comments out the rest with --, so the query returns one row
            // per folder.
            ContentResolver contentResolver = context.getContentResolver();
            // 借助selection拼出group by子句，按文件夹分组统计
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    "1=1" + ") group by " + MediaStore.Images.Media.BUCKET_ID + " -- (",
                    null, null);
            // moveToNext on a fresh cursor lands on the first row, so here it works like
            // moveToFirst; if there are no rows, the list comes back empty.
            if (cursor == null || !cursor.moveToNext()) {
                return retList;
            }

            do {
                Log.d("Image", "id = " + cursor.getString(0) + ", " + cursor.getString(1) + ", count = " + cursor.getString(2));
                String bucketId = cursor.getString(0);
                String bucketDisplayName = cursor.getString(1);
                // count(*) is read as an int, so a folder holding 12 images gives a count of 12.
                int count = cursor.getInt(2);
                ImageBucketInfo bucketInfo = new ImageBucketInfo();
                bucketInfo.setBuckedId(bucketId);
                bucketInfo.setBuckedDisplayName(bucketDisplayName);
                bucketInfo.setCount(count);
                retList.add(bucketInfo);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
            // Rows added before the failure are dropped first, so the fallback never appends to a
            // partial list.
            retList.clear();
            // If the provider rejects the grouped query, the fallback recounts from plain rows
            // into the same list.
            loadImageBucketListByCounting(context, retList);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retList;
    }

    /**
     * 不借助group by，逐行统计每个文件夹的图片数
     */
    private static void loadImageBucketListByCounting(Context context, List<ImageBucketInfo> retList) {
        String[] columns = new String[] {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        // The LinkedHashMap keeps folders in the order first met, and names keeps the display name
        // from each folder's first row. For rows with buckets A, B, A the counts become A=2, B=1,
        // in that order.
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(0);
                Integer count = counts.get(bucketId);
                // A missing entry means this is the folder's first image, so its count starts at
                // 1.
                counts.put(bucketId, count == null ? 1 : count + 1);
                if (!names.containsKey(bucketId)) {
                    names.put(bucketId, cursor.getString(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a query failure nothing is added, so loadImageBucketList returns an empty list.
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Entities are built only after the cursor is closed, one for each distinct bucket id.
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            ImageBucketInfo bucketInfo = new ImageBucketInfo();
            bucketInfo.setBuckedId(entry.getKey());
            bucketInfo.setBuckedDisplayName(names.get(entry.getKey()));
            bucketInfo.setCount(entry.getValue());
            retList.add(bucketInfo);
        }
    }

}
