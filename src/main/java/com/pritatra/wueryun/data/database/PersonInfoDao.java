/*
 * Keeps the locally stored person profile in the PersonInfo table, where the account column
 * identifies a person. Reads take the first row of the table, and writes either overwrite the row
 * with the same account or add a new one.
 */
package com.pritatra.wueryun.data.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pritatra.wueryun.data.entity.account.PersonInfo;

import java.sql.SQLException;
import java.util.List;

public class PersonInfoDao extends BaseDao<PersonInfo, Integer> {
    public PersonInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<PersonInfo, Integer> getDao() throws SQLException {
        return getHelper().getDao(PersonInfo.class);
    }

    /**
     * 获取一条数据
     *
     * @return
     */
    public PersonInfo getPersonInfo() {
        try {
            // Loads the whole table and returns its first row; returns null when the table is
            // empty or the query throws.
            List<PersonInfo> personInfos = getDao().queryForAll();
            if (personInfos != null && !personInfos.isEmpty()) {
                return personInfos.get(0);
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
    public int deleteAllPersonInfo() {
        try {
            return deleteByGe(new String[]{"_id"}, new String[]{"0"});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 新增或更新个人信息
     *
     * @param personInfo
     * @return
     */
    public int createOrUpdatePersonInfoByAccount(PersonInfo personInfo) {
        try {
            //根据account 判断用户是否已经存在
            PersonInfo existPersonInfo = queryById("account", personInfo.getAccount());
            if (existPersonInfo != null) {
                // Copying the stored id makes update overwrite that row: if account "a" is saved
                // under id 3, a new object for "a" gets id 3 and replaces that row instead of
                // adding a second one.
                personInfo.setId(existPersonInfo.getId());
                return update(personInfo);
            } else {
                return save(personInfo);
            }

        } catch (SQLException e) {
            e.printStackTrace();

        }
        return 0;
    }
}
