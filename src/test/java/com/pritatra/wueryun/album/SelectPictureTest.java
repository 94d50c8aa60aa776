/*
 * Robolectric tests for choosing pictures for an upload in SelectPictureActivity. Each test opens
 * the upload screen with openAddPicture, whose add cell starts the picker for result with request
 * 18. openPicker then registers Gallery under the MediaStore authority so that the picker's media
 * queries are answered by a fixed set of rows. The tests cover the nine-picture cap and the
 * selection returned to the upload screen, opening a tapped picture in the viewer, and taking a
 * photo with the camera. Gallery.pictures is a static count shared by every test in the run, so
 * the test that raises it puts it back in a finally block.
 */
package com.pritatra.wueryun.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.ui.column.picture.AddPictureActivity;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Picking pictures from the gallery or the camera for an upload. */
@Config(qualifiers = "h1600dp")
public class SelectPictureTest extends AlbumAppTest {

    @Test
    public void picksGalleryPicturesUpToNine() throws Exception {
        AddPictureActivity add = openAddPicture();
        // The request is kept so that the picker's result can later be delivered against the same
        // intent.
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        SelectPictureActivity select = openPicker(request);
        List<View> checks = views(select.findViewById(R.id.GridView_Picture), R.id.ImageView_Photo_CheckState);
        // Ten pictures give ten visible check marks, so the camera cell adds no visible one.
        assertEquals(10, checks.size());
        checks.get(0).performClick();
        checks.get(1).performClick();
        assertEquals("完成(2/9)", ((TextView) select.findViewById(R.id.TextView_Picture_Complete)).getText().toString());
        for (int i = 2; i < 10; i++) {
            checks.get(i).performClick();
        }
        // After pictures 0 and 1, taps on 2 to 8 fill the nine slots, and the tap on 9 is refused
        // with this toast.
        assertEquals("最多只能选9张", ShadowToast.getTextOfLatestToast());
        checks.get(0).performClick();
        checks.get(1).performClick();
        // These three taps remove three choices, leaving 9 - 3 = 6, which the result below has to
        // match.
        checks.get(2).performClick();

        select.findViewById(R.id.TextView_Picture_Complete).performClick();
        assertTrue(select.isFinishing());
        Parcelable[] picked = shadowOf(select).getResultIntent().getParcelableArrayExtra("image_list");
        assertEquals(6, picked.length);
        // Hands the picker's result back to the upload screen as the platform would, keyed by the
        // original request intent.
        shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        idle();
        // 六张照片加一个添加格
        assertEquals(7, views(add.findViewById(R.id.HeaderGridView), R.id.ImageView_Photo_Thumb).size());
    }

