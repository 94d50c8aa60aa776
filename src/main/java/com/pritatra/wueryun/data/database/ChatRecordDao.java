/*
 * Reads and clears the ChatRecord table, which holds a last chat record per class, through the
 * shared BaseDao helpers. Failures are printed and turned into 0 or null.
 */
package com.pritatra.wueryun.data.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pritatra.wueryun.data.entity.chat.ChatRecord;

import java.sql.SQLException;

/**
 * 聊天数据库 本地更新一条最后聊天记录
 *
 */
public class ChatRecordDao extends BaseDao<ChatRecord, Integer> {
    public ChatRecordDao(Context context) {
        super(context);
    }

    @Override
    public Dao<ChatRecord, Integer> getDao() throws SQLException {
        return getHelper().getDao(ChatRecord.class);
    }

    /**
     * 删除全部聊天记录
     *
     * @return
     */
    public int deleteAllRecord() {
        try {
            return deleteByGe(new String[]{"_id"}, new String[]{"0"});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据机构id查询记录
     *
     * @param classId
     * @return
     */
    public ChatRecord getRecordByClassId(String classId) {
        // Returns the record whose classId matches, or null both when none exists and when the
        // query throws.
        try {
            return queryById("classId", classId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
