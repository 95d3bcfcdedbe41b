/*
 * Models a recitation work with its counters, author and attached media, and can be passed between
 * Android components as a Parcelable. Gson fills the media list from the JSON key fileUrlList, and
 * fileUrl names one entry of that list by uuid. getFileUrl and getFileName look up that entry to
 * build a download address or a local name with an .mp3 or .mp4 suffix, which FileUtil then turns
 * into local paths. The counters can be bulk-copied from a StaticModule or bumped locally. The
 * static create method posts a new work to URL.AddPoetryRead and reports the outcome through
 * IHttpResult.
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
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LangSongBean extends BaseBean implements Parcelable {

    private int id;
    private String title;
    private String time;
    private String author;
    private int mins;
    private int downloadCount;
    private String fileUrl;
    private int praiseCount;
    private int collectCount;
    private int readCount;
    private int commentCount;
    private int shareCount;
    private int flowersCount;
    private UserBean userId;
    /**
     * Gson maps the JSON array fileUrlList to this field, so the field name itself is not used
     * when parsing.
     */
    @SerializedName("fileUrlList")
    private List<VideoBean> files;

    /**
     * Overwrites the six counters from the module, flowersCount included. Afterwards they are
     * plain local copies that later changes to the module do not affect.
     */
    public void setStaticModule(StaticModule sm){
        praiseCount = sm.getPraiseCount();
        collectCount = sm.getCollectCount();
        readCount = sm.getReadCount();
        commentCount = sm.getCommentCount();
        shareCount = sm.getShareCount();
        flowersCount = sm.getFlowerCount();
    }

    public int getFlowersCount() {
        return flowersCount;
    }

    public void setFlowersCount(int flowersCount) {
        this.flowersCount = flowersCount;
    }

    /**
     * Adds val as given, so a negative value lowers the count.
     */
    public void addFlowersCount(int val){
        flowersCount += val;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getMins() {
        return mins;
    }

    public void setMins(int mins) {
        this.mins = mins;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * Looks for an entry whose uuid equals fileUrl exactly and returns URL.ImageHost joined with
     * that entry's url. With no list, an empty list or no match, it falls back to the raw fileUrl.
     * For fileUrl "abc" and an entry with uuid "abc" and url "/m/abc.mp3", the result is ImageHost
     * + "/m/abc.mp3".
     */
    public String getFileUrl() {
        if (files != null && files.size() > 0){
            for (VideoBean vb:files){
                if (vb.getUuid().equals(fileUrl)){
                    return URL.ImageHost + vb.getUrl();
                }
            }
        }
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * This method and the two helpers below pass getFileName's result to FileUtil, so they receive
     * the bare fileUrl when no entry matches.
     */
    public boolean isExitsLocalFile(){
        return FileUtil.isFileExist(getFileName());
    }

    public String getLocalFileName(){
        return FileUtil.getLocalFile(getFileName());
    }

    public String getDownloadFileName(){
        return FileUtil.getRealName(getFileName());
    }

    /**
     * On a match the suffix is ".mp3" if the entry's path contains "mp3" and ".mp4" for any other
     * path, so an entry with path "/v/clip.mov" still yields fileUrl + ".mp4". Without a match the
     * unsuffixed fileUrl is returned.
     */
    public String getFileName(){
        if (files != null && files.size() > 0){
            for (VideoBean vb:files){
                if (vb.getUuid().equals(fileUrl)){
                    return vb.getPath().contains("mp3") ? fileUrl + ".mp3" : fileUrl + ".mp4";
                }
            }
        }
        return fileUrl;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * Changes only this object's count; nothing here sends the change to the server.
     */
    public void addPraiseCount(){
        praiseCount++;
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

    public void addShareCount(){
        shareCount ++;
    }

    public UserBean getUserId() {
        return userId;
    }

    public void setUserId(UserBean userId) {
        this.userId = userId;
    }

    public List<VideoBean> getFiles() {
        return files;
    }

    public void setFiles(List<VideoBean> files) {
        this.files = files;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the order the Parcel constructor reads. flowersCount comes last,
        // after the typed list, and must stay last on both sides unless both move together.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.time);
        dest.writeString(this.author);
        dest.writeInt(this.mins);
        dest.writeInt(this.downloadCount);
        dest.writeString(this.fileUrl);
        dest.writeInt(this.praiseCount);
        dest.writeInt(this.collectCount);
        dest.writeInt(this.readCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.shareCount);
        dest.writeParcelable(this.userId, flags);
        dest.writeTypedList(this.files);
        dest.writeInt(this.flowersCount);
    }

    public LangSongBean() {
    }

    protected LangSongBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.time = in.readString();
        this.author = in.readString();
        this.mins = in.readInt();
        this.downloadCount = in.readInt();
        this.fileUrl = in.readString();
        this.praiseCount = in.readInt();
        this.collectCount = in.readInt();
        this.readCount = in.readInt();
        this.commentCount = in.readInt();
        this.shareCount = in.readInt();
        // The nested user is read with UserBean's class loader so its CREATOR can be resolved.
        this.userId = in.readParcelable(UserBean.class.getClassLoader());
        this.files = in.createTypedArrayList(VideoBean.CREATOR);
        this.flowersCount = in.readInt();
    }

    public static final Parcelable.Creator<LangSongBean> CREATOR = new Parcelable.Creator<LangSongBean>() {
        @Override
        public LangSongBean createFromParcel(Parcel source) {
            return new LangSongBean(source);
        }

        @Override
        public LangSongBean[] newArray(int size) {
            return new LangSongBean[size];
        }
    };

    /**
     * 创建新的朗诵作品
     * @param context  上下文Activity
     * @param title    作品标题
     * @param time     发布时间
     * @param userId   作者编号
     * @param author   作者
     * @param mins     播放时长
     * @param downloadCount  下载次数
     * @param fileUrl  文件编号
     * @param praiseCount  点赞数量
     * @param collectCount   收藏数量
     * @param readCount    阅读数量
     * @param commentCount   评论数量
     * @param shareCount     分享数量
     * @param httpResult     回调
     */
    public static void create(final BaseActivity context,
                              String title,
                              String time,
                              String userId,
                              String author,
                              String mins,
                              String downloadCount,
                              String fileUrl,
                              String praiseCount,
                              String collectCount,
                              String readCount,
                              String commentCount,
                              String shareCount,
                              final IHttpResult httpResult){
        // The progress indicator is shown before the request and is dismissed only in onSuccess
        // and onError.
        context.showProgress(R.string.toast_doing);
        String url = URL.AddPoetryRead;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        // All values, counters included, are sent as string body parameters exactly as the caller
        // passed them.
        params.addBodyParameter("title",title);
        params.addBodyParameter("time",time);
        params.addBodyParameter("userId",userId);
        // lyricId is always sent as "0"; it is not a parameter of this method.
        params.addBodyParameter("lyricId","0");
        params.addBodyParameter("author",author);
        params.addBodyParameter("mins",mins);
        params.addBodyParameter("downloadCount",downloadCount);
        params.addBodyParameter("fileUrl",fileUrl);
        params.addBodyParameter("praiseCount",praiseCount);
        params.addBodyParameter("collectCount",collectCount);
        params.addBodyParameter("readCount",readCount);
        params.addBodyParameter("commentCount",commentCount);
        params.addBodyParameter("shareCount",shareCount);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    // A response code of 0 is a failure: its message is shown as a toast and error
                    // is called. Any other code calls success with no payload.
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success();
                    }
                } catch (Exception e) {
                    // Parse failures and exceptions thrown from the caller's success handler both
                    // end here, since success runs inside the try block.
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike the parse-failure path, the network error is not logged before error is
                // called.
                context.dismissProgress();
                httpResult.error();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
