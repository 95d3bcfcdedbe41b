/*
 * Holds one posted item (its text, author, media references and counters) so it can be shown and
 * passed between Android components, and sends new items to the server. The picture and video
 * getters match the stored uuid against picList or videoList and return a full URL built on
 * URL.ImageHost. getFileName builds a local file name from the same uuid, and the FileUtil helpers
 * below use that name. writeToParcel and the Parcel constructor must keep the same field order.
 * addYiYan shows progress, posts the fields as a form and reports the outcome through IHttpResult.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class YiYan extends BaseBean implements Parcelable {

    /**
     * id : 1
     * userId : {}
     * title : 离骚
     * time : 6月2
     * flowersCount : 1
     * content : 离骚测试内容,一览无余
     * intro : 离骚
     */

    private int id;
    /**
     * Holds a whole UserBean, not a numeric id, and is parceled with writeParcelable.
     */
    private UserBean userId;
    private String title;
    private String time;
    private String content;
    /**
     * Either the uuid of an entry in picList, which getPicUrl resolves to a URL, or a value that
     * is returned unchanged when nothing matches.
     */
    private String picUrl;
    /**
     * Same role as picUrl but for videoList; it is also the base of getFileName.
     */
    private String videoUrl;
    private String intro;
    /**
     * gratuityCount : 0
     * praiseCount : 0
     * collectCount : 0
     * readCount : 0
     * flowersCount : 0
     * commentCount : 0
     * shareCount : 0
     * auditStatus : 0
     * auditTime : null
     * auditUserId : null
     * picList : []
     * videoList : []
     */

    private int gratuityCount;
    private int praiseCount;
    private int collectCount;
    private int readCount;
    private int flowersCount;
    private int commentCount;
    private int shareCount;
    private String auditStatus;
    private String auditTime;
    private String auditUserId;
    private List<PictureBean> picList;
    private List<VideoBean> videoList;
    /**
     * Copies six counters from the StaticModule over the local ones; gratuityCount is left
     * untouched, and getFlowerCount feeds flowersCount.
     */
    public void setStaticModule(StaticModule staticModule){
        this.praiseCount = staticModule.getPraiseCount();
        this.collectCount = staticModule.getCollectCount();
        this.readCount = staticModule.getReadCount();
        this.commentCount = staticModule.getCommentCount();
        this.shareCount = staticModule.getShareCount();
        this.flowersCount = staticModule.getFlowerCount();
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the first picList entry whose uuid equals picUrl, as URL.ImageHost plus that entry's
     * url, e.g. picUrl "a1" with an entry {uuid "a1", url "/p/x.jpg"} gives ImageHost +
     * "/p/x.jpg"; a null or empty list, or no match, returns picUrl as stored.
     */
    public String getPicUrl() {
        if(picList != null && picList.size() > 0){
            for (PictureBean pb : picList){
                if(pb.getUuid().equals(this.picUrl))
                    return URL.ImageHost + pb.getUrl();
            }
            return this.picUrl;
        }else{
            return this.picUrl;
        }
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Resolves videoUrl against videoList the same way getPicUrl does for pictures, falling back
     * to the raw videoUrl.
     */
    public String getVideoUrl() {

        if(videoList != null && videoList.size() > 0){
            for (VideoBean vb : videoList){
                if(vb.getUuid().equals(this.videoUrl))
                    return URL.ImageHost + vb.getUrl();
            }
            return this.videoUrl;
        }else{
            return this.videoUrl;
        }
    }
    /**
     * Looks for the file named by getFileName, so the answer depends on videoUrl and videoList
     * being set.
     */
    public boolean isExitsLocalFile(){
        return FileUtil.isFileExist(this.getFileName());
    }
    public String getLocalFileName(){return FileUtil.getLocalFile(this.getFileName());}
    public String getDownloadFileName(){
        return FileUtil.getRealName(this.getFileName());
    }
    /**
     * For the video entry whose uuid equals videoUrl, the name is the uuid plus ".mp3" when its
     * path contains "mp3" anywhere, else ".mp4", e.g. videoUrl "v9" with path "/up/v9.mp3" gives
     * "v9.mp3"; without a match the bare videoUrl is returned.
     */
    public String getFileName(){
        if(videoList != null && videoList.size() > 0){
            for (VideoBean vb : videoList){
                if(vb.getUuid().equals(this.videoUrl))
                    return  vb.getPath().contains("mp3") ? this.videoUrl + ".mp3" : this.videoUrl + ".mp4";
            }
            return this.videoUrl;
        }else{
            return this.videoUrl;
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getGratuityCount() {
        return gratuityCount;
    }

    public void setGratuityCount(int gratuityCount) {
        this.gratuityCount = gratuityCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
    /**
     * Changes only the local copy by one; nothing is sent to the server.
     */
    public void addPraiseCount() {
        this.praiseCount += 1;
    }
    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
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
     * Adds the given amount, so a negative argument lowers the count.
     */
    public void addFlowerCount(int flowerCount) {
        this.flowersCount += flowerCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
    public void addShareCount() { this.shareCount += 1; }
    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getAuditUserId() {
        return auditUserId;
    }

    public void setAuditUserId(String auditUserId) {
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

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in YiYan(Parcel) exactly, or later fields are
     * read from the wrong position; both lists are written as typed lists, so their elements are
     * read back with PictureBean.CREATOR and VideoBean.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeParcelable(this.userId, flags);
        dest.writeString(this.title);
        dest.writeString(this.time);
        dest.writeString(this.content);
        dest.writeString(this.picUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.intro);
        dest.writeInt(this.gratuityCount);
        dest.writeInt(this.praiseCount);
        dest.writeInt(this.collectCount);
        dest.writeInt(this.readCount);
        dest.writeInt(this.flowersCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.shareCount);
        dest.writeString(this.auditStatus);
        dest.writeString(this.auditTime);
        dest.writeString(this.auditUserId);
        dest.writeTypedList(this.picList);
        dest.writeTypedList(this.videoList);
    }

    public YiYan() {
    }

    /**
     * Reads in the same order writeToParcel wrote; a list that was written as null comes back as
     * null from createTypedArrayList.
     */
    protected YiYan(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readParcelable(UserBean.class.getClassLoader());
        this.title = in.readString();
        this.time = in.readString();
        this.content = in.readString();
        this.picUrl = in.readString();
        this.videoUrl = in.readString();
        this.intro = in.readString();
        this.gratuityCount = in.readInt();
        this.praiseCount = in.readInt();
        this.collectCount = in.readInt();
        this.readCount = in.readInt();
        this.flowersCount = in.readInt();
        this.commentCount = in.readInt();
        this.shareCount = in.readInt();
        this.auditStatus = in.readString();
        this.auditTime = in.readString();
        this.auditUserId = in.readString();
        this.picList = in.createTypedArrayList(PictureBean.CREATOR);
        this.videoList = in.createTypedArrayList(VideoBean.CREATOR);
    }

    /**
     * Android uses this static CREATOR to rebuild YiYan objects and arrays from a Parcel.
     */
    public static final Creator<YiYan> CREATOR = new Creator<YiYan>() {
        @Override
        public YiYan createFromParcel(Parcel source) {
            return new YiYan(source);
        }

        @Override
        public YiYan[] newArray(int size) {
            return new YiYan[size];
        }
    };

    /**
     * Every field travels as a string form parameter, including flowersCount; the progress shown
     * here is dismissed in both onSuccess and onError.
     */
    public static void addYiYan(final BaseActivity context,
                                String userId, String title, String time,
                                String flowersCount, String content,
                                String picUrl, String videoUrl, String intro,
                                final IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        String url = URL.AddSgyy;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("title", title);
        params.addBodyParameter("time", time);
        params.addBodyParameter("flowersCount", flowersCount);
        params.addBodyParameter("content", content);
        params.addBodyParameter("picUrl", picUrl);
        params.addBodyParameter("videoUrl", videoUrl);
        params.addBodyParameter("intro", intro);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // A code of 0 means the server refused: its message is toasted and error() is
                    // called. Any other code, e.g. 1, calls success().
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success();
                    }
                } catch (Exception e) {
                    ToastUtil.show(context, e.getMessage());
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                context.dismissProgress();
                LogUtil.d(ex, ex.getMessage());
                httpResult.error();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
