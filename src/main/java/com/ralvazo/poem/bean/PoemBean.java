/*
 * Holds one poem record with its author, type, media links, audit fields and engagement counters,
 * and offers three static network calls that read or create such records. Each call builds a POST
 * body with xUtils and sends it asynchronously. It then decodes the reply with HttpBean.parse.
 * Code 0 is handled as a failure and the server's message is toasted; any other code counts as
 * success, and the reply is turned into PoemBean objects through the BaseBean parse helpers.
 * Counters can be overwritten in bulk from a StaticModule. The class is Parcelable, and
 * writeToParcel and the Parcel constructor share one fixed field order.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PoemBean extends BaseBean implements Parcelable {
    private int id;//主键id
    /**
     * Holds a whole UserBean rather than a numeric id, so it is parcelled as a nested Parcelable
     * with the caller's flags.
     */
    private UserBean userId;  //创建人
    private String title;     //内容标题
    private String time;      //创建时间
    private String intro;     //内容简介
    private int praiseCount;  //点赞次数
    private int collectCount; //收藏次数
    private int readCount;    //阅读次数
    private int flowersCount; //献花次数
    private int commentCount; //评论次数
    private int shareCount;   //分享次数
    /**
     * A PoetryType dictionary entry, which is also parcelled as a nested Parcelable.
     */
    private PoetryType type;    //类型
    private String picUrl;    //文章图片
    private String videoUrl;  //视频地址
    private String explains;  //文字注释
    private int auditStatus;  //审核状态
    private String auditTime; //审核时间
    private int auditUserId;  //审核人id
    /**
     * Both media lists are rebuilt as new ArrayLists when unparcelled, using the PictureBean and
     * VideoBean class loaders.
     */
    private List<PictureBean> picList;
    private List<VideoBean> videoList;
    private String content;  //内容文字

    /**
     * Overwrites six counters with the values held by the StaticModule; its flowerCount goes into
     * flowersCount here. Identity, text, media and audit fields are left untouched, and the
     * module's gratuity figures are not copied. A null argument throws NullPointerException.
     */
    public void setStaticModule(StaticModule staticModule) {
        this.praiseCount=staticModule.getPraiseCount();
        this.collectCount=staticModule.getCollectCount();
        this.readCount=staticModule.getReadCount();
        this.commentCount=staticModule.getCommentCount();
        this.shareCount=staticModule.getShareCount();
        this.flowersCount=staticModule.getFlowerCount();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserBean getUserId() {
        return userId;
    }

    public void setUserId(UserBean userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * Changes only this in-memory copy, by exactly one; no request is sent to the server.
     */
    public void addPraiseCount() {
        this.praiseCount++;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void addCollectCount() {
        this.collectCount++;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getFlowersCount() {
        return flowersCount;
    }

    public void setFlowersCount(int flowersCount) {
        this.flowersCount = flowersCount;
    }

    /**
     * Adds count without any bound check, so a negative count lowers the total and a sum past
     * Integer.MAX_VALUE wraps to a negative number.
     */
    public void addFlowersCount(int count) {
        this.flowersCount += count;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Does the same unchecked addition as addFlowersCount, applied to commentCount.
     */
    public void addCommentCount(int count) {
        this.commentCount += count;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void addShareCount() {
        this.shareCount++;
    }

    public PoetryType getType() {
        return type;
    }

    public void setType(PoetryType type) {
        this.type = type;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getExplains() {
        return explains;
    }

    public void setExplains(String explains) {
        this.explains = explains;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public int getAuditUserId() {
        return auditUserId;
    }

    public void setAuditUserId(int auditUserId) {
        this.auditUserId = auditUserId;
    }

    public List<PictureBean> getPicList() {
        return picList;
    }

    public void setPicList(List<PictureBean> picList) {
        this.picList = picList;
    }

    public List<VideoBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoBean> videoList) {
        this.videoList = videoList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Fetches one page of poems filtered by type, author and audit status. Each int is posted as
     * its decimal string, so page 2 with rows 10 sends page=2 and rows=10. No progress dialog is
     * shown, unlike getPoem and addPoem, so any loading indicator is left to the caller.
     */
    public static void loadPoemList(final BaseActivity context, int type, int userId, int auditStatus, int page, int rows, final IListHttpResult<PoemBean> httpResult) {
        String url = URL.YcsgList;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("type", "" + type);
        params.addBodyParameter("userId", "" + userId);
        params.addBodyParameter("auditStatus", "" + auditStatus);
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + rows);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 only toasts the server message; httpResult receives neither success()
                    // nor error() in that case.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                    } else {
                        // Any non-zero code is taken as success, and the whole reply text is
                        // handed to parseList to build the list passed to success().
                        List<PoemBean> poems = parseList(result, PoemBean.class);
                        httpResult.success(poems);
                    }
                } catch (Exception e) {
                    // A parse exception is logged and reported through error().
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures go straight to error(), with no toast or log.
                httpResult.error();
            }

            // Cancellation calls neither callback.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Loads one poem by id; type is posted as the given string, whereas loadPoemList takes an int.
     * A loading dialog is shown first and is dismissed in onSuccess, onError and onCancelled, so
     * it closes whichever way the request ends.
     */
    public static void getPoem(final BaseActivity context, String type, int id, final IObjectHttpResult<PoemBean> httpResult) {
        context.showProgress(R.string.toast_loading);
        String url = URL.GetPoem;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("type", type);
        params.addBodyParameter("id", "" + id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                    } else {
                        // parseObject builds a single PoemBean from the reply, and that object is
                        // passed to success().
                        PoemBean poem = parseObject(result, PoemBean.class);
                        httpResult.success(poem);
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                context.dismissProgress();
                httpResult.error();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                context.dismissProgress();
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Creates a poem from values the caller has already turned into strings, such as userId and
     * typeId. Each argument is posted under its own parameter name.
     */
    public static void addPoem(final BaseActivity context, String userId, String title, String content, String time, String intro, String typeId,String picUrl ,String videoUrl , String explains, final IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        String url = URL.AddPoetry;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("title", title);
        params.addBodyParameter("content", content);
        // lyricId is not a parameter: every request sends the fixed value "1".
        params.addBodyParameter("lyricId", "1");
        params.addBodyParameter("time", time);
        params.addBodyParameter("intro", intro);
        params.addBodyParameter("typeId", typeId);
        params.addBodyParameter("picUrl",picUrl);
        params.addBodyParameter("videoUrl",videoUrl);
        params.addBodyParameter("explains",explains);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Unlike the load calls, code 0 here both toasts the message and calls
                    // error(). For any reply that arrives, the caller therefore gets exactly one
                    // of success() or error(), because a parse exception also ends in error().
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success();
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                context.dismissProgress();
                // The transport error message is shown to the user before error() is reported.
                ToastUtil.show(context, ex.getMessage());
                httpResult.error();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                context.dismissProgress();
            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract with PoemBean(Parcel). Each value must be read back at the
     * same position with the matching type, so a new field must be added to both methods at the
     * same place, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // flags are passed on, so UserBean and PoetryType write themselves with the same options
        // as this object.
        dest.writeParcelable(this.userId, flags);
        dest.writeString(this.title);
        dest.writeString(this.time);
        dest.writeString(this.intro);
        dest.writeInt(this.praiseCount);
        dest.writeInt(this.collectCount);
        dest.writeInt(this.readCount);
        dest.writeInt(this.flowersCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.shareCount);
        dest.writeParcelable(this.type, flags);
        dest.writeString(this.picUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.explains);
        dest.writeInt(this.auditStatus);
        dest.writeString(this.auditTime);
        dest.writeInt(this.auditUserId);
        dest.writeList(this.picList);
        dest.writeList(this.videoList);
        dest.writeString(this.content);
    }

    /**
     * Leaves every field at its default, 0 or null, ready to be filled through the setters.
     */
    public PoemBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The nested class loaders are
     * needed to rebuild the UserBean and PoetryType parcelables.
     */
    protected PoemBean(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readParcelable(UserBean.class.getClassLoader());
        this.title = in.readString();
        this.time = in.readString();
        this.intro = in.readString();
        this.praiseCount = in.readInt();
        this.collectCount = in.readInt();
        this.readCount = in.readInt();
        this.flowersCount = in.readInt();
        this.commentCount = in.readInt();
        this.shareCount = in.readInt();
        this.type = in.readParcelable(PoetryType.class.getClassLoader());
        this.picUrl = in.readString();
        this.videoUrl = in.readString();
        this.explains = in.readString();
        this.auditStatus = in.readInt();
        this.auditTime = in.readString();
        this.auditUserId = in.readInt();
        this.picList = new ArrayList<PictureBean>();
        in.readList(this.picList, PictureBean.class.getClassLoader());
        this.videoList = new ArrayList<VideoBean>();
        in.readList(this.videoList, VideoBean.class.getClassLoader());
        this.content = in.readString();
    }

    /**
     * Android uses this to rebuild a PoemBean from a Parcel through the Parcel constructor;
     * newArray supplies typed arrays when a Parcel holds several.
     */
    public static final Creator<PoemBean> CREATOR = new Creator<PoemBean>() {
        @Override
        public PoemBean createFromParcel(Parcel source) {
            return new PoemBean(source);
        }

        @Override
        public PoemBean[] newArray(int size) {
            return new PoemBean[size];
        }
    };
}
