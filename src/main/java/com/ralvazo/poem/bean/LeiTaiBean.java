/*
 * Holds one arena (擂台) activity as sent by the server, and offers three static POST calls that
 * join, create or give feedback on such an activity. Most getters return fields as stored.
 * getCover and getPicUrl turn a stored uuid into an image address by matching it against coverList
 * or picList, and getStatus maps the status code to display text. Each static call shows a
 * progress dialog on the given BaseActivity, posts form fields through xUtils, and dismisses the
 * dialog in onSuccess and onError. A reply code of 0 counts as failure and shows the server
 * message; any other code counts as success.
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 擂台Bean
 */

public class LeiTaiBean extends BaseBean {

    /**
     * 普通擂台
     */
    public static final String Normal="0";
    /**
     * 公益擂台
     */
    public static final String GongYi="1";

    /**
     * 收费
     */
    public static final String CHARGE="1";
    /**
     * 免费
     */
    public static final String FREE="0";

    private int id;

    /**
     * Int form of the charge flag. The CHARGE and FREE constants hold the same values as strings,
     * "1" and "0".
     */
    public int getIsCharge() {
        return isCharge;
    }

    public void setIsCharge(int isCharge) {
        this.isCharge = isCharge;
    }

    //1.擂台活动信息

    //活动（擂台）标题
    private String name;
    //主办方
    private String organizer;
    //擂台地址
    private String activeAddress;
    //所属分类(关联category)
    private int category;
    //开始时间
    private String startTime;
    //结束时间
    private String endTime;
    //描述
    private String description;
    //发布人
    private UserBean userId;
    //最大参与人数
    private int maxUserCount;
    //当前参与人数
    private int nowUserCount;
    //参与要求
    private String requirement;
    //评论数
    private int commentCount;
    //奖励奖品
    private String award;
    //擂台类型(普通普通-0/公益新-1)
    private ActivityType activityType;
    //比赛结果
    private String activityResult;
    //状态:0：进行中 1：已完成
    private int status;
    //活动图片
    private String picUrl;

