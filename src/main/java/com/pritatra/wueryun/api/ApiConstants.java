/*
 * Holds the host addresses, URL paths and request codes that the network layer builds its requests
 * from. Three server addresses are built from DOMAIN, while the other hosts are written out as
 * their own literals. The request codes are numeric strings that AccountApi passes to
 * HttpRequestInfo before posting the JSON to SERVER. They are mostly grouped by feature area on
 * the leading digit.
 */
package com.pritatra.wueryun.api;

/**
 * Only static final constants, so values that are compile-time constants are copied into the
 * classes that use them when those classes are compiled.
 */
public class ApiConstants {
    /**
     * Changing DOMAIN moves VERICODE_SERVER, SERVER and UPLOAD_SERVER together, because each is
     * DOMAIN plus a path.
     */
    public static final String DOMAIN = "https://app.schoolcloud.example";
    public static final String VERICODE_SERVER = DOMAIN + "/apps/yzmServ";
    /**
     * SERVER is DOMAIN followed by "/apps/appserv", and it is the only address AccountApi posts
     * to.
     */
    public static final String SERVER = DOMAIN + "/apps/appserv";
    public static final String UPLOAD_SERVER = DOMAIN + "/apps/uploadserv";

    /**
     * These hosts are separate literals, not built from DOMAIN, so a change to DOMAIN leaves each
     * of them as it is.
     */
    public static final String URL_PHOTO = "http://app.schoolcloud.example";
    public static final String DOCUMENT = "http://grow.schoolcloud.example";
    public static final String URL_TIMES_UPLOAD = "http://time.schoolcloud.example/timeblog2/servlet/anyone/appUploadImg";
    public static final String URL_TIMES = "http://time.schoolcloud.example/timeblog2/appIndex.jsp";
    /**
     * Starts with "/" and has no host, so a host must be put in front of it to make a full URL;
     * URL_SERVICE_NOTICE is the same.
     */
    public static final String URL_ARTICLE_DETAIL = "/mini/appManage/content.html";
    public static final String URL_SERVICE_NOTICE = "/mini/protectOne.html";
    /**
     * URL_CLOUD_WORK is a path that only becomes a full URL once it is appended to this host.
     */
    public static final String URL_CLOUD_WORK_DOMAIN = "http://wx.schoolcloud.example";
    public static final String URL_CLOUD_WORK = "/wechatweb/cloudyIndex.jsp";

    /**
     * Another path without a host, like URL_ARTICLE_DETAIL.
     */
    public static final String URL_UPLOAD_IMAGE = "/api/attach/uploadAttach";

    /**客服电话*/
    public static final String TEL_PHONE = "tel:4000000000";

    /**
     * Codes are Strings, not ints, so any comparison must use equals; "101" and "0101" are
     * different codes.
     */
    public static final String CODE_UPDATE_VERSION = "101";
    /**
     * Codes 102 to 105 are all used by AccountApi without a token. They are not declared in
     * numeric order: "105" comes before "103".
     */
    public static final String CODE_QUERY_ACCOUNT_BY_MOBILE = "102";
    public static final String CODE_SEND_VALID_CODE = "105";
    public static final String CODE_INPUT_VALID_CODE = "103";
    public static final String CODE_RESET_PWD = "104";
    /**
     * AccountApi uses every code in this block except CODE_BIND_DEVICE ("204").
     */
    public static final String CODE_LOGIN = "201";
    public static final String CODE_CHECK_TOKEN = "202";
    public static final String CODE_USER_EXIT = "203";
    public static final String CODE_BIND_DEVICE = "204";
    public static final String CODE_QUICK_LOGIN = "205";
    public static final String CODE_QUICK_LOGIN_BY_USERID = "206";
    public static final String CODE_ACCOUNT_REGISTER = "207";

    // Home
    public static final String CODE_HOME_PAGE = "301";
    /**
     * The home codes run from 301 to 308 with gaps; 302 is CODE_GET_UPDATE, declared just below.
     */
    public static final String CODE_HOME_SCHOOL = "303";
    public static final String CODE_HOME_CLASS = "304";
    public static final String CODE_HOME_INFO = "305";
    public static final String CODE_HOME_INFO_UNLOGIN = "306";
    public static final String CODE_HOME_CLOUD = "308";
    /**
     * "111" sits with the home codes even though its leading digit is 1, not 3.
     */
    public static final String CODE_ABOUT_ICON = "111";

