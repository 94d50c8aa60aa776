/*
 * Checks how the more-function screen routes by role: which entries each account sees and where
 * the growing-record entry leads. It also checks that the explainer screen closes from its back
 * image. The open helper logs in and saves the school home page, then starts the screen. A single
 * test can therefore open three accounts one after another, each with its own activity.
 */
package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingRecordStuActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingRecordTeaActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.MoreFunctionActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.WhatGrowingRecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MoreFunctionTest extends RecordAppTest {

    /** Caches the school and class pages as SchoolFragment and ClassFragment do, then opens the screen. */
    static MoreFunctionActivity open(String account) throws Exception {
        UserInfo user = loginWithClasses(account);
        // The page is fetched with the new user's token and saved before start, so it is already
        // in place when the screen is created.
        new DataSerializationManager(RuntimeEnvironment.getApplication())
                .saveHomePageSchool(HomeApi.getHomePageSchool(user.getToken()).getBody());
        return start(MoreFunctionActivity.class, new Intent());
    }

    /** A kindergarten parent gets the growing record (no grades), a class teacher the class books, others a notice. */
    @Test
    public void routesByRole() throws Exception {
        MoreFunctionActivity parent = open("parent01");
        // The grade entry is hidden for this parent; the growing-record entry is tapped next.
        assertEquals(View.GONE, parent.findViewById(R.id.RelativeLayout_Query_Grade).getVisibility());
        parent.findViewById(R.id.RelativeLayout_Growing_Record).performClick();
        assertEquals(GrowingRecordStuActivity.class.getName(), nextStarted().getComponent().getClassName());

        MoreFunctionActivity teacher = open("teacher01");
        // For the class teacher, the growing-record entry must be visible, and tapping it leads to
        // the teacher's screen rather than the parent's.
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.RelativeLayout_Growing_Record).getVisibility());
        teacher.findViewById(R.id.RelativeLayout_Growing_Record).performClick();
        assertEquals(GrowingRecordTeaActivity.class.getName(), nextStarted().getComponent().getClassName());

        // This account has neither role. The entry is hidden and the loading view shows the
        // no-permission notice.
        MoreFunctionActivity staff = open("staff01");
        assertEquals(View.GONE, staff.findViewById(R.id.RelativeLayout_Growing_Record).getVisibility());
        assertTrue(texts(staff.findViewById(R.id.LoadingView)).contains("您暂无查询成绩和成长档案的权限"));
    }

    @Test
    public void whatIsGrowingRecordCloses() {
        WhatGrowingRecordActivity a = start(WhatGrowingRecordActivity.class, new Intent());
        a.findViewById(R.id.img_Back).performClick();
        // isFinishing turns true once finish has been called, so the back image alone must end the
        // screen.
        assertTrue(a.isFinishing());
    }
}