    @Test
    public void tappedPictureOpensInTheViewer() throws Exception {
        AddPictureActivity add = openAddPicture();
        SelectPictureActivity select = openPicker(shadowOf(add).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 第 0 格是拍照，第 1 格是最新的一张
        GridView grid = select.findViewById(R.id.GridView_Picture);
        // Grid position 1 is picture index 0 because the camera cell takes position 0, so the
        // viewer opens at image_index 0.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent viewer = nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("image_index", -1));
        ImagePagerActivity pager = start(ImagePagerActivity.class, viewer);
        // The viewer opens on the first of all ten gallery pictures.
        assertEquals("1/10", ((TextView) pager.findViewById(R.id.ThumbnailPageIndicator_Model_Detail)).getText().toString());
    }

    @Test
    public void pictureAfterTheTwentiethOpensInTheViewer() throws Exception {
        // With 25 pictures, grid position 25 is the last picture, because the camera cell shifts
        // every picture by one.
        Gallery.pictures = 25;
        try {
            AddPictureActivity add = openAddPicture();
            SelectPictureActivity select = openPicker(shadowOf(add).getNextStartedActivityForResult());
            shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            GridView grid = select.findViewById(R.id.GridView_Picture);
            // The view may be null because the grid resolves the click by position alone.
            grid.performItemClick(null, 25, 0);
            Intent viewer = nextStarted();
            Parcelable[] shown = viewer.getParcelableArrayExtra("image_media_list");
            ImageMediaInfo tapped = (ImageMediaInfo) grid.getItemAtPosition(25);
            // Compares files instead of assuming an index, so the check holds whatever slice of
            // pictures the viewer receives, as long as image_index points at the tapped one.
            assertEquals(tapped.getFile(), ((ImageMediaInfo) shown[viewer.getIntExtra("image_index", -1)]).getFile());
        } finally {
            // Restored even when an assertion fails, because the static count would otherwise
            // carry over into later tests.
            Gallery.pictures = 10;
        }
    }

    @Test
    public void takesAPhotoWithTheCamera() throws Exception {
        AddPictureActivity add = openAddPicture();
        SelectPictureActivity select = openPicker(shadowOf(add).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ViewGroup) select.findViewById(R.id.GridView_Picture)).getChildAt(0).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picker tells the camera where to write through EXTRA_OUTPUT, and the test reads that
        // file path back.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Plays the part of the camera app by writing a real PNG to that path, replacing any file
        // already there.
        Files.copy(new File("stubs/server/files/blue.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result intent is empty because the photo is already in the file.
        shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        assertTrue(select.isFinishing());
        Parcelable[] picked = shadowOf(select).getResultIntent().getParcelableArrayExtra("image_list");
        // The file just taken is the first and only entry in the returned list.
        assertEquals(photo.getPath(), ((ImageMediaInfo) picked[0]).getFile());
    }

    /** The upload screen as AlbumAdapter starts it, its add cell tapped. */
    private static AddPictureActivity openAddPicture() {
        // The upload service is bound before the upload screen starts.
        bindUploadService();
        // Album 202, type 1 and the task name 秋游 are the extras this test uses for its upload.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPictureActivity.class)
                .putExtra("album_id", "202").putExtra("type", 1).putExtra("task_name", "秋游");
        AddPictureActivity add = start(AddPictureActivity.class, intent);
        // While no picture is chosen, the first thumb found is the add cell.
        add.findViewById(R.id.ImageView_Photo_Thumb).performClick();
        return add;
    }

    /** The picker for request 18 over a gallery of ten pictures. */
    private static SelectPictureActivity openPicker(ShadowActivity.IntentForResult request) {
        // 18 is the request code the upload screen uses for the picker, and the test fails early
        // if another screen was started.
        assertEquals(18, request.requestCode);
        // From here on, MediaStore queries made by the app go to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        SelectPictureActivity select = start(SelectPictureActivity.class, request.intent);
        waitFor("the gallery", () -> select.findViewById(R.id.GridView_Picture).getVisibility() == View.VISIBLE);
        // Idling after the grid becomes visible lets its cells finish laying out before a test
        // counts or clicks them.
        idle();
        return select;
    }

    /**
     * Walks the tree depth first and collects every VISIBLE view with the id, in nested groups
     * too; hidden matches are skipped, but their children are still searched.
     */
    private static List<View> views(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The media store of a phone with ten pictures (or as many as a test sets) in its Camera folder. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by every instance and every test in the run; the default is 10.
         */
        static int pictures = 10;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection, so any query shape gets an answer with
            // matching columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A projection ending in a count column is treated as the folder summary, which gets
            // one row whose count is the picture total.
            boolean buckets = projection[projection.length - 1].startsWith("count");
            // Queries for any other content root get an empty cursor with the requested columns.
            if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                return cursor;
            }
            for (int i = 1; i <= (buckets ? 1 : pictures); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String col = projection[c];
                    // Row i gets id i, path IMG_i.png, dates 1000 + i and the Camera bucket with
                    // id 1. For example, IMG_3 carries date 1003, so a later picture always has a
                    // later date. Unknown columns get "0", and rows come in ascending i regardless
                    // of the sort order asked for.
                    row[c] = col.equals("_id") ? String.valueOf(i) : col.equals("_data") ? "/sdcard/DCIM/Camera/IMG_" + i + ".png"
                            : col.startsWith("date") ? String.valueOf(1000 + i) : col.equals("bucket_id") ? "1"
                            : col.equals("bucket_display_name") ? "Camera" : col.startsWith("count") ? String.valueOf(pictures)
                            : col.equals("mime_type") ? "image/png" : "0";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /** The scan that the platform asks for when a file uri goes to the camera: the file stays where it is. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives null, and delete and update both report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