    /**
     * A separate value from CODE_UPDATE_VERSION ("101"), so the two names can't be swapped for
     * each other.
     */
    public static final String CODE_GET_UPDATE = "302";

    // Mine - 我的首页
    public static final String CODE_MINE_PERSON_INFO = "701"; //个人信息
    /**
     * The 70x codes are the only profile codes AccountApi uses: 701 and 702 need just a token, 703
     * takes userId and mobile, and 704 handles five kinds of update.
     */
    public static final String CODE_MINE_SECURITY_INFO = "702";
    public static final String CODE_MINE_CAPTCHAS = "703";
    public static final String CODE_MINE_UPDATE_INFO = "704";

    // 班级圈 - 班级通知 - 首页
    public static final String CODE_CLASS_NEWS_LIST = "340"; //班级通知列表

    // 班级圈 - 班级相册 - 首页
    public static final String CODE_CLASS_ALBUM_LIST = "330"; //相册列表
    // 班级圈 - 班级通知 - 》 删除班级通知
    public static final String CODE_CLASS_NEWS_DELETE = "342";
    // 班级圈 - 班级通知 - 》 班级通知详情
    public static final String CODE_CLASS_NEWS_DETAIL = "343";
    // 班级圈 - 班级相册 - 》 新建相册
    public static final String CODE_CREATE_ALBUM = "331"; //新建相册
    // 班级圈 - 班级相册 - 》 相册详情
    public static final String CODE_ALBUM_PHOTO_LIST = "332"; //相片列表
    /**
     * The album codes run 330 to 334, with 339 for uploading a photo further down.
     */
    public static final String CODE_ALBUM_SAVE_PHOTO = "333";
    public static final String CODE_ALBUM_DELETE_PHOTO = "334";
    // 班级圈 - 班级相册 - 》 相册详情 - 》查看相片集
    //评论
    public static final String CODE_CLASS_COMMENT_PICSET = "335"; //评论图片集
    // 班级圈 - 班级相册 - 》 相册详情 - 》查看相片集
    //赞
    public static final String CODE_IMAGE_PRAISE_SET = "325"; //赞
    /**
     * Cancelling ("326") is one more than setting ("325").
     */
    public static final String CODE_IMAGE_PRAISE_CANCEL = "326"; //取消赞

    // 班级圈 - 班级相册 - 》 相册详情 - 》发布照片
    // 上传照片
    public static final String CODE_ALBUM_UPLOAD_PHOTO = "339"; //上传相片

    // 班级圈 - 班级通知 - 》 发布通知
    public static final String CODE_CLASS_NEWS_UPLOAD = "349"; //发布通知编辑之前编辑通知上传缓存
    /**
     * The class-notice codes sit in the 340s: 340 lists, 341 publishes, 342 deletes, 343 gives
     * details, 344 edits.
     */
    public static final String CODE_CLASS_NEWS_PUBLISH = "341"; //班级通知发布
    public static final String CODE_CLASS_NEWS_EDIT = "344"; //编辑班级通知

    // 班级空间 - 分享的图片
    public static final String CODE_PICTURE_COLUMN = "310"; //图片专栏列表
    /**
     * The picture-column codes are 310, 311, 312 and 319, with the upload code set apart at 319
     * like 329 and 339.
     */
    public static final String CODE_PUBLISH_PICTURE_COLUMN = "311"; //发送一条图片新闻
    public static final String CODE_UPLOAD_PICTURE_COLUMN = "319"; //上传相片
    public static final String CODE_PICTURE_DELETE = "312"; //删除一条图片新闻

    // 考务管理 - 考试列表
    public static final String CODE_EXAM_LIST = "801";
    /**
     * Exam codes run 801 to 803; the task codes further down start at 851 in the same 8xx range.
     */
    public static final String CODE_GRADE_INFO = "802";
    public static final String CODE_GRADE_YEAR_LIST = "803";

    //广告
    public static final String CODE_AD = "706";

    // 微课
    // 微课点击量接口
    public static final String CODE_REPORT_COUNT = "355"; //微课点击量接口

    // 聊天
    public static final String CODE_CHAT_LIST = "360";
    /**
     * Chat codes are 360 to 362 plus 368 and 369 for uploads, leaving 363 to 367 unused in this
     * class.
     */
    public static final String CODE_CHAT_DELETE = "361";
    public static final String CODE_CHAT_TEXT = "362";
    public static final String CODE_CHAT_UPLOAD_AUDIO = "368";
    public static final String CODE_CHAT_UPLOAD_IMAGE = "369";

