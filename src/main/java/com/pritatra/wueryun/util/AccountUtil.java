/*
 * Provides static helpers for the signed-in account: a role check against the user info held by
 * DataManager, two UUID string builders (one derived from device, SIM and Android identifiers, one
 * random), and two lookups that pick a ClassInfo from the list returned by
 * DataSerializationManager.getManageClassList(). The lookups share state through AccountKeeper:
 * getDefaultClass reads the saved class id, and both lookups write the matched id back on a hit.
 * When nothing matches, getDefaultClass falls back to the first list entry, while getClassInfo
 * returns null.
 */
package com.pritatra.wueryun.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.DataManager;

import java.util.List;
import java.util.UUID;

/**
 * 账号工具类
 */

public class AccountUtil {

    /**
     * Gives true only when the role string equals "3"; a null role gives false because the literal
     * is the receiver of equals.
     */
    public static boolean checkRole() {
        String role = DataManager.getInstance().getUserInfo().getRole();
        if ("3".equals(role)) {
            return true;
        }
        return false;
    }

    public static String getMyUUID(Context c) {
        final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // The "" + prefix turns a null identifier into the text "null", so the hashCode calls
        // below never see a null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + android.provider.Settings.Secure.getString(c.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // Only hashes of the identifiers go into the UUID: the androidId hash fills the high 64
        // bits, and the low 64 bits combine the device hash shifted up 32 bits with the serial
        // hash, so the same three identifiers always give the same string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();

        Log.d("debug", "uuid=" + deviceId);
        return deviceId;
    }

    /** 生成一个UUID*/
    public static String generateUUID() {
        // A new random value on every call; nothing here stores it.
        UUID uuid = UUID.randomUUID();
        String strUUID = uuid.toString();
        Log.d("debug", "----->UUID" + uuid);
        return strUUID;
    }

    public static ClassInfo getDefaultClass(Context context) {

        ClassInfo resClassInfo = null;

        DataSerializationManager dsm = new DataSerializationManager(context);
        List<ClassInfo> classInfoList = dsm.getManageClassList();
        String classId = AccountKeeper.getClassId(context);
        // With no saved id the first managed class is chosen; a null or empty list leaves the
        // result null.
        if(StringUtils.isEmpty(classId)) {
            if(classInfoList != null && classInfoList.size() > 0) {
                resClassInfo = classInfoList.get(0);
            }
        } else {
            if(classInfoList != null && classInfoList.size() > 0) {
                for (ClassInfo classInfo : classInfoList) {
                    if(classId.equals(classInfo.getClassId())) {
                        // On a match the same id is written back to AccountKeeper.
                        AccountKeeper.saveClassId(context, classInfo.getClassId());
                        resClassInfo = classInfo;
                        break;
                    }
                }
                // A saved id missing from the list falls back to the first entry, but the stale id
                // stays saved.
                if(resClassInfo == null) {
                    resClassInfo = classInfoList.get(0);
                }
            }
        }
        return resClassInfo;
    }

    public static ClassInfo getClassInfo(Context context, String classId) {

        ClassInfo resClassInfo = null;

        DataSerializationManager dsm = new DataSerializationManager(context);
        List<ClassInfo> classInfoList = dsm.getManageClassList();
        // An empty classId, a null or empty list, or no match all return null; only a match is
        // saved as the current class id.
        if(!StringUtils.isEmpty(classId)) {
            if(classInfoList != null && classInfoList.size() > 0) {
                for (ClassInfo classInfo : classInfoList) {
                    if(classId.equals(classInfo.getClassId())) {
                        AccountKeeper.saveClassId(context, classInfo.getClassId());
                        resClassInfo = classInfo;
                        break;
                    }
                }
            }
        }
        return resClassInfo;
    }
}
