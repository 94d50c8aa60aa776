/*
 * Holds one message with its content, type, receiver and sender ids, creation time, title, link,
 * pin and read state, media paths and the local cut display flag. It can be Java-serialized or
 * passed as a Parcelable. The Parcel path copies all nineteen fields, cut included, in declaration
 * order.
 */
package com.pritatra.wueryun.data.entity.information;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WechatMsg implements Parcelable, Serializable {

	/**
	 * toUserId is a String while id and the sender ids are ints. Each Parcel call below uses the
	 * method that matches its own field's type.
	 */
	private int id;
	private String content;
	private String msgType;// 消息类型
	private String toUserId;// 接收方用户Id（学生）
	private int fromId;// 发送方用户Id
	private int fromSchoolId;// 发送方学校Id
	private int fromClassId;// 发送方班级Id
	private int fromUserId;//发送方用户id（老师的）
	/**
	 * The times and the flags isTop, readType and ispoto are kept as plain strings. Nothing here
	 * parses or validates them.
	 */
	private String createTime;// 发送时间
	private String title;// 微信消息标题
	private String link;// 内容的跳转路径
	private String isTop;// 是否置顶
	private String topTime;// 置顶时间
	private String readerTime;// 阅读时间
	private String readType;// 阅读类型
	private String msgUrl;// 图片/视频路径
	private String potoUrl;// 宣传图片路径
	private String ispoto;//是否定义宣传图片
	/**
	 * Defaults to false and changes only through setCut. It is still written to the Parcel and is
	 * not transient, so it survives both Parcel transfer and Java serialization.
	 */
	private boolean cut;//自定义：表示本条消息前面的时间显示是否切断

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public int getFromId() {
		return fromId;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getFromSchoolId() {
		return fromSchoolId;
	}

	public void setFromSchoolId(int fromSchoolId) {
		this.fromSchoolId = fromSchoolId;
	}

	public int getFromClassId() {
		return fromClassId;
	}

	public void setFromClassId(int fromClassId) {
		this.fromClassId = fromClassId;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getTopTime() {
		return topTime;
	}

	public void setTopTime(String topTime) {
		this.topTime = topTime;
	}

	public String getReaderTime() {
		return readerTime;
	}

	public void setReaderTime(String readerTime) {
		this.readerTime = readerTime;
	}

	public String getReadType() {
		return readType;
	}

	public void setReadType(String readType) {
		this.readType = readType;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public String getPotoUrl() {
		return potoUrl;
	}

	public void setPotoUrl(String potoUrl) {
		this.potoUrl = potoUrl;
	}

	public String getIspoto() {
		return ispoto;
	}

	public void setIspoto(String ispoto) {
		this.ispoto = ispoto;
	}

	public boolean isCut() {
		return cut;
	}

	public void setCut(boolean cut) {
		this.cut = cut;
	}

	/**
	 * Returns 0 because none of the fields holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the nineteen fields in declaration order: ints through writeInt, strings through
	 * writeString, and cut as one byte, 1 or 0. A new field needs its matching read at the same
	 * position in the Parcel constructor, or every later value shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.content);
		dest.writeString(this.msgType);
		dest.writeString(this.toUserId);
		dest.writeInt(this.fromId);
		dest.writeInt(this.fromSchoolId);
		dest.writeInt(this.fromClassId);
		dest.writeInt(this.fromUserId);
		dest.writeString(this.createTime);
		dest.writeString(this.title);
		dest.writeString(this.link);
		dest.writeString(this.isTop);
		dest.writeString(this.topTime);
		dest.writeString(this.readerTime);
		dest.writeString(this.readType);
		dest.writeString(this.msgUrl);
		dest.writeString(this.potoUrl);
		dest.writeString(this.ispoto);
		dest.writeByte(this.cut ? (byte) 1 : (byte) 0);
	}

	public WechatMsg() {
	}

	/**
	 * Reads the fields back in the same order as writeToParcel. cut becomes true for any non-zero
	 * byte.
	 */
	protected WechatMsg(Parcel in) {
		this.id = in.readInt();
		this.content = in.readString();
		this.msgType = in.readString();
		this.toUserId = in.readString();
		this.fromId = in.readInt();
		this.fromSchoolId = in.readInt();
		this.fromClassId = in.readInt();
		this.fromUserId = in.readInt();
		this.createTime = in.readString();
		this.title = in.readString();
		this.link = in.readString();
		this.isTop = in.readString();
		this.topTime = in.readString();
		this.readerTime = in.readString();
		this.readType = in.readString();
		this.msgUrl = in.readString();
		this.potoUrl = in.readString();
		this.ispoto = in.readString();
		this.cut = in.readByte() != 0;
	}

	/**
	 * The framework calls this Creator to rebuild messages from a Parcel and to size arrays when
	 * WechatMsg items are unparcelled.
	 */
	public static final Creator<WechatMsg> CREATOR = new Creator<WechatMsg>() {
		@Override
		public WechatMsg createFromParcel(Parcel source) {
			return new WechatMsg(source);
		}
		@Override
		public WechatMsg[] newArray(int size) {
			return new WechatMsg[size];
		}
	};

}
