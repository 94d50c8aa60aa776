/*
 * Drives the class message board, ChatListActivity, against the stub BackendServer with teacher,
 * parent and manager accounts. open() logs in, sets the current class, binds ChatService and keeps
 * each ActivityController in boards so closeBoards can stop it. Tests read the board through its
 * ChatAdapter with board, item, count, row and shown. They check the server's copy of a word with
 * word(), which queries the stub's store. Waits go through settle(), and voice presses through
 * record().
 */
package com.pritatra.wueryun.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ChatApi;
import com.pritatra.wueryun.data.database.ChatMsgDao;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.chat.ChatMessage;
import com.pritatra.wueryun.data.entity.chat.SendingState;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.service.ChatService;
import com.pritatra.wueryun.ui.chat.ChatListActivity;
import com.pritatra.wueryun.ui.chat.adapter.ChatAdapter;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.BackendServer;

/** 班级留言板. */
public class ChatBoardTest extends AppTest {

    /**
     * One controller per board opened; a test may open more than one, as the delete test does.
     */
    private final List<ActivityController<ChatListActivity>> boards = new ArrayList<>();

    /** Ends the boards' polling threads before the app's singletons are reset. */
    @After
    public void closeBoards() {
        for (ActivityController<ChatListActivity> c : boards) {
            // Pause, stop and destroy follow the lifecycle order on each controller.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void teacherReadsTheBoardAndSwitchesClass() throws Exception {
        // With no saved class id, the board opens on 大一班, the class whose words the test waits
        // for.
        ChatListActivity chat = open("teacher01", null);
        assertEquals("大一班", title(chat));
        settle("the newest words", () -> shown(chat).contains("各位家长好，明天上午九点开家长会，请准时参加。"));
        ChatAdapter board = board(chat);
        // isOwner is "1" on the viewer's own word and "0" on others. The voice word has type "2",
        // and its content is its file path.
        assertEquals("1", item(board, "/files/blue.png").getIsOwner());
        assertEquals("2", item(board, "/files/chat-voice.amr").getType());
        assertEquals("0", item(board, "/files/chat-voice.amr").getIsOwner());

        chat.findViewById(R.id.TextView_Title_Center_Label).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.LinearLayout_Chat_ClassList).getVisibility());
        ((ListView) chat.findViewById(R.id.ListView_Chat_ClassList)).performItemClick(null, 1, 0);
        assertEquals("中二班", title(chat));
        settle("class 102", () -> shown(chat).contains("本周五组织秋游，请给孩子穿运动鞋。"));
        // The first class's words must be gone, not just joined by the new class's words.
        assertTrue(!shown(chat).contains("各位家长好"));
        assertEquals("102", AccountKeeper.getClassId(chat));
    }

    @Test
    public void scrollingToTheTopLoadsOlderWordsUntilNoneAreLeft() throws Exception {
        UserInfo manager = login("manager01");
        // Twelve words in class 103 are two more than the ten the board loads first (第3条 to 第12条),
        // so scrolling to the top fetches the remaining two.
        for (int i = 1; i <= 12; i++) {
            ChatApi.sendTextMsg(manager.getToken(), "103", "第" + i + "条");
        }
        ChatListActivity chat = open("manager01", "103");
        settle("the newest ten", () -> board(chat).getCount() >= 10);
        assertTrue(shown(chat).contains("第12条") && shown(chat).contains("第3条"));

        ListView list = chat.findViewById(R.id.ListView_Chat);
        // The scroll repeats on every round of the wait until the count reaches twelve.
        settle("the older words", () -> {
            list.scrollListBy(-5000);
            return board(chat).getCount() == 12;
        });
        assertEquals("第1条", ((ChatMessage) board(chat).getItem(0)).getContent());
        settle("the end of the history", () -> {
            list.scrollListBy(-5000);
            // The end of the history is read from the list's first child turning GONE, while the
            // count stays at twelve.
            return list.getChildAt(0) != null && list.getChildAt(0).getVisibility() == View.GONE;
        });
        assertEquals(12, board(chat).getCount());

        // Back from another class, the range already seen comes from the database, not the server.
        BackendServer.start().store.remove("boardWords", "content", "第1条");
        ListView classes = chat.findViewById(R.id.ListView_Chat_ClassList);
        // Positions 0 and 2 are classes 101 and 103; the test visits 101 and comes back to 103.
        classes.performItemClick(null, 0, 0);
        settle("class 101", () -> shown(chat).contains("各位家长好"));
        classes.performItemClick(null, 2, 0);
        settle("class 103", () -> shown(chat).contains("第12条") && !shown(chat).contains("各位家长好"));
        settle("the older words", () -> {
            list.scrollListBy(-5000);
            return board(chat).getCount() == 12;
        });
        assertEquals("第1条", ((ChatMessage) board(chat).getItem(0)).getContent());
    }

    @Test
    public void parentPostsTextWithAnEmojiThatComesBackFromTheServerOnce() throws Exception {
        ChatListActivity chat = open("parent01", null);
        chat.findViewById(R.id.ImageButton_Chat_Emoji).performClick();
        settle("the emoji pages", () -> chat.findViewById(R.id.emotionbar_gv_display) != null);
        GridView emoji = chat.findViewById(R.id.emotionbar_gv_display);
        emoji.performItemClick(null, 0, 0);
        EditText text = chat.findViewById(R.id.EditText_Chat_Emoji);
        text.append("谢谢老师");
        // The first emoji goes into the field as the text [微笑], ahead of the appended words.
        assertEquals("[微笑]谢谢老师", text.getText().toString());
        // The send button is visible once the field holds text.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.Button_Chat_Send).getVisibility());

        chat.findViewById(R.id.Button_Chat_Send).performClick();
        // Sending clears the field and adds a local row straight away, with wordId 0 until the
        // server answers.
        assertEquals("", text.getText().toString());
        ChatMessage sent = item(board(chat), "[微笑]谢谢老师");
        assertEquals(0, sent.getWordId());
        // The server's wordId is set on this same ChatMessage object, so the wait reads it
        // directly.
        settle("the sent state", () -> sent.getWordId() > 0);
        JSONObject word = word(sent.getWordId());
        // The stored word carries the poster's user id and the exact text.
        assertEquals("21", word.getString("userId"));
        assertEquals("[微笑]谢谢老师", word.getString("content"));

        // When the server's page comes back, the word must appear once, not as both the local row
        // and the server's copy, and no longer be sending.
        settle("the server's copy", () -> count(board(chat), "[微笑]谢谢老师") == 1 && !item(board(chat), "[微笑]谢谢老师").isSendingMessage());
        assertEquals("1", item(board(chat), "[微笑]谢谢老师").getIsOwner());
    }

    @Test
    public void parentPostsAPictureFromThePicker() throws Exception {
        ChatListActivity chat = open("parent01", null);
        chat.findViewById(R.id.ImageButton_Chat_Camera).performClick();
        // The picker is started for a result; the test answers it directly with one picture
        // instead of running SelectPictureActivity.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SelectPictureActivity.class.getName(), picker.getComponent().getClassName());
        ImageMediaInfo picked = new ImageMediaInfo();
        // file() copies the stub picture to a temp file, so the stub's own file is not handed to
        // the board.
        picked.setFile(file("green.png", ".png"));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_list", new ImageMediaInfo[]{picked}));

        ChatMessage sent = item(board(chat), null);
        // Type "1" marks a picture; the server stores the same content the local row has.
        assertEquals("1", sent.getType());
        settle("the upload", () -> sent.getWordId() > 0);
        JSONObject word = word(sent.getWordId());
        assertEquals("1", word.getString("type"));
        assertEquals(sent.getContent(), word.getString("content"));
    }

    @Test
    public void aVoiceWhoseFileCannotBeReadFailsAndIsResent() throws Exception {
        ChatListActivity chat = open("parent01", null);
        chat.findViewById(R.id.ImageButton_Chat_Voice).performClick();
        View voice = chat.findViewById(R.id.VoiceButton_Chat);
        assertEquals(View.VISIBLE, voice.getVisibility());
        // A three-second press gives audio length 3.
        record(voice, 3000);

        // Robolectric's recorder writes no file, so the upload has nothing to send.
        ChatMessage sent = item(board(chat), null);
        assertEquals(3, sent.getAudioLen());
        settle("the failure", () -> sent.getSendState() == SendingState.STATE_FAIL);
        // row() draws the message's row, where the failed state shows an icon.
        View row = row(chat, sent);
        View failed = row.findViewById(R.id.ImageView_Chat_Msg_State);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // Putting a real voice file at the path the message expects lets the resend upload
        // succeed.
        Files.copy(new File("stubs/server/files/chat-voice.amr").toPath(), new File(sent.getDownloadFile()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Tapping the failure icon asks to resend; confirming uploads again, and the server stores
        // type "2" with len 3.
        failed.performClick();
        AlertDialog resend = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(resend.getWindow().getDecorView()).contains("重发该消息"));
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle("the resend", () -> sent.getWordId() > 0);
        JSONObject word = word(sent.getWordId());
        assertEquals("2", word.getString("type"));
        assertEquals(3, word.getIntValue("len"));
    }

    @Test
    public void aQuickTapShowsTooShortAndTheNextPressStillRecords() throws Exception {
        ChatListActivity chat = open("parent01", null);
        int before = board(chat).getCount();
        chat.findViewById(R.id.ImageButton_Chat_Voice).performClick();
        View voice = chat.findViewById(R.id.VoiceButton_Chat);
        // A 0 ms press is too short: the too-short hint shows, no message is added, and after a
        // second the whole hint layout is hidden.
        record(voice, 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_voice_hint_too_short).getVisibility());
        assertEquals(before, board(chat).getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, chat.findViewById(R.id.Layout_Chat_Voice_Hint).getVisibility());

        // The next press still records: 2100 ms gives length 2, and 3000 ms gave 3 above, whole
        // seconds in both.
        record(voice, 2100);
        assertEquals(before + 1, board(chat).getCount());
        assertEquals(2, item(board(chat), null).getAudioLen());
    }

    @Test
    public void tappingAVoiceDownloadsAndPlaysItAndATapOnAPictureOpensThePager() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected so the test can see the first one play. Each
        // source reports 3000 ms with no preparation delay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatListActivity chat = open("teacher01", null);
        settle("the voice", () -> item(board(chat), "/files/chat-voice.amr") != null);
        ChatMessage voice = item(board(chat), "/files/chat-voice.amr");
        row(chat, voice).findViewById(R.id.LinearLayout_Chat_Voice_Container).performClick();
        // The tap marks the voice as read before its download completes.
        assertEquals("1", voice.getIsRead());
        settle("the download", () -> voice.getDownloadFile() != null && players.get(0).isPlaying());
        // The voice is downloaded to a local file, which must not be empty.
        assertTrue(new File(voice.getDownloadFile()).length() > 0);

        ChatMessage picture = item(board(chat), "/files/blue.png");
        row(chat, picture).findViewById(R.id.MaskImage_Chat_Image).performClick();
        Intent pager = nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager's first image is the tapped picture, matched by the end of its path.
        ImageMediaInfo shown = (ImageMediaInfo) pager.getParcelableArrayExtra("image_media_list")[0];
        assertTrue(shown.getFile(), shown.getFile().endsWith("/files/blue.png"));
    }

    @Test
    public void aParentDeletesOnlyOwnWordsAndTheTeacherAnyone() throws Exception {
        ChatListActivity chat = open("parent01", null);
        settle("the words", () -> item(board(chat), "收到，谢谢王老师！") != null);
        // A parent's long press on the teacher's word opens no dialog; on their own word it does,
        // and item 0 deletes it.
        longPress(chat, item(board(chat), "各位家长好，明天上午九点开家长会，请准时参加。"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        longPress(chat, item(board(chat), "收到，谢谢王老师！"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(item(board(chat), "收到，谢谢王老师！"));
        // The stub store no longer has word 1002, so the delete reached the server.
        assertNull(BackendServer.start().store.find("boardWords", "wordId", "1002"));

        // The teacher's own phone has no cached board, so the rows long-pressed are the server's
        // page, not a cached copy that this page would replace while the delete runs.
        new ChatMsgDao(RuntimeEnvironment.getApplication()).deleteAllChatInfo();
        ChatListActivity teacher = open("teacher01", null);
        settle("the words", () -> item(board(teacher), "孩子今天有点咳嗽，麻烦老师多留意。") != null);
        longPress(teacher, item(board(teacher), "孩子今天有点咳嗽，麻烦老师多留意。"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle("the delete", () -> item(board(teacher), "孩子今天有点咳嗽，麻烦老师多留意。") == null);
        assertNull(BackendServer.start().store.find("boardWords", "wordId", "1005"));
    }

    /** Presses the voice button for the time and lets go on it, without moving. */
    private static void record(View voice, long millis) throws Exception {
        // Both events share the down time t, and the up event is at t plus millis. The looper
        // clock and the wall clock both move by millis, so a press length read from either
        // matches.
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10000, 0));
        idle();
    }

    /** Logs in, caches the classes as the class tab does, registers ChatService's binder and opens the board. */
    private ChatListActivity open(String account, String classId) throws Exception {
        loginWithClasses(account);
        Application app = RuntimeEnvironment.getApplication();
        // Saving the class id, null included, sets which class the board opens on.
        AccountKeeper.saveClassId(app, classId);
        // bindService to ChatService is answered with the binder of a service that Robolectric has
        // set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                Robolectric.setupService(ChatService.class).onBind(null));
        ActivityController<ChatListActivity> c = Robolectric.buildActivity(ChatListActivity.class, new Intent()).setup();
        boards.add(c);
        // open() returns only once the board holds at least one message.
        settle("the board", () -> board(c.get()).getCount() > 0);
        return c.get();
    }

    private static ChatAdapter board(ChatListActivity chat) {
        ListView list = chat.findViewById(R.id.ListView_Chat);
        // The list wraps the ChatAdapter in a HeaderViewListAdapter because of its header; the
        // cast unwraps it.
        return (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The last message whose content is the text (null: the last message). */
    private static ChatMessage item(ChatAdapter board, String content) {
        // Walks from the end, so among duplicates the newest match wins. A null content returns
        // the last message, which is the row just sent in the picture and voice tests.
        for (int i = board.getCount() - 1; i >= 0; i--) {
            ChatMessage m = (ChatMessage) board.getItem(i);
            if (content == null || content.equals(m.getContent())) {
                return m;
            }
        }
        // Null when nothing matches, which the delete tests assert on.
        return null;
    }

    private static int count(ChatAdapter board, String content) {
        int n = 0;
        for (int i = 0; i < board.getCount(); i++) {
            // Counts exact content matches; the emoji test needs exactly one.
            n += content.equals(((ChatMessage) board.getItem(i)).getContent()) ? 1 : 0;
        }
        return n;
    }

    /** The message's row as the board draws it. */
    private static View row(ChatListActivity chat, ChatMessage message) {
        ChatAdapter board = board(chat);
        for (int i = 0; i < board.getCount(); i++) {
            // Identity, not equals, finds the row of this very object, so its state changes are
            // seen.
            if (board.getItem(i) == message) {
                // getView builds a fresh row without a convertView, so clicks go to the listeners
                // the adapter sets on that row.
                return board.getView(i, null, chat.findViewById(R.id.ListView_Chat));
            }
        }
        throw new AssertionError("no row for " + message.getContent());
    }

    private static void longPress(ChatListActivity chat, ChatMessage message) {
        // The long press is sent to the row's text view, which is where the delete menu opens.
        row(chat, message).findViewById(R.id.EmojiTextView_Chat_Text_Content).performLongClick();
        idle();
    }

    private static String shown(ChatListActivity chat) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < board(chat).getCount(); i++) {
            // Contents are joined one per line, so contains() checks can match whole words or
            // parts of them.
            sb.append(((ChatMessage) board(chat).getItem(i)).getContent()).append('\n');
        }
        return sb.toString();
    }

    private static String title(ChatListActivity chat) {
        return ((TextView) chat.findViewById(R.id.TextView_Title_Center_Label)).getText().toString();
    }

    private static JSONObject word(long wordId) throws Exception {
        // The store is searched by wordId as a string, so the numeric id is converted first.
        return BackendServer.start().store.find("boardWords", "wordId", String.valueOf(wordId));
    }

    private static String file(String name, String ext) throws Exception {
        // A fresh temp file with the given extension, filled with a copy of the stub picture.
        File f = File.createTempFile("chat", ext);
        Files.copy(new File("stubs/server/files/" + name).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f.getPath();
    }

    /** Like waitFor, with the clock moving, so delayed posts and layout passes run too. */
    private static void settle(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the main looper clock by 150 ms before checking the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            return condition.getAsBoolean();
        });
    }
}
