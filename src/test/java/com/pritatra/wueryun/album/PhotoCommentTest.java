/*
 * Robolectric tests for comments and praise on a class album photo. Each test goes through
 * openDetail: album list, photo list, then the pager viewer, swiped to its last page, whose
 * comment icon starts ImageDetailActivity. openDetail leaves the viewer in lastPager, and the
 * praise test reads it after the detail screen has finished. The detail intent is passed through a
 * Parcel before the activity is started.
 */
package com.pritatra.wueryun.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumPhotoListActivity;
import com.pritatra.wueryun.ui.photo.ImageDetailActivity;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments and praise on an album photo. */
@Config(qualifiers = "h1600dp")
public class PhotoCommentTest extends AlbumAppTest {

    @Test
    public void commentOnAPhotoAndDeleteIt() throws Exception {
        ImageDetailActivity detail = openDetail("parent01");
        waitFor("the comments", () -> screen(detail).contains("孩子们真精神！"));
        assertTrue(screen(detail).contains("谢谢家长们的支持"));

        // Sending with an empty field only shows a toast and posts nothing.
        detail.findViewById(R.id.Button_Send).performClick();
        assertEquals("请填入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.EditText_Comment)).setText("拍得真好");
        detail.findViewById(R.id.Button_Send).performClick();
        waitFor("the new comment", () -> screen(detail).contains("拍得真好"));
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());

        // 只能删除自己的评论：长按别人的评论没有菜单
        ShadowAlertDialog.reset();
        ((View) find(detail.findViewById(R.id.RecyclerView), "谢谢家长们的支持").getParent()).performLongClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        ((View) find(detail.findViewById(R.id.RecyclerView), "拍得真好").getParent()).performLongClick();
        // Item 0 of the comment's menu deletes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the comment gone", () -> !screen(detail).contains("拍得真好"));
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praiseInTheDetailReachesTheViewer() throws Exception {
        ImageDetailActivity detail = openDetail("parent02");
        // Read straight after openDetail, because the next call to openDetail overwrites the
        // field.
        ImagePagerActivity pager = lastPager;
        waitFor("the photo", () -> screen(detail).contains("浏览"));
        View praise = detail.findViewById(R.id.ImageView_Praise);
        // The starting praise state comes from the server data, so the test checks whichever
        // direction the click takes, and the praiser's name appears only after praising.
        boolean praised = praise.isSelected();
        praise.performClick();
        waitFor("the praise reply", () -> (praised ? "取消点赞" : "点赞成功").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(!praised, screen(detail).contains("刘小红爸爸"));
        detail.finish();
        idle();
        // Finishing the detail screen and idling brings the viewer back, and because the detail
        // screen had a copy of the photo, the new praise state must reach the viewer some other
        // way.
        assertEquals(!praised, pager.findViewById(R.id.ImageView_Praise).isSelected());
    }

    /**
     * Set by every openDetail call to the viewer that sits under the detail screen.
     */
    private ImagePagerActivity lastPager;

    /** Album 班级活动 → its photos → the viewer, swiped to the oldest photo → its comment icon. */
    private ImageDetailActivity openDetail(String account) throws Exception {
        AlbumActivity albums = openAlbums(account);
        waitFor("the albums", () -> screen(albums).contains("班级活动"));
        AlbumPhotoListActivity photos = openPhotos(albums, "班级活动");
        waitFor("the photos", () -> photoCount(photos) > 0);
        lastPager = openViewer(photos);
        // 翻到最后一张（最早的照片，带评论）
        ViewPager pages = lastPager.findViewById(R.id.pager);
        // The last page is getCount() - 1, for example page 4 when there are five photos.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        idle();
        View comment = lastPager.findViewById(R.id.ImageView_Comment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        comment.performClick();
        Intent next = nextStarted();
        assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());
        // 系统投递 Intent 时会序列化：详情页拿到的是照片的副本
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required before reading; otherwise createFromParcel would
        // start reading at the end of what was written.
        parcel.setDataPosition(0);
        return start(ImageDetailActivity.class, Intent.CREATOR.createFromParcel(parcel));
    }
}
