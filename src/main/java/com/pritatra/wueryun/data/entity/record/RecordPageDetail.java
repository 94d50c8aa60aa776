/*
 * Holds one record page's book, class, school, layout and title values, filled from a JSON object
 * whose keys match the field names, or restored from a Parcel. Keys are read only when present, so
 * an absent key leaves an int at 0, a string null and modify false. The page content stays as raw
 * JSON text in contentMap. getContentJSONObject parses that text when called and, for one layout
 * code, fills blank image and text slots with defaults. canBatch checks the layout code and title
 * name against fixed sets, and the Parcel writer and Parcel constructor share one field order.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordPageDetail implements Parcelable {
	private int bookId;//书ID
	private String bookName;//书名
	private int pageId;//书页ID
	private String userName;//用户名
	private String className;//班级名
	private int classId;//班级ID
	private String schoolName;//学校名
	private int isLock;
	private int acterType;

	private String name;//页面名称
	private String pageSubjectImgPath;//封面图片路径
	private int titleId;//标题ID
	private String titleName;//标题名字
	private String pageEnsembleName;
	private String pageEnsembleCssName;
	private String pageEnsembleCode;//页面布局Code
	private String pageSubjectCss;
	private String pageSubjectName;//封面名字
	/**
	 * Set from the JSON boolean "modify"; stays false when the key is absent.
	 */
	private boolean modify;
	/**
	 * Kept as text and parsed again on each call to getContentJSONObject, so changing it through
	 * setContentMap affects the next call.
	 */
	private String contentMap;//详情

	/**
	 * Parses the string first, so malformed text throws JSONException before any field is
	 * assigned.
	 */
	public RecordPageDetail(String content) throws JSONException {
		this(new JSONObject(content));
	}

	/**
	 * Each key is optional, but a present value that can't be converted, such as "bookId":"abc",
	 * makes getInt throw JSONException and the object is never built. Fields whose keys are
	 * missing keep their Java defaults.
	 */
	public RecordPageDetail(JSONObject json) throws JSONException {
		if (json.has("bookId")) {
			bookId = json.getInt("bookId");
		}
		if (json.has("bookName")) {
			bookName = json.getString("bookName");
		}
		if (json.has("pageId")) {
			pageId = json.getInt("pageId");
		}
		if (json.has("userName")) {
			userName = json.getString("userName");
		}
		if (json.has("className")) {
			className = json.getString("className");
		}
		if (json.has("classId")) {
			classId = json.getInt("classId");
		}
		if (json.has("schoolName")) {
			schoolName = json.getString("schoolName");
		}
		if (json.has("isLock")) {
			isLock = json.getInt("isLock");
		}
		if (json.has("acterType")) {
			acterType = json.getInt("acterType");
		}
		if (json.has("name")) {
			name = json.getString("name");
		}
		if (json.has("pageSubjectImgPath")) {
			pageSubjectImgPath = json.getString("pageSubjectImgPath");
		}
		if (json.has("titleId")) {
			titleId = json.getInt("titleId");
		}
		if (json.has("titleName")) {
			titleName = json.getString("titleName");
		}
		if (json.has("pageEnsembleName")) {
			pageEnsembleName = json.getString("pageEnsembleName");
		}
		if (json.has("pageEnsembleCssName")) {
			pageEnsembleCssName = json.getString("pageEnsembleCssName");
		}
		if (json.has("pageEnsembleCode")) {
			pageEnsembleCode = json.getString("pageEnsembleCode");
		}
		if (json.has("pageSubjectCss")) {
			pageSubjectCss = json.getString("pageSubjectCss");
		}
		if (json.has("pageSubjectName")) {
			pageSubjectName = json.getString("pageSubjectName");
		}
		if(json.has("modify")){
			modify = json.getBoolean("modify");
		}
		if(json.has("contentMap")) {
			contentMap = json.getString("contentMap");
		}
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getIsLock() {
		return isLock;
	}

	public void setIsLock(int isLock) {
		this.isLock = isLock;
	}

	public int getActerType() {
		return acterType;
	}

	public void setActerType(int acterType) {
		this.acterType = acterType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPageSubjectImgPath() {
		return pageSubjectImgPath;
	}

	public void setPageSubjectImgPath(String pageSubjectImgPath) {
		this.pageSubjectImgPath = pageSubjectImgPath;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getPageEnsembleName() {
		return pageEnsembleName;
	}

	public void setPageEnsembleName(String pageEnsembleName) {
		this.pageEnsembleName = pageEnsembleName;
	}

	public String getPageEnsembleCssName() {
		return pageEnsembleCssName;
	}

	public void setPageEnsembleCssName(String pageEnsembleCssName) {
		this.pageEnsembleCssName = pageEnsembleCssName;
	}

	public String getPageEnsembleCode() {
		return pageEnsembleCode;
	}

	public void setPageEnsembleCode(String pageEnsembleCode) {
		this.pageEnsembleCode = pageEnsembleCode;
	}

	public String getPageSubjectCss() {
		return pageSubjectCss;
	}

	public void setPageSubjectCss(String pageSubjectCss) {
		this.pageSubjectCss = pageSubjectCss;
	}

	public String getPageSubjectName() {
		return pageSubjectName;
	}

	public void setPageSubjectName(String pageSubjectName) {
		this.pageSubjectName = pageSubjectName;
	}

	public boolean isModify() {
		return modify;
	}

	public void setModify(boolean modify) {
		this.modify = modify;
	}

	public String getContentMap() {
		return contentMap;
	}

	public void setContentMap(String contentMap) {
		this.contentMap = contentMap;
	}

	/**
	 * Builds a fresh JSONObject on every call, so edits to the result never write back to
	 * contentMap. A null or unparsable contentMap gives an empty object, and the parse error is
	 * only printed.
	 */
	public JSONObject getContentJSONObject() {
		JSONObject json = new JSONObject();
		try {
			if (contentMap != null) {
				json = new JSONObject(contentMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Defaults apply only to the "zgl_youeryuan" layout. Both image paths are filled only when
		// imgPath1 and imgPath2 are both empty, so a page with one image keeps its other slot
		// blank. The text default is checked separately, and an existing non-empty text is never
		// replaced.
		if ("zgl_youeryuan".equals(pageEnsembleCode)) {
			try {
				if (StringUtils.isEmpty(JSonUtil.getString(json, "imgPath1")) &&
						StringUtils.isEmpty(JSonUtil.getString(json, "imgPath2"))) {
					json.put("imgPath1", "/assets/images/page/qiuliangzhao_youeryuan_01.jpg");
					json.put("imgPath2", "/assets/images/page/qiuliangzhao_youeryuan_02.jpg");
				}

				if (StringUtils.isEmpty(JSonUtil.getString(json, "text"))) {
					json.put("text", "示例区示例镇示例园，昵称“示例之家”。网址：www.school.example\n" +
							"　　●创办日期： 1957年9月\n" +
							"　　●地址：示例镇示例路1号（本部）、示例镇示例南路2号（示例早教苑）\n" +
							"　　●成员：现有班级20个，幼儿573人，教职工84人。每个班级2个教学老师、1个生活老师。\n" +
							"　　●成绩： 浙江省一级幼儿园、浙江省示范幼儿园、浙师大杭幼师实验幼儿园、杭州市托幼一体化幼儿园、杭州市优秀家长学校、示例区五星级幼儿园、示例区科研示范学校、示例区特色创建示范园、示例区文明单位、示例区特殊教育先进集体、示例区绿色学校等荣誉称号。\n" +
							"　　●办园理念：把最宝贵的东西给予儿童\n" +
							"　　●办园目标：把幼儿园建设成为“文化生根、智慧生源、研究生力的历史名园”；挖掘教师特质，发挥差异培养优势，打造一批创新型教师，树立一批实干型教师，培育一批智慧型教师，培养一批科研型教师。培育“有健康文明的习惯，会生活；有积极主动的态度，会学习；有自由创作的能力，会表达；有敢于挑战的精神，会游戏”的儿童。\n" +
							"　　●特色品牌：围绕“在孩子的记忆里留下民间美术的故事”的价值观，打造市内乃至全国知名的民间美术特色幼儿园。");
				}
			} catch (JSONException e) {
				// put can throw JSONException; it is printed and the object is returned with
				// whatever was added before the failure.
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Leaves every field at its Java default; values then come only from the setters.
	 */
	public RecordPageDetail() {
	}

	@Override
	public String toString() {
		// Prints contentMap as raw text, so the output grows with the page content.
		return "RecordPageDetail{" +
				"bookId=" + bookId +
				", bookName='" + bookName + '\'' +
				", pageId=" + pageId +
				", userName='" + userName + '\'' +
				", className='" + className + '\'' +
				", classId=" + classId +
				", schoolName='" + schoolName + '\'' +
				", isLock=" + isLock +
				", acterType=" + acterType +
				", name='" + name + '\'' +
				", pageSubjectImgPath='" + pageSubjectImgPath + '\'' +
				", titleId=" + titleId +
				", titleName='" + titleName + '\'' +
				", pageEnsembleName='" + pageEnsembleName + '\'' +
				", pageEnsembleCssName='" + pageEnsembleCssName + '\'' +
				", pageEnsembleCode='" + pageEnsembleCode + '\'' +
				", pageSubjectCss='" + pageSubjectCss + '\'' +
				", pageSubjectName='" + pageSubjectName + '\'' +
				", modify=" + modify +
				", contentMap='" + contentMap + '\'' +
				'}';
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the Parcel format. The Parcel constructor reads fields back in the same
	 * sequence, so adding, removing or moving a field means changing both in step. modify is
	 * written as a single byte, 1 for true and 0 for false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.bookId);
		dest.writeString(this.bookName);
		dest.writeInt(this.pageId);
		dest.writeString(this.userName);
		dest.writeString(this.className);
		dest.writeInt(this.classId);
		dest.writeString(this.schoolName);
		dest.writeInt(this.isLock);
		dest.writeInt(this.acterType);
		dest.writeString(this.name);
		dest.writeString(this.pageSubjectImgPath);
		dest.writeInt(this.titleId);
		dest.writeString(this.titleName);
		dest.writeString(this.pageEnsembleName);
		dest.writeString(this.pageEnsembleCssName);
		dest.writeString(this.pageEnsembleCode);
		dest.writeString(this.pageSubjectCss);
		dest.writeString(this.pageSubjectName);
		dest.writeByte(this.modify ? (byte) 1 : (byte) 0);
		dest.writeString(this.contentMap);
	}

	/**
	 * Must mirror writeToParcel exactly, since a Parcel has no field names. Any byte other than 0
	 * becomes modify = true.
	 */
	protected RecordPageDetail(Parcel in) {
		this.bookId = in.readInt();
		this.bookName = in.readString();
		this.pageId = in.readInt();
		this.userName = in.readString();
		this.className = in.readString();
		this.classId = in.readInt();
		this.schoolName = in.readString();
		this.isLock = in.readInt();
		this.acterType = in.readInt();
		this.name = in.readString();
		this.pageSubjectImgPath = in.readString();
		this.titleId = in.readInt();
		this.titleName = in.readString();
		this.pageEnsembleName = in.readString();
		this.pageEnsembleCssName = in.readString();
		this.pageEnsembleCode = in.readString();
		this.pageSubjectCss = in.readString();
		this.pageSubjectName = in.readString();
		this.modify = in.readByte() != 0;
		this.contentMap = in.readString();
	}

	/**
	 * Parcelable needs this public static CREATOR; it rebuilds instances through the protected
	 * Parcel constructor and makes typed arrays.
	 */
	public static final Creator<RecordPageDetail> CREATOR = new Creator<RecordPageDetail>() {
		public RecordPageDetail createFromParcel(Parcel source) {
			return new RecordPageDetail(source);
		}

		public RecordPageDetail[] newArray(int size) {
			return new RecordPageDetail[size];
		}
	};

	/**
	 * Rebuilds both lookup maps on every call. It returns true only when pageEnsembleCode is
	 * outside the layout set and titleName is outside the title set. For example, code "danganone"
	 * returns false whatever the title, and title "健康档案" returns false whatever the code. A null
	 * code with a null title returns true, because HashMap answers a null lookup with false when
	 * no null key is stored.
	 */
	public boolean canBatch() {
		Map<String, Boolean> ensembles = new HashMap<>();
		Map<String, Boolean> titleNames = new HashMap<>();
		ensembles.put("chengzhangjilu", true);
		ensembles.put("danganone", true);
		titleNames.put("我的家人", true);
		titleNames.put("个人毕业照", true);
		titleNames.put("我的学习故事", true);
		titleNames.put("童言稚语", true);
		titleNames.put("健康档案", true);
		titleNames.put("爸爸妈妈对我说", true);
		titleNames.put("我的成长故事", true);
		titleNames.put("我的健康档案", true);
		return !ensembles.containsKey(pageEnsembleCode) && !titleNames.containsKey(titleName);
	}
}
