/*
 * Looks up a class by id among the classes saved by DataSerializationManager; it returns null for
 * an empty id, a missing or empty list, or no match.
 */
package com.pritatra.wueryun.ui.classinfo;

import android.content.Context;

import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.util.StringUtils;

import java.util.List;

public class ClassHelper {

    public static ClassInfo getClassInfoForClassId(Context context, String classId) {
        DataSerializationManager id = new DataSerializationManager(context);
        List<ClassInfo> classList = id.getClassList();
        if (!StringUtils.isEmpty(classId) && classList != null && classList.size() > 0) {
            for (ClassInfo classInfo : classList) {
                // If ids repeat, the first class with that id wins.
                if (classId.equals(classInfo.getClassId())) {
                    return classInfo;
                }
            }
        }
        return null;
    }
}