    /**
     * Finds the picture whose uuid equals cover and puts URL.ImageHost in front of its relative
     * url. For example, cover "abc" with an entry of uuid "abc" and url "/p/1.jpg" gives ImageHost
     * + "/p/1.jpg". If uuids repeat, the first match in list order wins.
     */
    public String getCover() {
        if (cover!=null&&coverList!=null&&coverList.size()>0){
            for (PictureBean pb:coverList){
                if (cover.equals(pb.getUuid())){
                    return URL.ImageHost+pb.getUrl();
                }
            }
        }
        // When cover is null, coverList is null or empty, or no uuid matches, cover comes back
        // unchanged. Callers may therefore get a bare uuid rather than an address.
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<PictureBean> getCoverList() {
        return coverList;
    }

    public void setCoverList(List<PictureBean> coverList) {
        this.coverList = coverList;
    }

    /**
     * Uuid of the cover picture, turned into an address by getCover when coverList has a matching
     * entry.
     */
    private String cover;

    /**
     * Pictures that getCover searches. This class never fills it itself; it arrives through
     * setCoverList or parsing.
     */
    private List<PictureBean> coverList;

    //活动视频
    private String videoUrl;

    //是否收费
    private int isCharge;

    //审核状态
    private int auditStatus;

    //审核时间
    private String auditTime;

    public String getAuditName() {
        return auditName;
    }

    public void setAuditName(String auditName) {
        this.auditName = auditName;
    }

    //审核人名字
    private String auditName;

    //审核人ID
    private int auditUserId;

    //活动图片
    private List<PictureBean> picList;
    //活动视频
    private List<VideoBean> videoList;
    //活动参与者
    private List<ActivityParticipant> activityParticipantList;

    /**
     * Counts entries in activityParticipantList and returns 0 when the list is null. It does not
     * read nowUserCount, so the two numbers can differ.
     */
    public int getParticipantCount(){
        return activityParticipantList!=null?activityParticipantList.size():0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getActiveAddress() {
        return activeAddress;
    }

    public void setActiveAddress(String activeAddress) {
        this.activeAddress = activeAddress;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UserBean getUserId() {
        return userId;
    }

    public void setUserId(UserBean userId) {
        this.userId = userId;
    }

    public int getMaxUserCount() {
        return maxUserCount;
    }

    public void setMaxUserCount(int maxUserCount) {
        this.maxUserCount = maxUserCount;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public int getNowUserCount() {
        return nowUserCount;
    }

    public void setNowUserCount(int nowUserCount) {
        this.nowUserCount = nowUserCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public String getActivityResult() {
        return activityResult;
    }

    public void setActivityResult(String activityResult) {
        this.activityResult = activityResult;
    }

    /**
     * Only 0 maps to 进行中; every other value, such as 1 or 2, yields 已完成. The getter returns text
     * while the setter takes an int, so the raw code cannot be read back through this bean.
     */
    public String getStatus() {
        return status==0?"进行中":"已完成";
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Same uuid-to-address lookup as getCover, matched against picList with the first matching
     * entry winning. When picList is null, empty or has no matching uuid, picUrl is returned
     * unchanged.
     */
    public String getPicUrl() {
        if (picList!=null&&picList.size()>0){
            for (PictureBean fb:picList){
                if (picUrl.equals(fb.getUuid())){
                    return URL.ImageHost+fb.getUrl();
                }
            }
        }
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

    public List<ActivityParticipant> getActivityParticipantList() {
        return activityParticipantList;
    }

    public void setActivityParticipantList(List<ActivityParticipant> activityParticipantList) {
        this.activityParticipantList = activityParticipantList;
    }

    /**
     * Scans the participants in order for one whose user id equals uid, and returns false for a
     * null or empty list. Each participant must carry a non-null UserBean, because getUserId() is
     * dereferenced directly.
     */
    public boolean isJoin(int uid){
        if (activityParticipantList!=null&&activityParticipantList.size()>0){
            for (ActivityParticipant ap:activityParticipantList){
                if (ap.getUserId().getId()==uid){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 报名参赛
     * @param context
     * @param activityId 需要参加的活动id
     * @param userId 报名人的id
     * @param payNum 报名要支付的钱,如果不收费传统０元
     * @param httpResult
     */
    public static void join(final BaseActivity context, String activityId, String userId,String payNum,
                            final IHttpResult httpResult){
        // Shown before anything is sent. onSuccess and onError both dismiss it.
        context.showProgress(R.string.toast_doing);
        String url= URL.JoinTtlt;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);

        // All values go into the POST body as plain strings exactly as passed; nothing here checks
        // them.
        params.addBodyParameter("activityId",activityId);
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("payNum",payNum);

        // xUtils runs the request in the background and calls back later, so join returns right
        // after queuing it.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so the dialog closes even when parsing throws.
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 is the failure signal and only shows the server message as a toast.
                    // Any non-zero code, such as 1, reaches success().
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context,httpBean.getMessage());
                    } else {
                        httpResult.success();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is logged and reported through error().
                    LogUtil.d(e,e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures close the dialog and call error() without showing any
                // message.
                context.dismissProgress();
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

    /**
     * 创建一个擂台
     * @param context
     * @param name 拟定标题------
     * @param organizer 主办方------
     * @param activityAddress 擂台地址------
     * @param category 所属分类------
     * @param startTime 开始时间------
     * @param endTime 结束时间------
     * @param description 描述------
     * @param userId 发布人------
     * @param maxUserCount 最大参与人数------
     * @param requirement 参与要求------
     * @param award 奖励奖品------
     * @param activityType 擂台类型------
     * @param picUrl 活动图片------
     * @param cover 封面------
     * @param isChare 是否收费------
     * @param httpResult 返回
     */
    public static void create(final BaseActivity context, final String name, final String organizer,
                              final String activityAddress, final String category,
                              final String startTime, final String endTime,
                              final String description, final String userId,
                              final String maxUserCount, final String requirement,
                              final String award, final String activityType,
                              final String picUrl, final String cover,
                              final int isChare,
                              final IObjectHttpResult<String> httpResult){
        context.showProgress(R.string.toast_doing);
        String url= URL.CreateLeiTei;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);

        // Field names follow the server's names rather than the parameter names, so
        // activityAddress goes out as activeAddress.
        params.addBodyParameter("name",name);
        params.addBodyParameter("organizer",organizer);
        params.addBodyParameter("activeAddress",activityAddress);
        params.addBodyParameter("category",category);
        params.addBodyParameter("startTime",startTime);
        params.addBodyParameter("endTime",endTime);
        params.addBodyParameter("description",description);
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("maxUserCount",maxUserCount);
        params.addBodyParameter("requirement",requirement);
        params.addBodyParameter("award",award);
        // Sent as a string, for example Normal "0" or GongYi "1", while a parsed bean holds an
        // ActivityType object in the field of the same name.
        params.addBodyParameter("activityType",activityType);
        params.addBodyParameter("picUrl",picUrl);
        params.addBodyParameter("cover",cover);
        // isChare is an int, so concatenation turns it into text: 1 becomes "1", which equals
        // CHARGE.
        params.addBodyParameter("isCharge",""+isChare);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    // Parsed as InfoBean so that getResult() can be handed to success() as the
                    // String the caller receives.
                    InfoBean httpBean = InfoBean.parse(result);
                    // On code 0 the server message is shown and error() is called, so the caller
                    // hears about every outcome.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context,httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success(httpBean.getResult());
                    }
                } catch (Exception e) {
                    LogUtil.d(e,e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                context.dismissProgress();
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

    /**
     * 反馈
     * @param context
     * @param userId  用户ID
     * @param activityId   活动ID
     * @param content   反馈内容
     * @param picUrl    图片地址
     * @param videoUrl  视频地址
     * @param time   时间
     * @param coord  坐标
     * @param xPoint  X 轴坐标
     * @param yPoint   Y轴坐标
     * @param awards  奖品
     * @param httpResult  结果
     */
    public static void feedback(final BaseActivity context, String userId,String activityId,
                                String content,String picUrl,String videoUrl,String time,
                                String coord, String xPoint,String yPoint,String awards,
                                final IHttpResult httpResult){
        // Same progress, post and reply handling as create, with the same dialog dismissal on
        // success and error.
        context.showProgress(R.string.toast_doing);
        String url= URL.addActivityFeedback;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);

        // Ten fields are posted. coord and the xPoint and yPoint pair go out as separate strings,
        // exactly as passed.
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("activityId",activityId);
        params.addBodyParameter("content",content);
        params.addBodyParameter("picUrl",picUrl);
        params.addBodyParameter("videoUrl",videoUrl);
        params.addBodyParameter("time",time);
        params.addBodyParameter("coord",coord);
        params.addBodyParameter("xPoint",xPoint);
        params.addBodyParameter("yPoint",yPoint);
        params.addBodyParameter("awards",awards);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    // Parsed as InfoBean like create, but success() takes no value here, so
                    // whatever result the server returns is not passed on.
                    InfoBean httpBean = InfoBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context,httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success();
                    }
                } catch (Exception e) {
                    LogUtil.d(e,e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure closes the dialog and reports through error() without a
                // toast.
                context.dismissProgress();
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
