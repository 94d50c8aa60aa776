package com.pritatra.wueryun.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordBookInfo;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingRecordTeaActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordCatalogueActivity;

import org.junit.Test;

public class GrowingRecordTeaTest extends RecordAppTest {

    @Test
    public void teacherSeesClassBooksAndOpensOne() throws Exception {
        loginWithClasses("teacher01");
        GrowingRecordTeaActivity a = start(GrowingRecordTeaActivity.class, new Intent());
        ListView list = a.findViewById(R.id.ListView_Record_List);
        waitFor("the books", () -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        String all = texts(row(list, 0)) + texts(row(list, 1)) + texts(row(list, 2));
        assertTrue(all, all.contains("大一班上学期成长档案") && all.contains("阳光宝贝成长册") && all.contains("刘小红"));

        row(list, 0).findViewById(R.id.LinearLayout_Book).performClick();
        Intent next = nextStarted();
        assertEquals(RecordCatalogueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((RecordBookInfo) next.getParcelableExtra("record_info")).getId());
        assertEquals("101", next.getStringExtra("class_id"));
    }
}
