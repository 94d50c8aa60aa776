/*
 * Keeps security settings in the SecurityInfo table keyed by smsMobile, with the same
 * read-first-row, clear-all and save-or-overwrite steps as the person DAO. A record whose
 * smsMobile is already stored takes over that row's id, so the table keeps one row per mobile
 * number as long as every write goes through this class.
 */
package com.pritatra.wueryun.data.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pritatra.wueryun.data.entity.account.SecurityInfo;

import java.sql.SQLException;
import java.util.List;

public class SecurityInfoDao extends BaseDao<SecurityInfo, Integer> {
    public SecurityInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<SecurityInfo, Integer> getDao() throws SQLException {
        return getHelper().getDao(SecurityInfo.class);
    }

    /**
     * 获取一条数据
     *
     * @return
     */
    public SecurityInfo getSecurityInfo() {
        try {
            // Reads every row only to return the first; no order is given, so with several rows
            // the database decides which one comes first.
            List<SecurityInfo> securityInfos = getDao().queryForAll();
            if (securityInfos != null && !securityInfos.isEmpty()) {
                return securityInfos.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除表中所有数据
     *
     * @return
     */
    public int deleteAllSecurityInfo() {
        try {
            return deleteByGe(new String[]{"_id"}, new String[]{"0"});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 新增或更新安全信息
     *
     * @param securityInfo
     * @return
     */
    public int createOrUpdateSecurityInfoBySmsMobile(SecurityInfo securityInfo) {
        try {
            //根据smsMobile 判断用户是否已经存在
            SecurityInfo existSecurityInfo = queryById("smsMobile", securityInfo.getSmsMobile());
            if (existSecurityInfo != null) {
                securityInfo.setId(existSecurityInfo.getId());
                return update(securityInfo);
            } else {
                // Reached only when no row has this smsMobile; returns the base save result, or 0
                // after an SQLException.
                return save(securityInfo);
            }

        } catch (SQLException e) {
            e.printStackTrace();

        }
        return 0;
    }
}
