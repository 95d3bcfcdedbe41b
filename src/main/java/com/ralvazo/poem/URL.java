/*
 * Builds every server endpoint once, when the class loads, by appending a fixed path to the base
 * address Host. Host comes from the "poem.server" system property, or from a built-in default when
 * that property is unset. Because each constant concatenates onto Host, the property must be set
 * before this class is first used. getResourcesByModuleAndTheme is a format string rather than a
 * finished address: String.format with 3, 7, 12 and 5 appends
 * "resource/byModuleAndTheme?moduleId=3&themeId=7&userId=12&fileId=5" to Host. The rest are plain
 * addresses posted to as they are.
 */
package com.ralvazo.poem;

/**
 * The server's addresses. The base address is a setting: the system property "poem.server"
 * (the README, the tests and the start command point it at the stand-in server on this machine).
 */
public class URL {

    /**
     * Read only once, during static initialisation, so changing the property later has no effect.
     * Paths are appended with no separator, so the value must end with "/". Without it the result
     * runs together, for example "...8080user/login".
     */
    public static final String Host = System.getProperty("poem.server", "http://localhost:18080/");

    /** Pictures and media are served under this prefix; their url fields are relative to it. */
    public static final String ImageHost = Host + "upload/";
    /**
     * Shares the "upload/" prefix with ImageHost, so the upload endpoint is ImageHost followed by
     * "file".
     */
    public static final String UploadFile = Host + "upload/file";

    /**
     * Version, feedback, fan and message endpoints follow; each is Host plus a fixed path, with
     * any parameters sent in the request.
     */
    public static final String getUpdateInfo = Host + "version/update";
    public static final String SubmitFeedback = Host + "feedback/submit";
    public static final String GetMyFans = Host + "fans/myFans";
    public static final String getMyFocus = Host + "fans/myFocus";
    public static final String MessageList = Host + "message/list";
    public static final String ContactsMessage = Host + "message/contacts";
    public static final String SendMessage = Host + "message/send";

    /**
     * Content creation, praise, statistics, gift, score and strategy endpoints, built the same
     * way.
     */
    public static final String AddPoetry = Host + "poetry/add";
    public static final String GetPoem = Host + "poetry/get";
    public static final String YcsgList = Host + "poetry/list";
    public static final String AddPoetryRead = Host + "poetryRead/add";
    public static final String AddSgyy = Host + "yiyan/add";
    /** A format: module, item (theme) id, user id and file id, in that order (KeDuBean). */
    public static final String getResourcesByModuleAndTheme = Host + "resource/byModuleAndTheme?moduleId=%s&themeId=%s&userId=%s&fileId=%s";
    public static final String Praise = Host + "praise/add";
    public static final String staticModuleCountBatch = Host + "static/countBatch";
    public static final String GetGiftInfo = Host + "gift/info";
    public static final String SendGift = Host + "gift/send";
    public static final String getMyScore = Host + "score/my";
    public static final String getIntegralStrategy = Host + "integral/strategy";
    public static final String CreateLeiTei = Host + "activity/create";
    public static final String JoinTtlt = Host + "activity/join";
    public static final String addActivityFeedback = Host + "activity/feedback";
    public static final String getStrategy = Host + "strategy/get";
    public static final String addStrategy = Host + "strategy/add";

    // users, accounts, address, album, banners, follows, cash-out
    public static final String Login = Host + "user/login";
    public static final String Register = Host + "user/register";
    /**
     * Endpoints used by third-party login to check and bind an openId.
     */
    public static final String CheckOpenId = Host + "user/checkOpenId";
    public static final String GetUserInfo = Host + "user/info";
    public static final String UpdateUsersOpenid = Host + "user/bindOpenId";
    public static final String RequestMsn = Host + "user/requestMsn";
    public static final String CheckMsn = Host + "user/checkMsn";
    public static final String ChangePwd = Host + "user/changePwd";
    public static final String UpdateInfo = Host + "user/updateInfo";
    public static final String GetShiRen = Host + "user/shiRen";
    public static final String AddFans = Host + "fans/add";
    public static final String CancelFans = Host + "fans/cancel";
    public static final String GetAlbum = Host + "album/list";
    public static final String AddPhotoByUuid = Host + "album/addPhoto";
    public static final String GetCovers = Host + "picture/covers";
    public static final String FamousApply = Host + "famous/apply";
    public static final String FamousApplyResult = Host + "famous/applyResult";
    public static final String LeftMaxExchangeCash = Host + "exchange/leftMaxCash";
    public static final String AddExchange = Host + "exchange/add";
    public static final String ExchangeList = Host + "exchange/list";
    public static final String AddReadRecord = Host + "read/add";
    public static final String GetAddress = Host + "address/list";
    public static final String GetScrollPictures = Host + "banner/list";

    // content: comments, lists, orders, activities
    public static final String AddComment = Host + "comment/add";
    /**
     * Listing endpoints for content, activities, orders and gift records; paging parameters, if
     * any, go in the request.
     */
    public static final String CommentList = Host + "comment/list";
    public static final String PoemList = Host + "poetry/page";
    public static final String LangSongList = Host + "poetryRead/list";
    public static final String YiYanList = Host + "yiyan/list";
    public static final String KeDuList = Host + "kedu/list";
    public static final String LeiTaiList = Host + "activity/list";
    public static final String LeiTaiDetail = Host + "activity/detail";
    public static final String LeiTaiResult = Host + "activity/results";
    public static final String GetOrderId = Host + "order/create";
    public static final String OrderList = Host + "order/list";
    public static final String GiftRecords = Host + "gift/records";
}