    // 班级圈 - 文章内容
    public static final String CODE_ARTICLE_COLUMN = "320"; //文章分类
    // 分享图片
    public static final String CODE_UPLOAD_ARTICLE_IMAGE = "329"; //文章图片上传
    /**
     * Article codes run 320 to 324 with the image upload at 329, while 325 and 326 in that range
     * belong to praise.
     */
    public static final String CODE_PUBLISH_ARTICLE = "321"; //文章发布
    public static final String CODE_DELETE_ARTICLE = "322";//删除文章
    public static final String CODE_ARTICLE_DETAIL = "323"; //文章详情
    // 保存文章
    public static final String CODE_SAVE_ARTICLE = "324";

    // 班级圈 - 班级相册 - 》 相册详情 - 》查看相片集
    //评论
    public static final String CODE_IMAGE_COMMENT_ADD = "327"; //添加图片评论
    /**
     * Image comments use 327 and 328, next to the praise codes 325 and 326.
     */
    public static final String CODE_IMAGE_COMMENT_DELETE = "328"; //删除图片评论

    // 班级圈 - 班级主题
    public static final String CODE_TOPIC_UPLOAD = "349";//主题发布前上传缓存
    /**
     * Topic codes run 350 to 354 but are declared out of order: 354 comes before 353 and 352.
     */
    public static final String CODE_TOPIC_LIST = "350";//主题列表
    public static final String CODE_TOPIC_PUBLISH = "351"; //发布主题
    public static final String CODE_TOPIC_EDIT = "354"; //编辑主题
    public static final String CODE_TOPIC_DETAIL = "353";//主题详情
    public static final String CODE_TOPIC_DELETE = "352";//删除主题

    // 消息
    public static final String CODE_MESSAGE_DYNAMIC = "601"; //动态
    /**
     * Message codes are 601 to 606; 603 is not declared here.
     */
    public static final String CODE_MESSAGE_PERSON_NEWS = "602"; //个人信息
    public static final String CODE_MESSAGE_DELETE = "605"; //删除未读信息
    public static final String CODE_PERSON_NEWS_DELETE = "606"; //删除个人信息

    // 消息 站内信
    public static final String CODE_MESSAGE_ACCEPT = "604"; //通知已读

    // 更新头像
    public static final String CODE_MINE_UPDATE_IMAGE = "705";
    // 短信
    public static final String CODE_GET_SMS_RECEIVERS = "502";
    /**
     * "501" is declared after "502", so the order of lines does not follow the numbers.
     */
    public static final String CODE_SEND_SMS_AUTHORITY = "501";
    public static final String CODE_SEND_SMS = "503";
    public static final String CODE_SEND_SMS_TYPE = "504";

