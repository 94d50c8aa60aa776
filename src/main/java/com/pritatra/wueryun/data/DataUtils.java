/*
 * Wipes what the app keeps for the signed-in account on logout: database tables, saved account
 * values, class data, serialized cache files, the in-memory DataManager and message listeners. The
 * steps run in order on the calling thread, so an exception in one step skips all later steps.
 */
package com.pritatra.wueryun.data;

import android.content.Context;

import com.pritatra.wueryun.data.database.ChatMsgDao;
import com.pritatra.wueryun.data.database.ChatRecordDao;
import com.pritatra.wueryun.data.database.PersonInfoDao;
import com.pritatra.wueryun.data.database.UploadPicInfoDao;
import com.pritatra.wueryun.data.database.UserInfoDao;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.data.sp.ClassKeeper;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;

public class DataUtils {

    /**
     * Clear device related data after login out.
     */
    public static void clearDataWhenLoginout(Context context) {
        // delete all user and person info.
        UserInfoDao dao = new UserInfoDao(context);
        // Each DAO is created fresh from the context just for this delete.
        dao.deleteAllUserInfo();

        PersonInfoDao infoDao = new PersonInfoDao(context);
        infoDao.deleteAllPersonInfo();

        // delete all chat messages and records.
        ChatMsgDao chatMsgDao = new ChatMsgDao(context);
        chatMsgDao.deleteAllChatInfo();

        ChatRecordDao chatRecordDao = new ChatRecordDao(context);
        chatRecordDao.deleteAllRecord();

        UploadPicInfoDao uploadPicInfoDao = new UploadPicInfoDao(context);
        uploadPicInfoDao.deleteAllUploadInfo();

        // clear saved account data.
        AccountKeeper.saveClassId(context, null);

        // Only the values named here are reset to null; anything else stored through AccountKeeper
        // is not touched by this method.
        AccountKeeper.saveGetuiCid(context, null);
        AccountKeeper.saveGetuiBindUid(context, null);
        AccountKeeper.savePhoneNumber(context, null);
        AccountKeeper.saveEmail(context, null);
        AccountKeeper.saveSecurityPwd(context, null);

        // ClassKeeper is cleared with its own clean call rather than by setting keys to null one
        // by one.
        ClassKeeper.clean(context);

        // delete all serialization data
        new DataSerializationManager(context).clearAllCacheData();

        // reset singleton data manager
        DataManager.getInstance().clear();

        MessageManager.getInstance().removeAllListener();
    }

}
