/*
 * Loads every entry posted to one activity and carries each entry as a ResultEntity that can
 * travel between Android components in a Parcel. getLeiTaiResult posts the activity id and checks
 * the reply's code. It then maps the reply to a ResultEntity array, which reaches the caller
 * through an IListHttpResult. Each entry holds its author, content, pictures and six counters. The
 * counters can be changed locally one at a time or replaced all together from a StaticModule.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 擂台结果: the works and updates posted to an activity (LeiTaiBean.feedback), each a ResultEntity.
 */
public class LeiTaiResultBean extends BaseBean {

    /**
     * Every entry of the activity, with no dialog. Code 0 toasts the server message and calls
     * error(); otherwise "result" is parsed as a ResultEntity array.
     */
    public static void getLeiTaiResult(final BaseActivity context, String activityId,
                                       final IListHttpResult<ResultEntity> httpResult) {
        RequestParams params = new RequestParams(URL.LeiTaiResult);
        params.setMethod(HttpMethod.POST);
        // Only the activity id is posted and there are no page fields, so one reply carries the
        // whole set of entries.
        params.addBodyParameter("activityId", activityId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 marks a failed request: the server message is toasted and the list is
                    // never mapped.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The array class tells parseArray the element type, and it maps the reply
                        // into ResultEntity objects.
                        httpResult.success(parseArray(result, ResultEntity[].class));
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d(ex, ex.getMessage());
                httpResult.error();
            }

            // Cancellation calls neither success() nor error() on httpResult.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * One work or update: author, HTML content, a picture group (picUrl is its uuid, picList its
     * pictures), awards and the counters of module "2".
     */
    public static class ResultEntity implements Parcelable {
        private int id;
        /**
         * Despite its name, this field holds the author's whole UserBean, which is parcelled
         * through its own writeToParcel.
         */
        private UserBean userId;
        private String content;
        private String picUrl;
        private List<PictureBean> picList;
        private String time;
        private String awards;
        /**
         * setStaticModule overwrites this counter and the five below it together.
         */
        private int praiseCount;
        private int collectCount;
        private int readCount;
        private int flowersCount;
        private int commentCount;
        private int shareCount;

        public int getId() {
            return id;
        }

        public UserBean getUserId() {
            return userId;
        }

        public String getContent() {
            return content;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public List<PictureBean> getPicList() {
            return picList;
        }

        public String getTime() {
            return time;
        }

        public String getAwards() {
            return awards;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        /**
         * Adds one to the local count and makes no server call, so the count matches the server
         * again only after a reload or setStaticModule.
         */
        public void addPraiseCount() {
            praiseCount++;
        }

        public int getCollectCount() {
            return collectCount;
        }

        public int getReadCount() {
            return readCount;
        }

        public int getFlowersCount() {
            return flowersCount;
        }

        /**
         * Adds the number of flowers just given: with 10 flowers and a count of 3, the total
         * becomes 13.
         */
        public void addFlowersCount(int count) {
            flowersCount += count;
        }

        public int getCommentCount() {
            return commentCount;
        }

        /**
         * Replaces the count rather than adding to it, so the caller passes the new total.
         */
        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public int getShareCount() {
            return shareCount;
        }

        /**
         * Copies all six counters from sm, so sm must not be null; note that the StaticModule
         * getter getFlowerCount feeds flowersCount.
         */
        public void setStaticModule(StaticModule sm) {
            praiseCount = sm.getPraiseCount();
            collectCount = sm.getCollectCount();
            readCount = sm.getReadCount();
            flowersCount = sm.getFlowerCount();
            commentCount = sm.getCommentCount();
            shareCount = sm.getShareCount();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in this order: id, author, content, picUrl, pictures, time,
            // awards, then the six counters. ResultEntity(Parcel) reads them in the same order, so
            // a new field must go in the same place in both methods.
            dest.writeInt(id);
            dest.writeParcelable(userId, flags);
            dest.writeString(content);
            dest.writeString(picUrl);
            // The list is written as a typed list so each PictureBean goes through its own
            // writeToParcel; it is read back with PictureBean.CREATOR.
            dest.writeTypedList(picList);
            dest.writeString(time);
            dest.writeString(awards);
            dest.writeInt(praiseCount);
            dest.writeInt(collectCount);
            dest.writeInt(readCount);
            dest.writeInt(flowersCount);
            dest.writeInt(commentCount);
            dest.writeInt(shareCount);
        }

        public ResultEntity() {
        }

        protected ResultEntity(Parcel in) {
            id = in.readInt();
            // The UserBean class loader is passed so the nested Parcelable can be found while
            // unparcelling.
            userId = in.readParcelable(UserBean.class.getClassLoader());
            content = in.readString();
            picUrl = in.readString();
            // createTypedArrayList rebuilds each picture with PictureBean.CREATOR, the counterpart
            // of writeTypedList above.
            picList = in.createTypedArrayList(PictureBean.CREATOR);
            time = in.readString();
            awards = in.readString();
            praiseCount = in.readInt();
            collectCount = in.readInt();
            readCount = in.readInt();
            flowersCount = in.readInt();
            commentCount = in.readInt();
            shareCount = in.readInt();
        }

        /**
         * This factory rebuilds an entry from a Parcel and sizes arrays when a Parcel holds
         * several entries.
         */
        public static final Creator<ResultEntity> CREATOR = new Creator<ResultEntity>() {
            @Override
            public ResultEntity createFromParcel(Parcel source) {
                return new ResultEntity(source);
            }

            @Override
            public ResultEntity[] newArray(int size) {
                return new ResultEntity[size];
            }
        };
    }
}
