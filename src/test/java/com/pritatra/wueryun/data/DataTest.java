/*
 * Checks the data layer against the BackendServer. It covers API replies parsed into response
 * entities, board messages and pending uploads kept through ChatMsgDao and UploadPicInfoDao, and
 * the class and album caches of DataSerializationManager. Tests that need a token log in first and
 * pass user.getToken() to the Api calls. The DAO and cache tests share the application context
 * held in app, so a DAO or manager built later in a test reads what an earlier one wrote.
 */
package com.pritatra.wueryun.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.api.ChatApi;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.data.database.ChatMsgDao;
import com.pritatra.wueryun.data.database.UploadPicInfoDao;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.LoginResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.chat.ChatMessage;
import com.pritatra.wueryun.data.entity.chat.MsgListInfo;
import com.pritatra.wueryun.data.entity.classinfo.AlbumInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.UploadPicInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Replies parsed into entities, rows through the DAOs, caches through DataSerializationManager. */
public class DataTest extends AppTest {

    /**
     * The Robolectric application context that every DAO and cache manager here is built on.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void replyIsParsedAndSucceedsOnlyOnZero() throws Exception {
        // With the right password, teacher01 comes back with role "2", user id "11" and a
        // non-empty token.
        LoginResponse ok = AccountApi.doLogin("teacher01", "123456");
        assertTrue(ok.isSuccessful());
        assertEquals("2", ok.getBody().getRole());
        assertEquals("11", ok.getBody().getUserId());
        assertFalse(ok.getBody().getToken().isEmpty());

        // A wrong password still parses into a LoginResponse, only unsuccessful and carrying a
        // message.
        LoginResponse wrong = AccountApi.doLogin("teacher01", "654321");
        assertFalse(wrong.isSuccessful());
        assertFalse(wrong.getMsg().isEmpty());

        // Success is judged from head.succFlag: "00" does not count, and a reply with no head at
        // all is unsuccessful, with getMsg returning null rather than throwing.
        assertFalse(JSON.parseObject("{\"head\":{\"succFlag\":\"00\"}}", BaseHttpResponse.class).isSuccessful());
        assertFalse(JSON.parseObject("{\"body\":{}}", BaseHttpResponse.class).isSuccessful());
        assertNull(JSON.parseObject("{\"body\":{}}", BaseHttpResponse.class).getMsg());
    }

    /** The class board's words as ChatListActivity stores them, read back newest first; a word stored twice stays one row. */
    @Test
    public void boardWordsSavedAndQueriedBack() throws Exception {
        UserInfo user = login("teacher01");
        // At least two words are needed for the ordering check below.
        List<MsgListInfo> words = ChatApi.getChatList(user.getToken(), "101", "1", null, null, 10).getBody().getWords();
        assertTrue(words.size() >= 2);
        ChatMsgDao dao = new ChatMsgDao(app);
        dao.saveMessageList(words, "101");
        // Saving the first word a second time must not add a row, so the row count stays equal to
        // words.size().
        dao.saveMessageList(words.subList(0, 1), "101");

        List<ChatMessage> rows = dao.queryLastMessage("101");
        assertEquals(words.size(), rows.size());
        // Rows come back newest first by word id. The loop finds the highest id among the replies
        // so its content can be compared with row 0.
        assertTrue(rows.get(0).getWordId() > rows.get(1).getWordId());
        MsgListInfo newest = words.get(0);
        for (MsgListInfo w : words) {
            newest = w.getWordId() > newest.getWordId() ? w : newest;
        }
        assertEquals(newest.getContent(), rows.get(0).getContent());
        // Rows are kept per class id, and class "102" has none.
        assertTrue(dao.queryLastMessage("102").isEmpty());
    }

    /** Older history (a pull on the board) is the ten messages just below the start id. */
    @Test
    public void olderHistoryIsTheTenBeforeTheStart() {
        List<MsgListInfo> words = new ArrayList<>();
        for (int id = 1; id <= 12; id++) {
            MsgListInfo word = new MsgListInfo();
            word.setWordId(id);
            word.setContent("word " + id);
            words.add(word);
        }
        ChatMsgDao dao = new ChatMsgDao(app);
        dao.saveMessageList(words, "101");
        // Asking from start id 13 returns ten rows, all with ids above 2. Among the twelve saved
        // ids that means 3 to 12, the ten just below 13.
        List<ChatMessage> rows = dao.queryMessage("101", "13", "0");
        assertEquals(10, rows.size());
        for (ChatMessage row : rows) {
            assertTrue(row.getWordId() > 2);
        }
    }

    /** A fresh process marks every upload left over as failed (state 1). */
    @Test
    public void leftoverUploadsBecomeFailed() throws Exception {
        UploadPicInfoDao dao = new UploadPicInfoDao(app);
        for (String file : new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}) {
            UploadPicInfo info = new UploadPicInfo();
            info.setColumnOrAlbumId("202");
            info.setFile(file);
            // State 0 marks an upload still pending; both rows are saved in that state.
            info.setUploadState(0);
            dao.save(info);
        }
        // updateStateToFail returns the number of rows it changed, here both, and afterwards every
        // row has state 1.
        assertEquals(2, dao.updateStateToFail());
        for (UploadPicInfo info : dao.queryAll()) {
            assertEquals(1, info.getUploadState());
        }
        // deleteAllUploadInfo likewise returns the count removed, which leaves the table empty.
        assertEquals(2, dao.deleteAllUploadInfo());
        assertEquals(0, dao.queryTotalCount());
    }

    /** The class page and albums as ClassFragment and AlbumActivity cache them, read back by a new manager. */
    @Test
    public void cacheWrittenAndReadBack() throws Exception {
        UserInfo user = login("teacher01");
        DataSerializationManager dsm = new DataSerializationManager(app);
        // Before anything is saved, the class cache reads as null, not as an empty list.
        assertNull(dsm.getClassList());

        List<ClassInfo> classes = HomeApi.getHomePageClass(user.getToken(), "101").getBody().getClasses();
        // The save methods take ArrayList, so the parsed lists are cast; a list of another type
        // would throw ClassCastException here.
        dsm.saveClassList((ArrayList<ClassInfo>) classes);
        List<AlbumInfo> albums = ClassApi.getAlbumList(user.getToken(), "101").getBody().getAlbums();
        dsm.saveAlbumList("101", (ArrayList<AlbumInfo>) albums);

        // A second manager on the same context reads what the first wrote, so the cache outlives
        // the instance that wrote it.
        DataSerializationManager again = new DataSerializationManager(app);
        List<ClassInfo> cached = again.getClassList();
        assertEquals(classes.size(), cached.size());
        assertEquals("大一班", cached.get(0).getClassName());
        assertEquals(albums.get(1).getAlbumName(), again.getAlbumList("101").get(1).getAlbumName());
        // Albums are kept per class id, and none was saved for "102".
        assertNull(again.getAlbumList("102"));

        // After clearAllCacheData, the class list reads as null again.
        again.clearAllCacheData();
        assertNull(again.getClassList());
    }
}
