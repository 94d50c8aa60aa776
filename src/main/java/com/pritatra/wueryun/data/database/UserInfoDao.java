/*
 * Holds user data in the UserInfo table, where userId identifies a user. It reads the first stored
 * row, clears the table, and rewrites the row of a user who is already stored.
 */
package com.pritatra.wueryun.data.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pritatra.wueryun.data.entity.account.UserInfo;

import java.sql.SQLException;
import java.util.List;

public class UserInfoDao extends BaseDao<UserInfo, Integer> {
    public UserInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<UserInfo, Integer> getDao() throws SQLException {
        return getHelper().getDao(UserInfo.class);
    }

    /**
     * 获取一条数据
     *
     * @return
     */
    public UserInfo getUserInfo() {
        try {
            List<UserInfo> userInfos = getDao().queryForAll();
            if (userInfos != null && !userInfos.isEmpty()) {
                return userInfos.get(0);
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
    public int deleteAllUserInfo() {
        try {
            return deleteByGe(new String[]{"_id"}, new String[]{"0"});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据userId更新用户信息
     *
     * @param userInfo
     * @return
     */
    public int updateUserInfoByUserId(UserInfo userInfo) {
        try {
            //根据userId 判断用户是否已经存在
            UserInfo existUserInfo = queryById("userId", userInfo.getUserId());
            if (existUserInfo != null) {
                // The stored row's id is copied so that update replaces that row rather than one
                // matching the incoming object's own id.
                userInfo.setId(existUserInfo.getId());
                return update(userInfo);
            }

        } catch (SQLException e) {
            e.printStackTrace();

        }
        return 0;
    }
}
