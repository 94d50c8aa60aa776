/*
 * Covers the login and quick-login screens against the server: the input checks, the recovery
 * offer after the third failure, and what a successful login leaves behind. assertLoggedIn is the
 * shared end of every success path. It waits for the screen to finish, then requires the same user
 * and token both in DataManager and in the UserInfoDao database. It also requires a HomeActivity
 * intent with CLEAR_TOP and SINGLE_TOP, so an existing home is reused rather than stacked.
 */
package com.pritatra.wueryun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.database.UserInfoDao;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.account.FindPwdActivity;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.account.QuickLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in with account and password, quick login by mobile or door-card number. */
public class LoginTest extends AccountAppTest {

    private static LoginActivity loginScreen() {
        return start(LoginActivity.class, new Intent());
    }

    private static void fill(LoginActivity login, String account, String pwd) {
        type(login, R.id.EditText_Account, account);
        type(login, R.id.EditText_Password, pwd);
    }

    /** The user the app keeps after a login: in memory and in the database, and home is opened. */
    private static UserInfo assertLoggedIn(Activity screen, String userId) {
        // The login screen finishes only once the login is done, so the data checks below are run
        // after this wait.
        waitFor("the login", screen::isFinishing);
        UserInfo user = DataManager.getInstance().getUserInfo();
        assertEquals(userId, user.getUserId());
        assertEquals(user.getToken(), new UserInfoDao(RuntimeEnvironment.getApplication()).getUserInfo().getToken());
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // This is exact equality, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        return user;
    }

    @Test
    public void loginFromMineTabRebuildsHomeForTheUser() {
        // Starting home as a guest first lets the test watch that same home rebuild for the user.
        HomeActivity home = start(HomeActivity.class, new Intent());
        click(home, R.id.TextView_Tab_Mine);
        click(home, R.id.RelativeLayout_User_Avatar);
        LoginActivity login = startNext(LoginActivity.class);
        fill(login, "teacher01", "123456");
        click(login, R.id.Button_Submit);
        UserInfo user = assertLoggedIn(login, "11");
        assertEquals("2", user.getRole());
        // the home screen below turns into the teacher's: office instead of timeline, her name on the Mine tab
        waitFor("her name", () -> "王老师".equals(((TextView) home.findViewById(R.id.TextView_Mine_Name)).getText().toString()));
        assertTrue(shown(home.findViewById(R.id.TextView_Tab_Office)));
        assertFalse(shown(home.findViewById(R.id.TextView_Tab_Timeline)));
        // The login stores the account name, which is why a fresh login screen comes up
        // pre-filled.
        assertEquals("teacher01", AccountKeeper.getLastLoginName(RuntimeEnvironment.getApplication()));
        // the next login screen offers the last name
        assertEquals("teacher01", ((TextView) loginScreen().findViewById(R.id.EditText_Account)).getText().toString());
    }

    @Test
    public void badInputIsRefusedAndThirdFailureOffersRecovery() {
        LoginActivity login = loginScreen();
        // The checks run in order: a 3-character name, a 5-character password, then a well-formed
        // pair the server rejects.
        fill(login, "par", "123456");
        clickForToast(login, R.id.Button_Submit, "用户名应在4-20字符位之间");
        fill(login, "parent01", "12345");
        clickForToast(login, R.id.Button_Submit, "输入密码在6-8个字符");
        fill(login, "parent01", "654321");
        clickForToast(login, R.id.Button_Submit, "账号或密码错误");
        clickForToast(login, R.id.Button_Submit, "账号或密码错误");
        // The third rejection in a row shows a dialog instead of a toast, and its positive button
        // opens FindPwdActivity.
        click(login, R.id.Button_Submit);
        waitFor("the recovery offer", () -> "登录失败，是否找回密码?".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(FindPwdActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No user is kept after the failed attempts.
        assertNull(DataManager.getInstance().getUserInfo());
    }

    @Test
    public void quickLoginByMobileListsUsersToPick() {
        LoginActivity login = loginScreen();
        click(login, R.id.TextView_QuickLogin);
        // Quick login is opened for a result, and the test starts that exact intent so the result
        // can be routed back to the login screen.
        Intent forResult = shadowOf(login).getNextStartedActivityForResult().intent;
        QuickLoginActivity quick = start(QuickLoginActivity.class, forResult);
        type(quick, R.id.EditText_FindPwd_Mobile, "13900000022");
        clickForToast(quick, R.id.Button_Submit, "请选择一个用户");
        ListView list = quick.findViewById(R.id.ListView_FindPwd_Account);
        // 13900000022 belongs to two accounts. Row 1 shows the display name of user 23, the
        // account FindPwdTest lists as parent03.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("陈小刚妈妈", texts(list.getAdapter().getView(1, null, list)).trim());
        list.performItemClick(null, 1, 0);
        assertLoggedIn(quick, "23");
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        // Handing RESULT_OK back to the login screen makes it finish as well, so neither screen
        // stays on the stack.
        shadowOf(login).receiveResult(forResult, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void quickLoginByCardLogsInAtOnceAndUnknownNumberIsToldSo() {
        QuickLoginActivity quick = start(QuickLoginActivity.class, new Intent());
        // Nine digits get the format toast. The ten-digit numbers are looked up: 1000000099
        // matches no user, while 1000000021 logs user 21 in directly without a list.
        type(quick, R.id.EditText_FindPwd_Mobile, "100000002");
        clickForToast(quick, R.id.Button_Submit, "请输入正确的门禁卡号或手机号");
        type(quick, R.id.EditText_FindPwd_Mobile, "1000000099");
        clickForToast(quick, R.id.Button_Submit, "根据手机号或门禁卡号找不到对应用户");
        type(quick, R.id.EditText_FindPwd_Mobile, "1000000021");
        click(quick, R.id.Button_Submit);
        assertLoggedIn(quick, "21");
    }
}
