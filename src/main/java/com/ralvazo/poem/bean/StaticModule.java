/*
 * Holds the engagement counters of one item, identified by a module id and a theme id, and fetches
 * such counters in batches. getStatic posts two id strings as modelIds and themeIds. On a non-zero
 * reply code it parses the reply into StaticModule objects for httpResult.success(). A result can
 * be copied onto a poem with PoemBean.setStaticModule. Three static helpers join the ids of a
 * PoemBean, LangSongBean or YiYan list into one comma-separated string. Instances are Parcelable,
 * and writeToParcel and the Parcel constructor share one field order.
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
 * 静态模块
 */

public class StaticModule extends BaseBean implements Parcelable {
    /**
     * Together with themeId, this identifies which item the counters belong to.
     */
    private int modelId; //该静态模块所属模块明细ID
    private int themeId; //该静态模块所属主题ID
    private int praiseCount;   //点赞次数
    private int collectCount;  //收藏次数
    private int readCount;     //阅读次数
    private int commentCount;  //评论次数
    private int shareCount;   //分享次数
    private int gratuityCount; //赞赏次数
    /**
     * PoemBean.setStaticModule copies this value into PoemBean.flowersCount.
     */
    private int flowerCount;//鲜花数
    private int gratuitySum; //赞赏总额

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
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

    public int getGratuityCount() {
        return gratuityCount;
    }

    public void setGratuityCount(int gratuityCount) {
        this.gratuityCount = gratuityCount;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public int getGratuitySum() {
        return gratuitySum;
    }

    public void setGratuitySum(int gratuitySum) {
        this.gratuitySum = gratuitySum;
    }

    /**
     * Batch request that shows no progress dialog. The argument moduleIds is posted under the key
     * modelIds, so the Java name and the server key differ.
     */
    public static final void getStatic(final BaseActivity context, String moduleIds, String themeIds, final IListHttpResult<StaticModule> httpResult) {
        String url = URL.staticModuleCountBatch;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("modelIds", moduleIds);
        params.addBodyParameter("themeIds", themeIds);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 toasts the message and calls error(), so each arriving reply ends in
                    // exactly one callback once parsing is attempted.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The reply is parsed as a StaticModule array, and that result is passed
                        // to success().
                        httpResult.success(parseArray(result, StaticModule[].class));
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure is logged and reported through error().
                LogUtil.d(ex, ex.getMessage());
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten ints in a fixed order that StaticModule(Parcel) reads back one for one. A new
     * counter must be added to both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.modelId);
        dest.writeInt(this.themeId);
        dest.writeInt(this.praiseCount);
        dest.writeInt(this.collectCount);
        dest.writeInt(this.readCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.shareCount);
        dest.writeInt(this.gratuityCount);
        dest.writeInt(this.flowerCount);
        dest.writeInt(this.gratuitySum);
    }

    public StaticModule() {
    }

    protected StaticModule(Parcel in) {
        this.modelId = in.readInt();
        this.themeId = in.readInt();
        this.praiseCount = in.readInt();
        this.collectCount = in.readInt();
        this.readCount = in.readInt();
        this.commentCount = in.readInt();
        this.shareCount = in.readInt();
        this.gratuityCount = in.readInt();
        this.flowerCount = in.readInt();
        this.gratuitySum = in.readInt();
    }

    /**
     * Android uses this to rebuild a StaticModule from a Parcel through the Parcel constructor.
     */
    public static final Creator<StaticModule> CREATOR = new Creator<StaticModule>() {
        @Override
        public StaticModule createFromParcel(Parcel source) {
            return new StaticModule(source);
        }

        @Override
        public StaticModule[] newArray(int size) {
            return new StaticModule[size];
        }
    };

    /**
     * Joins the poem ids with commas in list order: ids 3, 7 and 12 give "3,7,12", and a single
     * poem with id 5 gives "5". Duplicate ids are kept as given. An empty list returns null, not
     * an empty string, and a null list throws NullPointerException on size().
     */
    public static String getPoemId(List<PoemBean> poemBean) {
        String s = null;
        if (poemBean.size() == 0) {
            s = null;
        } else {
            StringBuilder result = new StringBuilder();
            // flag is false only before the first id, so every id except the first gets a leading
            // comma and no comma trails.
            boolean flag = false;
            for (PoemBean pb : poemBean) {
                if (flag) {
                    result.append(",");
                } else {
                    flag = true;
                }
                result.append("" + pb.getId());
            }
            s = result.toString();
        }
        return s;
    }

    /**
     * Joins the LangSongBean ids the same way as getPoemId: an empty list gives null, otherwise
     * the ids in list order separated by commas.
     */
    public static String getLangSongId(List<LangSongBean> langSongBeanList) {
        String s = null;
        if (langSongBeanList.size() == 0) {
            s = null;
        } else {
            StringBuilder result = new StringBuilder();
            boolean flag = false;
            for (LangSongBean pb : langSongBeanList) {
                if (flag) {
                    result.append(",");
                } else {
                    flag = true;
                }
                result.append("" + pb.getId());
            }
            s = result.toString();
        }
        return s;
    }

    /**
     * Joins the YiYan ids the same way as getPoemId: an empty list gives null, otherwise the ids
     * in list order separated by commas.
     */
    public static String getYiYanId(List<YiYan> yiYanList) {
        String s = null;
        if (yiYanList.size() == 0) {
            s = null;
        } else {
            StringBuilder result = new StringBuilder();
            boolean flag = false;
            for (YiYan pb : yiYanList) {
                if (flag) {
                    result.append(",");
                } else {
                    flag = true;
                }
                result.append("" + pb.getId());
            }
            s = result.toString();
        }
        return s;
    }
}
