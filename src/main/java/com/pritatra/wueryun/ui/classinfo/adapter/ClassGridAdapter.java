package com.pritatra.wueryun.ui.classinfo.adapter;

import android.content.Context;

import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;

import java.util.ArrayList;

/**
 * 班级选择表格, 当前选中的班级高亮; the cells are the class list's rows.
 */
public class ClassGridAdapter extends ClassListAdapter {

    public ClassGridAdapter(Context context, ArrayList<ClassInfo> dataList) {
        super(context, dataList);
    }
}
