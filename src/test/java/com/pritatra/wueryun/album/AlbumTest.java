/*
 * Robolectric tests that drive the class album screens through their own views, as a teacher and
 * as a parent. Each test opens AlbumActivity for an account with the inherited openAlbums and
 * waits for server data with waitFor before it asserts on the text that screen collects. The
 * create test moves from the album list to CreateAlbumActivity through the intent the list starts.
 * It keeps the list activity alive, so the new album must show up there without the list being
 * reopened.
 */
package com.pritatra.wueryun.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.CreateAlbumActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The albums of a class and the class switch, creating an album. */
public class AlbumTest extends AlbumAppTest {

    @Test
    public void teacherListsAlbumsAndSwitchesClass() throws Exception {
        AlbumActivity albums = openAlbums("teacher01");
        // Each album label is its name followed by the photo count in parentheses and 张, so 班级活动
        // here holds four photos.
        waitFor("the albums", () -> screen(albums).contains("班级活动 (4)张"));
        assertTrue(screen(albums).contains("秋游 ("));
        assertTrue(screen(albums).contains("大一班"));

        // Tapping the centre title opens the class list panel, and the panel must be visible
        // before one of its rows can be clicked.
        albums.findViewById(R.id.TextView_Title_Center_Label).performClick();
        assertEquals(View.VISIBLE, albums.findViewById(R.id.LinearLayout_Album_ClassList).getVisibility());
        ListView classes = albums.findViewById(R.id.ListView_Album_ClassList);
        // Position 1 is the second class; the view argument may be null because the click goes by
        // position.
        classes.performItemClick(null, 1, 0);
        waitFor("the other class's albums", () -> screen(albums).contains("美术课 (1)张"));
        // Switching classes replaces the albums instead of adding to them, so the first class's 秋游
        // disappears.
        assertFalse(screen(albums).contains("秋游"));
        // The switch also changes the class id that AccountKeeper returns, not only what the
        // screen shows.
        assertEquals("102", AccountKeeper.getClassId(albums));
    }

    @Test
    public void createdAlbumAppearsInTheList() throws Exception {
        AlbumActivity albums = openAlbums("teacher01");
        waitFor("the albums", () -> screen(albums).contains("秋游"));
        albums.findViewById(R.id.TextView_Title_Center_Label).performClick();
        ((ListView) albums.findViewById(R.id.ListView_Album_ClassList)).performItemClick(null, 1, 0);
        waitFor("中二班's albums", () -> screen(albums).contains("美术课"));
        // The create button is tapped after switching, so the class it passes on is 102 and not
        // the first class.
        albums.findViewById(R.id.LinearLayout_Title_Right).performClick();
        Intent next = nextStarted();
        assertEquals(CreateAlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("class_id"));
        CreateAlbumActivity create = start(CreateAlbumActivity.class, next);

        create.findViewById(R.id.LinearLayout_Title_Right).performClick();
        assertEquals("请输入相册名称", ShadowToast.getTextOfLatestToast());
        EditText name = create.findViewById(R.id.EditText_Album_Name);
        name.setText("大一班第一学期的运动会照片");
        create.findViewById(R.id.LinearLayout_Title_Right).performClick();
        // The long name has 13 Chinese characters, more than the 8 the toast allows.
        assertEquals("请勿超出8个中文字或16个英文字", ShadowToast.getTextOfLatestToast());

        name.setText("运动会");
        create.findViewById(R.id.LinearLayout_Title_Right).performClick();
        // The create screen finishes once the album is made, and the toast below is read only
        // after that.
        waitFor("the album to be made", create::isFinishing);
        assertEquals("相册创建成功", ShadowToast.getTextOfLatestToast());
        // A new album starts with zero photos.
        waitFor("the new album in the list", () -> screen(albums).contains("运动会 (0)张"));
    }

    @Test
    public void parentUploadsOnlyToOwnAlbums() throws Exception {
        AlbumActivity albums = openAlbums("parent01");
        waitFor("the albums", () -> screen(albums).contains("秋游"));
        // 家长（角色 3）可建相册，只能往非系统相册传照片
        assertEquals(View.VISIBLE, albums.findViewById(R.id.LinearLayout_Title_Right).getVisibility());
        assertEquals(View.VISIBLE, uploadButtonOf(albums, "秋游").getVisibility());
        // The test checks only that the button is not VISIBLE, so it passes whether it is GONE or
        // INVISIBLE.
        assertTrue(uploadButtonOf(albums, "班级活动").getVisibility() != View.VISIBLE);
    }

    /**
     * Finds the view that shows the album name and takes its direct parent as the grid cell, so
     * the name view must sit directly inside the layout that holds the upload button.
     */
    private static View uploadButtonOf(AlbumActivity albums, String album) {
        View cell = (View) find(albums.findViewById(R.id.GridView_Album), album).getParent();
        return cell.findViewById(R.id.Button_Album_Upload_Photo);
    }
}
