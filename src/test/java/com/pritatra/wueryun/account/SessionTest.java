/*
 * Covers the life of a session: a stored login restored at start, a token the server no longer
 * accepts forcing a logout once HomeActivity is up, and an explicit logout from the security
 * screen. assertLoggedOut is the end state both logout paths share. It checks that no user is left
 * in DataManager or in the UserInfoDao database, and that a start from SplashActivity goes on to
 * HomeActivity. The logout test first seeds cached classes, an album list and a saved phone
 * number, so their absence afterwards shows that logout cleared them.
 */
package com.pritatra.wueryun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.data.database.UserInfoDao;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.launch.SplashActivity;
import com.pritatra.wueryun.ui.mine.SecurityActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The token check when home resumes, log out. */
public class SessionTest extends AccountAppTest {

    private static void assertLoggedOut() {
        // Both the in-memory copy and the database copy must be gone; either one alone would let
        // the next start bring the user back.
        assertNull(DataManager.getInstance().getUserInfo());
        assertNull(new UserInfoDao(RuntimeEnvironment.getApplication()).getUserInfo());
        startNext(SplashActivity.class);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storedLoginIsRestoredAtStart() throws Exception {
        login("parent01");
        // Only the in-memory copy is cleared, so user 21 can come back only from what was stored.
        DataManager.getInstance().clear();
        start(SplashActivity.class, new Intent());
        HomeActivity home = startNext(HomeActivity.class);
        assertEquals("21", DataManager.getInstance().getUserInfo().getUserId());
        assertFalse(home.isFinishing());
    }

    @Test
    public void expiredTokenLogsOutOnResume() throws Exception {
        UserInfo user = login("parent01");
        // Ending the session on the server makes the token invalid while the app still holds it.
        AccountApi.userExit(user.getToken());
        start(SplashActivity.class, new Intent());
        HomeActivity home = startNext(HomeActivity.class);
        // The check runs when home resumes and answers later, so the test waits for its toast.
        waitFor("the forced logout", () -> "登录信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(home.isFinishing());
        assertLoggedOut();
    }

    @Test
    public void logoutDropsTokenAndLocalData() throws Exception {
        UserInfo user = loginWithClasses("teacher01");
        DataSerializationManager dsm = new DataSerializationManager(RuntimeEnvironment.getApplication());
        // Caches the album list of class 101, fetched with the user's token, so logout has
        // something to delete.
        dsm.saveAlbumList("101", new ArrayList<>(ClassApi.getAlbumList(user.getToken(), "101").getBody().getAlbums()));
        AccountKeeper.savePhoneNumber(RuntimeEnvironment.getApplication(), "13800000011");
        SecurityActivity security = start(SecurityActivity.class, new Intent());
        // the screen's own fetch (702) saves the number again when it answers: let it answer first
        waitFor("the security info", () -> !shown(security.findViewById(R.id.progress_bar)));
        clickForToast(security, R.id.Button_Exit, "退出成功");
        assertTrue(security.isFinishing());
        assertNull(AccountKeeper.getPhoneNumber(RuntimeEnvironment.getApplication()));
        // the next user must not see this user's classes or albums
        assertNull(dsm.getManageClassList());
        assertNull(dsm.getAlbumList("101"));
        // The old token's check is expected to come back with succFlag 1.
        assertEquals("1", AccountApi.checkToken(user.getToken()).getSuccFlag());
        assertLoggedOut();
    }
}
