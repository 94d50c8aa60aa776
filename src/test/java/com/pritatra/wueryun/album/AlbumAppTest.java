/*
 * Gives the album and picture tests the routes a user takes. Each route logs in, opens a
 * HomeActivity tab, finds a tile by its visible text and taps the tile's parent. It then replays
 * the started intent to get the next screen. find and count walk the view tree from a root, and
 * screen flattens every text of a window so assertions can match on it. The upload helpers stand
 * in for the system: bindUploadService registers a real service binder for bindService, picture
 * copies a seeded file into app storage, and pick answers the picker's result request.
 */
package com.pritatra.wueryun.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.service.UploadPictureService;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumPhotoListActivity;
import com.pritatra.wueryun.ui.column.picture.AddPictureActivity;
import com.pritatra.wueryun.ui.column.picture.PictureListActivity;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Ways into the album and picture screens, as a user takes them, for the tests of this area. */
public abstract class AlbumAppTest extends AppTest {

    /** Logs in, opens the Class tab and taps its album tile, as a user reaches the album list. */
    static AlbumActivity openAlbums(String account) throws Exception {
        login(account);
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.TextView_Tab_Class).performClick();
        View root = home.getWindow().getDecorView();
        // The tab fills its tiles after loading, so poll until a visible text starting with 班级相册
        // appears.
        waitFor("the class tiles", () -> find(root, "班级相册") != null);
        ((View) find(root, "班级相册").getParent()).performClick();
        Intent next = nextStarted();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the start, so the intent is replayed on a freshly started
        // AlbumActivity.
        return start(AlbumActivity.class, next);
    }

    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible TextView whose text starts with the given text, or null. */
    static TextView find(View view, String text) {
        // A hidden view hides its whole subtree, so the search stops here and never returns a
        // label inside a hidden panel.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches a prefix, so 秋游 also finds a cell reading 秋游 (2)张.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        // Searches depth first in child order, so the first match in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in, opens the School tab and taps the column's tile. */
    static PictureListActivity openColumn(String account, String column) throws Exception {
        login(account);
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.TextView_Tab_School).performClick();
        View root = home.getWindow().getDecorView();
        waitFor("the school tiles", () -> find(root, column) != null);
        ((View) find(root, column).getParent()).performClick();
        // The tile must have started PictureListActivity; that intent is replayed to open it.
        Intent next = nextStarted();
        assertEquals(PictureListActivity.class.getName(), next.getComponent().getClassName());
        return start(PictureListActivity.class, next);
    }

    /** Taps the first photo of the list. */
    static ImagePagerActivity openViewer(Activity list) {
        // The first photo cell of the list is the one tapped; the viewer opens from the intent it
        // starts.
        list.findViewById(R.id.ListView_Picture_List).findViewById(R.id.ImageView_Store_Photo1).performClick();
        Intent next = nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
        return start(ImagePagerActivity.class, next);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The photo count an album's cell shows, e.g. 2 for "秋游 (2)张". */
    static int albumCount(AlbumActivity albums, String album) {
        // The album name goes into the pattern unquoted, so it must hold no regex characters; with
        // 秋游 the pattern matches 秋游 (2)张 and group 1 is 2.
        Matcher m = Pattern.compile(album + " \\((\\d+)\\)张").matcher(screen(albums));
        // Returns -1 when the screen shows no such cell.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** As waitFor, but the clock runs as on a device, so each message's layout pass follows it at once. */
    static void waitLive(String what, BooleanSupplier condition) {
        // Allows 15 seconds of wall time; each round moves the main looper on 16 ms, about one
        // frame, and sleeps the same, so background threads keep pace with the clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with the name of the awaited thing once the deadline has passed.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Registers the real binder of UploadPictureService, as the system would hand it to bindService. */
    static UploadPictureService bindUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate, and the binder from onBind(null) is what later bindService calls
        // for this component receive.
        UploadPictureService service = Robolectric.buildService(UploadPictureService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadPictureService.class), service.onBind(null));
        return service;
    }

    /** A gallery picture: a copy of a seeded image in the app's files. */
    static ImageMediaInfo picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // REPLACE_EXISTING lets the same name be copied again without failing.
        Files.copy(new File("stubs/server/files/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ImageMediaInfo info = new ImageMediaInfo();
        // Only the file path is set on the info; the picture is known by that path alone.
        info.setFile(file.getAbsolutePath());
        return info;
    }

    /** Taps the add cell and answers the picker's request 18 with the pictures. */
    static void pick(AddPictureActivity add, ImageMediaInfo... pictures) {
        add.findViewById(R.id.ImageView_Photo_Thumb).performClick();
        // The tap must start the picker for a result, with request code 18.
        ShadowActivity.IntentForResult select = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(18, select.requestCode);
        // The pictures go back as the array extra image_list with RESULT_OK, as the picker's own
        // result would.
        shadowOf(add).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("image_list", pictures));
        // Idles so that any work the result posts has run before the caller checks the screen.
        idle();
    }

    static AlbumPhotoListActivity openPhotos(AlbumActivity albums, String album) {
        ((View) find(albums.findViewById(R.id.GridView_Album), album).getParent())
                .findViewById(R.id.ImageView_Album_Photo).performClick();
        Intent next = nextStarted();
        assertEquals(AlbumPhotoListActivity.class.getName(), next.getComponent().getClassName());
        return start(AlbumPhotoListActivity.class, next);
    }

    /** The photo cells shown in the list. */
    static int photoCount(Activity activity) {
        // Counts the visible photo cells in the list, up to four per row.
        return count(activity.findViewById(R.id.ListView_Picture_List));
    }

    private static int count(View view) {
        int id = view.getId();
        // Unlike find, a hidden parent doesn't stop the walk; only the cell's own visibility
        // decides, and a matching cell adds 1 without its children being searched.
        if (view.getVisibility() == View.VISIBLE && (id == R.id.ImageView_Store_Photo1 || id == R.id.ImageView_Store_Photo2
                || id == R.id.ImageView_Store_Photo3 || id == R.id.ImageView_Store_Photo4)) {
            return 1;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }
}
