package com.pritatra.wueryun.record;

import android.view.View;
import android.widget.AdapterView;

import com.pritatra.wueryun.AppTest;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.classinfo.HomePageClass;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Helpers of the growing-record tests. */
public abstract class RecordAppTest extends AppTest {

    /** Logs in and caches the classes as ClassFragment does after loading the class page (304). */
    protected static UserInfo loginWithClasses(String account) throws Exception {
        UserInfo user = login(account);
        HomePageClass page = HomeApi.getHomePageClass(user.getToken(), null).getBody();
        DataSerializationManager dsm = new DataSerializationManager(RuntimeEnvironment.getApplication());
        dsm.saveHomePageClass(page);
        dsm.saveClassList((ArrayList<ClassInfo>) page.getClasses());
        ArrayList<ClassInfo> manage = new ArrayList<>();
        for (ClassInfo c : page.getClasses()) {
            if ("1".equals(c.getCanManage())) {
                manage.add(c);
            }
        }
        dsm.saveManageClassList(manage);
        return user;
    }

    /** The row view the list's adapter makes for a position. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
