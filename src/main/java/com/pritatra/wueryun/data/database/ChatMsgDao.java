/*
 * Stores chat messages in the ChatMessage table through the BaseDao helpers. Rows whose wordId is
 * 0 are treated as not yet sent: querySendingMessage and updateAllSendingStateToFail select them,
 * and updateMessageWordIdAndContent is the call that gives a row its wordId. Messages from the
 * list interface are merged into the table by wordId in saveMessageList. Reads return one class's
 * messages ten at a time, highest wordId first. The query and update methods catch SQLException,
 * print it and return 0 or null instead of throwing.
 */
package com.pritatra.wueryun.data.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pritatra.wueryun.data.entity.chat.ChatMessage;
import com.pritatra.wueryun.data.entity.chat.SendingState;
import com.pritatra.wueryun.data.entity.chat.MsgListInfo;
import com.pritatra.wueryun.util.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMsgDao extends BaseDao<ChatMessage, Integer> {
    public ChatMsgDao(Context context) {
        super(context);
    }

    @Override
    public Dao<ChatMessage, Integer> getDao() throws SQLException {
        return getHelper().getDao(ChatMessage.class);
    }

    /**
     * 删除全部聊天信息
     *
     * @return
     */
    public int deleteAllChatInfo() {
        try {
            // Passes the _id column with "0" to the base delete helper; after an SQLException the
            // result is 0, the same as when nothing was deleted.
            return deleteByGe(new String[]{"_id"}, new String[]{"0"});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据id更新消息的发送状态
     *
     * @param id
     * @param state
     * @return
     */
    public int updateSendingState(int id, int state) {
        // Only sendState is written, and only on the row whose _id matches; an unknown id changes
        // nothing.
        Map<String, Object> values = new HashMap<>();
        values.put("sendState", state);
        Map<String, Object> conditions = new HashMap<>();
        conditions.put("_id", id);
        try {
            return update(values, conditions);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据id更新消息的下载文件
     *
     * @param msgId
     * @param filePath
     * @return
     */
    public int updateMessageDownloadFile(int msgId, String filePath) {
        // Only downloadFile changes, so the row's other columns keep their stored values.
        Map<String, Object> values = new HashMap<>();
        values.put("downloadFile", filePath);
        Map<String, Object> conditions = new HashMap<>();
        conditions.put("_id", msgId);
        try {
            return update(values, conditions);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据id更新消息的wordId和内容
     *
     * @param id
     * @param wordId
     * @param content
     * @return
     */
    public int updateMessageWordIdAndContent(int id, String wordId, String content) {
        // wordId and content are written in one update, so once a row gets a nonzero wordId it no
        // longer matches the wordId 0 filter used for unsent messages.
        Map<String, Object> values = new HashMap<>();
        values.put("wordId", wordId);
        values.put("content", content);
        Map<String, Object> conditions = new HashMap<>();
        conditions.put("_id", id);
        try {
            return update(values, conditions);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 保存发送的消息，返回保存成功的id
     *
     * @param message
     * @return
     */
    public int saveSendingMessage(ChatMessage message) {
        try {
            // The id is read from the object createIfNotExists returns, so it is the stored row's
            // id; 0 is returned if saving throws.
            ChatMessage createdMessage = createIfNotExists(message);
            return createdMessage.getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /***
     * 保存通过消息列表接口接收的消息列表
     *
     * @param msgListInfoList
     * @param classId
     * @return
     */
    public List<ChatMessage> saveMessageList(List<MsgListInfo> msgListInfoList, String classId) {
        // The result follows the input order; an item is left out only when creating its row
        // throws.
        List<ChatMessage> messageList = new ArrayList<>();

        //在查询数据库，相同的更新消息。
        for (MsgListInfo msgListInfo : msgListInfoList) {
            try {
                // The server wordId is turned into a string and matched against the wordId column;
                // a hit means the message is already stored.
                ChatMessage message = queryById("wordId", msgListInfo.getWordId() + "");
                if (message != null) {
                    //找到相同的消息，就不保存了
                    messageList.add(message);

                    // An existing row only has its avatar and date refreshed; its content, type
                    // and other fields stay as stored.
                    message.setAvatarUrl(msgListInfo.getHeadImg());
                    message.setDate(msgListInfo.getDate());
                    update(message);
                    continue;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Reached when no row has this wordId, or when the lookup threw; the new row is tagged
            // with the caller's classId.
            ChatMessage message = new ChatMessage();
            message.setClassId(classId);
            message.setWordId(msgListInfo.getWordId());
            message.setContent(msgListInfo.getContent());
            message.setDate(msgListInfo.getDate());
            message.setUserId(msgListInfo.getUserId());
            message.setName(msgListInfo.getName());
            message.setType(msgListInfo.getType());
            message.setIsOwner(msgListInfo.getIsOwner());
            message.setAudioLen(msgListInfo.getLen());
            message.setPicWidth(msgListInfo.getWidth());
            message.setPicHeight(msgListInfo.getHeight());
            message.setAvatarUrl(msgListInfo.getHeadImg());
            try {
                // The object createIfNotExists returns is added, not the one built above, so the
                // list holds the stored row.
                ChatMessage createdMessage = createIfNotExists(message);
                messageList.add(createdMessage);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return messageList;
    }

    /**
     * 根据id 删除消息
     *
     * @param id
     * @return
     */
    public int deleteMessageById(int id) {
        try {
            return getDao().deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * 查询输入wordId之前的聊天信息
     *
     * @param start
     * @param end
     * @return
     */
    public List<ChatMessage> queryMessage(String classId, String start, String end) {
        try {
            // Selects the class's rows with end <= wordId < start, newest first, capped at ten.
            // For wordIds 10 to 40 with start "30" and end "10", rows 10 to 29 match and 29 down
            // to 20 are returned. Calling again with start "20" gives 19 down to 10.
            QueryBuilder<ChatMessage, Integer> queryBuilder = getDao().queryBuilder();
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("classId", classId).and();
            where.lt("wordId", start).and();
            where.ge("wordId", end);
            queryBuilder.orderBy("wordId", false);
            queryBuilder.offset((long) 0);
            queryBuilder.limit((long) 10);
            PreparedQuery<ChatMessage> preparedQuery = queryBuilder.prepare();
            return query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns null rather than an empty list on SQLException, so callers must check for it.
        return null;
    }

    /**
     * 查询机构最近的10条信息
     *
     * @return
     */
    public List<ChatMessage> queryLastMessage(String classId) {
        try {
            // Same ordering and limit as queryMessage but without the wordId range, giving the
            // class's ten highest wordIds; rows still at wordId 0 sort last.
            QueryBuilder<ChatMessage, Integer> queryBuilder = getDao().queryBuilder();
            Where<ChatMessage, Integer> where = queryBuilder.where();
            where.eq("classId", classId);
            Logger.d("Db", "classId = " + classId);
            queryBuilder.orderBy("wordId", false);
            queryBuilder.offset((long) 0);
            queryBuilder.limit((long) 10);
            PreparedQuery<ChatMessage> preparedQuery = queryBuilder.prepare();
            return query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取未发送成功的信息
     *
     * @param classId
     * @return
     */
    public List<ChatMessage> querySendingMessage(String classId) {
        // Both conditions must match: the class and wordId 0. Unlike updateAllSendingStateToFail,
        // this does not filter on isOwner.
        Map<String, Object> conditions = new HashMap<>();
        conditions.put("classId", classId);
        conditions.put("wordId", 0);
        try {
            return query(conditions);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新语音消息已读未读状态
     *
     * @param id
     * @param isRead
     * @return
     */
    public int updateAudioReadState(int id, String isRead) {
        // isRead is a string column, so callers pass the flag's string form.
        Map<String, Object> values = new HashMap<>();
        values.put("isRead", isRead);
        Map<String, Object> where = new HashMap<>();
        where.put("_id", id);
        try {
            return update(values, where);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 更新正在发送的消息状态为失败
     *
     * @return
     */
    public int updateAllSendingStateToFail() {
        // Not limited to one class: matching rows of every class are marked failed in one update.
        Map<String, Object> values = new HashMap<>();
        // Only own messages (isOwner "1", a string) that still lack a wordId are changed.
        values.put("sendState", SendingState.STATE_FAIL);
        Map<String, Object> where = new HashMap<>();
        where.put("isOwner", "1");
        where.put("wordId", 0);
        try {
            return update(values, where);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