    /**
     * The record codes span 901 to 966 with large gaps, such as 909 to 920 and 934 to 940, which
     * are not declared in this class.
     */
    public static final String CODE_RECORD_HOME_PAGE_TEA = "901";
    public static final String CODE_RECORD_HOME_PAGE_STU = "902";
    public static final String CODE_RECORD_TEMPLET_LIST = "903";
    public static final String CODE_RECORD_STU_COUNT = "904";
    public static final String CODE_RECORD_BATCH_CREATE = "905";
    public static final String CODE_RECORD_SINGLE_CREATE = "906";
    public static final String CODE_RECORD_TOTAL_LIST = "907";
    public static final String CODE_RECORD_CATALOGUE = "908";
    public static final String CODE_RECORD_COVER_INFO = "921";
    public static final String CODE_RECORD_COVER_SAVE = "922";
    public static final String CODE_RECORD_INFO = "923";
    public static final String CODE_RECORD_SAVE = "924";
    public static final String CODE_RECORD_MEDAL_INFO = "925";
    public static final String CODE_RECORD_MEDAL_AWARD = "926";
    public static final String CODE_RECORD_PROGRESS_INFO = "927";
    public static final String CODE_RECORD_PROGRESS_SAVE = "928";
    public static final String CODE_RECORD_MONITOR_INFO = "929";
    public static final String CODE_RECORD_MONITOR_SAVE = "930";
    public static final String CODE_RECORD_PAGE_INFO = "931";
    public static final String CODE_RECORD_MODEL_INFO = "932";
    public static final String CODE_RECORD_MODEL_SAVE = "933";
    public static final String CODE_RECORD_SINGLE_IMAGE_LIST = "941";
    public static final String CODE_RECORD_SINGLE_IMAG_SAVE = "942";
    public static final String CODE_RECORD_IMAGE_TEXT_LIST = "943";
    public static final String CODE_RECORD_IMAGE_TEXT_SAVE = "944";
    public static final String CODE_RECORD_MONITOR_DELETE = "945";
    public static final String CODE_RECORD_TOTAL_MEDAL_INFO = "946";
    public static final String CODE_RECORD_BATCH_MEDAL_AWARD = "948";
    public static final String CODE_RECORD_CLASS_ALBUM_LIST = "950";
    public static final String CODE_RECORD_CLASS_IMAGE_LIST = "951";
    public static final String CODE_RECORD_BATCH_STU_LIST = "952";
    public static final String CODE_RECORD_BATCH_IMAGE_LIST = "953";
    public static final String CODE_RECORD_HOLIDAY_LIST = "956";
    public static final String CODE_RECORD_HOLIDAY_SAVE = "957";
    public static final String CODE_RECORD_STORY_LIST = "958";
    public static final String CODE_RECORD_STORY_SAVE = "959";
    public static final String CODE_RECORD_UPLOAD_IMAGE = "960";
    /**
     * "965" is declared before "964", "962" and "963"; look a code up by name, not by where it
     * sits.
     */
    public static final String CODE_RECORD_ADD_IMAG_WORD_SAVE = "965";
    public static final String CODE_RECORD_BATCH_STU_COUNT = "964";
    public static final String CODE_RECORD_BATCH_PROGRESS = "962";
    public static final String CODE_RECORD_UPDATE_BOOK_NAME = "963";
    public static final String CODE_RECORD_BATCH_SPECIAL = "966";

    //学校信息
    public static final String CODE_SCHOOL_DETAIL = "967";
    /**
     * The school codes 967 and 968 continue the 9xx range directly after the record codes.
     */
    public static final String CODE_SCHOOL_DETAIL_UPDATE = "968";

    // 微德育
    public static final String CODE_TASK_LIST = "851";
    /**
     * Task codes run 851 to 861, but 855 (add comment) is declared after 856 (comment list).
     */
    public static final String CODE_TASK_DETAIL = "852";
    public static final String CODE_ADD_SCAN_RECORD = "853";
    public static final String CODE_SCAN_RECORD_LIST = "854";
    public static final String CODE_COMMENT_LIST = "856";
    public static final String CODE_ADD_COMMENT = "855";
    public static final String CODE_ADD_TASK = "857";
    public static final String CODE_UPDATE_TASK = "858";
    public static final String CODE_UPLOAD_TASK_IMAGE = "859";
    public static final String CODE_DELETE_TASK = "860";
    public static final String CODE_DELETE_COMMENT = "861";

    // 缴费
    public static final String CODE_PAY_ENTRY_INFO = "1001"; //缴费入口信息
    /**
     * Payment codes grow to four digits here, so code strings can't be assumed to be three
     * characters long.
     */
    public static final String CODE_PAY_BASE_INFO = "1002"; //缴费账户基本信息
    public static final String CODE_PAY_ORDER_INFO = "1003"; //获取缴费账列表
    public static final String CODE_PAY_ORDER_HISTORY = "1004"; //获取历史缴费记录
    public static final String CODE_PAY_ORDER_DELETE = "1005"; //删除订单
    public static final String CODE_PAY_ORDER_ADD = "1006";//生成一个订单
    public static final String CODE_PAY_DELIVER_LIST = "1007";//获取快递配置信息
    /**
     * "1101" opens a separate 11xx group, which the two payment-order codes below continue as
     * "1102" and "1103".
     */
    public static final String CODE_PAYMENT_LIST = "1101";

    /**
     * "1008" and "1009" go on with the 100x payment codes after CODE_PAY_DELIVER_LIST ("1007").
     */
    public static final String CODE_PAY_CARD_MSG = "1008";
    public static final String CODE_PAY_DELIVER_MAP = "1009";

    // 微信支付
    public static final String CODE_PAY_ORDER_WECHAT = "1102";
    // 支付宝支付
    public static final String CODE_PAY_ORDER_ALI = "1103";
}
