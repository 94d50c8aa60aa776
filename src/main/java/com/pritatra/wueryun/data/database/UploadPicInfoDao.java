/*
 * Tracks picture uploads in the UploadPicInfo table: it can clear the table, count its rows and
 * set uploadState in one call.
 */
package com.pritatra.wueryun.data.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pritatra.wueryun.data.entity.kindergarten.UploadPicInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class UploadPicInfoDao extends BaseDao<UploadPicInfo, Integer> {

    public UploadPicInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<UploadPicInfo, Integer> getDao() throws SQLException {
        return getHelper().getDao(UploadPicInfo.class);
    }

    /**
     * 删除全部上传信息
     *
     * @return
     */
    public int deleteAllUploadInfo() {
        try {
            return deleteByGe(new String[]{"_id"}, new String[]{"0"});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long queryTotalCount() {
        try {
            // countOf gives the row count as a long; an SQLException yields 0, the same as an
            // empty table.
            return countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 将所有上传记录的状态更新为失败
     *
     * @return
     */
    public int updateStateToFail() {
        Map<String, Object> values = new HashMap<>();
        // The value 1 is written as the failed state; the condition map passed is null rather than
        // empty, so the row filter is left to the base update.
        values.put("uploadState", 1);
        try {
            return update(values, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
