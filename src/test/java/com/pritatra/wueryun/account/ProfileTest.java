/*
 * Checks UserInfoActivity: the profile rows filled from the server, editing gender and birthday
 * through dialogs, changing the avatar from a picked image, and the advert link. row flattens a
 * view's texts onto one line, so a label and its value compare as one string. open waits until the
 * account row shows manager01 before anything is checked. The gender and birthday test writes
 * manager01's values back through AccountApi at its end.
 */
package com.pritatra.wueryun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.data.database.PersonInfoDao;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.mine.UserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The profile: view, gender, birthday, avatar, advert. */
public class ProfileTest extends AccountAppTest {

    private static String row(Activity a, int id) {
        return texts(a.findViewById(id)).replace('\n', ' ').trim();
    }

    private static UserInfoActivity open() {
        UserInfoActivity info = start(UserInfoActivity.class, new Intent());
        // The profile loads after the activity starts, and the account row is the sign that it has
        // arrived.
        waitFor("the profile", () -> row(info, R.id.Option_Account).contains("manager01"));
        return info;
    }

    @Test
    public void profileShowsServerDataAndEditsGenderAndBirthday() throws Exception {
        UserInfo user = login("manager01");
        UserInfoActivity info = open();
        assertEquals("李园长", row(info, R.id.TextView_Mine_Name));
        assertEquals("会员角色 管理员", row(info, R.id.Option_Category));
        assertEquals("性别 女", row(info, R.id.Option_Sex));
        assertEquals("出生年月 1978年09月01日", row(info, R.id.Option_Birthday));

        info.findViewById(R.id.Option_Sex).performClick();
        // Item 0 of the gender list turns the row to 男.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the new gender", () -> row(info, R.id.Option_Sex).equals("性别 男"));

        info.findViewById(R.id.Option_Birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1978, picker.getDatePicker().getYear());
        // DatePicker months are zero-based, so month 5 is June: 2001, 5, 7 shows as 2001年06月07日
        // and reaches the server as 2001-06-07.
        picker.getDatePicker().updateDate(2001, 5, 7);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the new birthday", () -> row(info, R.id.Option_Birthday).equals("出生年月 2001年06月07日"));
        assertEquals("2001-06-07", AccountApi.getPersonInfo(user.getToken()).getBody().getBirthday());

        // Writes manager01's gender and birthday back so the profile assertions above hold on the
        // next run against the same server.
        AccountApi.updateGender(user.getToken(), "0");
        AccountApi.updateBirthday(user.getToken(), "1978-09-01");
    }

    @Test
    public void uploadedAvatarReachesServerAndMineTab() throws Exception {
        UserInfo user = login("manager01");
        HomeActivity home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.TextView_Tab_Mine).performClick();
        idle();
        home.findViewById(R.id.RelativeLayout_User_Avatar).performClick();
        UserInfoActivity info = startNext(UserInfoActivity.class);
        waitFor("the profile", () -> row(info, R.id.Option_Account).contains("manager01"));

        info.findViewById(R.id.RelativeLayout_User_Avatar).performClick();
        // Item 1 of the avatar dialog starts an ACTION_PICK for a result. The test answers it with
        // a file URI to a PNG under the server's files directory.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.fromFile(new File("stubs/server/files/yellow.png").getAbsoluteFile());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitToast("头像修改成功");

        String headImg = AccountApi.getPersonInfo(user.getToken()).getBody().getHeadImg();
        // The server now holds a non-empty head image path. The Mine tab's reload stores the same
        // value in PersonInfoDao and may finish after the toast, hence the wait.
        assertNotEquals("", headImg);
        PersonInfoDao dao = new PersonInfoDao(RuntimeEnvironment.getApplication());
        waitFor("the Mine tab's reload", () -> headImg.equals(dao.getPersonInfo().getHeadImg()));
    }

    @Test
    public void advertOpensItsLink() throws Exception {
        login("manager01");
        View advert = open().findViewById(R.id.ImageView_User_Advert);
        // The wait treats an attached click listener as the sign that the advert has loaded and
        // has a link to open.
        waitFor("the advert", advert::hasOnClickListeners);
        advert.performClick();
        Intent h5 = nextStarted();
        assertEquals(BaseH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals("http://h5.example/ad/winter-camp.html", h5.getStringExtra("url"));
    }
}
