/*
 * Opens the app's SQLite file wood.db through ORMLite and creates its tables; each DAO in this
 * package calls getDao for its entity on the helper that getHelper returns. SQLite calls onCreate
 * once, when the file does not exist yet, and calls onUpgrade when DATABASE_VERSION is higher than
 * the version stored in the file.
 */
package com.pritatra.wueryun.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pritatra.wueryun.data.entity.account.PersonInfo;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.chat.ChatMessage;
import com.pritatra.wueryun.data.entity.chat.ChatRecord;
import com.pritatra.wueryun.data.entity.kindergarten.UploadPicInfo;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    //数据库版本号
    private static final int DATABASE_VERSION = 1;

    //数据库名
    private static final String DATABASE_NAME = "wood.db";

    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {

            // Any creation failure is rethrown as a RuntimeException, so opening the database
            // fails rather than going on without a table; createTableIfNotExists leaves an
            // existing table as it is.
            TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, PersonInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatRecord.class);
            TableUtils.createTableIfNotExists(connectionSource, UploadPicInfo.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

}
