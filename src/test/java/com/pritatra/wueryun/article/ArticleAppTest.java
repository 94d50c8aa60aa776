/*
 * Shared helpers for the article tests, built on the inherited AppTest. They read the title bar,
 * list article titles from a list's adapter, long-press rows by calling the listener directly and
 * wait for a given toast. They also copy sample PNGs into temp files and drive the upload picture
 * grid. pickPictures taps the grid's add cell and answers the picker request 18 with the given
 * files, so a test never has to open SelectPictureActivity itself. Most helpers idle after acting,
 * so the screen has settled before the caller asserts.
 */
package com.pritatra.wueryun.article;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.ui.column.adapter.AddPictureAdapter;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the article tests (columns, class news and topics, school intro). */
public abstract class ArticleAppTest extends AppTest {

    /** Taps the title bar's right label (新增, 编辑, 发布). */
    protected static void tapRightLabel(Activity activity) {
        activity.findViewById(R.id.LinearLayout_Title_Right).performClick();
        // Idling lets the tap's effects run before the caller checks the screen.
        idle();
    }

    protected static String title(Activity activity) {
        // Trimmed so that padding around the label does not break comparisons.
        return texts(activity.findViewById(R.id.TextView_Title_Center_Label)).trim();
    }

    protected static String rightLabel(Activity activity) {
        return texts(activity.findViewById(R.id.LinearLayout_Title_Right)).trim();
    }

    /** The article titles the list shows, in order. */
    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's items rather than child views, so rows off screen are included and
        // items that are not articles, such as headers, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ArticleInfo) {
                titles.add(((ArticleInfo) item).getArticleTitle());
            }
        }
        return titles;
    }

    protected static int indexOf(ListView list, String title) {
        // Returns -1 when no article has that title.
        return titles(list).indexOf(title);
    }

    protected static void longPress(ListView list, int position) {
        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
        // With no listener set, nothing happens apart from idling; the view passed is null and the
        // id is 0.
        if (l != null) {
            l.onItemLongClick(list, null, position, 0);
        }
        idle();
    }

    protected static void waitToast(String text) {
        // Passes only when the latest toast has exactly this text; an earlier toast does not
        // count.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A real PNG on disk, as the gallery would give it. */
    protected static String pictureFile(String name) throws Exception {
        File f = File.createTempFile("pick", ".png");
        // REPLACE_EXISTING is needed because createTempFile has already made an empty file at that
        // path.
        Files.copy(new File("stubs/server/files/" + name).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f.getAbsolutePath();
    }

    /** The picture grid's own adapter (the grid wraps it under its header). */
    protected static AddPictureAdapter cells(Activity activity) {
        GridView grid = activity.findViewById(R.id.HeaderGridView);
        // The header grid wraps the adapter, so the grid's own adapter is unwrapped before the
        // cast to AddPictureAdapter.
        return (AddPictureAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    /** Taps a cell's view (the thumb or its delete mark), as the grid shows it. */
    protected static void clickCell(Activity activity, int position, int viewId) {
        GridView grid = activity.findViewById(R.id.HeaderGridView);
        // Asks the adapter for a fresh cell view instead of a laid-out child, so cells off screen
        // can be tapped through the listeners the adapter sets.
        cells(activity).getView(position, null, grid).findViewById(viewId).performClick();
        idle();
    }

    /** Taps the add cell and returns the files from SelectPictureActivity (request 18). */
    protected static void pickPictures(Activity activity, String... files) {
        // The add cell comes right after the last picture, so with two pictures chosen it is
        // position 2.
        clickCell(activity, cells(activity).getDataList().size(), R.id.ImageView_Photo_Thumb);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(18, started.requestCode);
        Parcelable[] list = new Parcelable[files.length];
        for (int i = 0; i < files.length; i++) {
            ImageMediaInfo info = new ImageMediaInfo();
            // Ids are numbered from 900, one per file: 900, 901 and so on.
            info.setId(String.valueOf(900 + i));
            info.setFile(files[i]);
            list[i] = info;
        }
        // Puts the list under image_list, the key the picker uses for its result.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("image_list", list));
        idle();
    }
}
