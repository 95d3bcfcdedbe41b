/*
 * Describes a gift with id, name, integral and price values, a picture key and a picture list, and
 * can travel between components as a Parcelable. Three static requests post through xUtils to the
 * gift info or send-gift address. Each shows a progress dialog before posting and reports through
 * a callback. A zero code in the parsed response shows the server message and reports error.
 * Otherwise the gift requests read the response's result member as an array of gifts.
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

public class GiftBean extends BaseBean implements Parcelable {
    public static final String flower = "1" ;
    private int id ;
    private String name ;
    private double integral ;
    private double price ;
    /**
     * Holds either a key that getPicUrl matches against picture uuids or, when nothing matches,
     * the value returned as is.
     */
    private String picUrl ;
    private List<PictureBean> picList ;

    /**
     * Resolves the key to a full address: the first picture whose uuid equals picUrl yields the
     * image host plus that picture's path. With a null or empty list, or no match, the raw picUrl
     * is returned. For example, key "a1" with a picture whose uuid is "a1" and path "/g.png" gives
     * ImageHost + "/g.png".
     */
    public String getPicUrl() {
        if (picList != null && picList.size() > 0) {
            for (PictureBean pb : picList) {
                // With a non-empty list, a null picUrl throws here, since equals is called on it.
                if (picUrl.equals(pb.getUuid())) {
                    return URL.ImageHost + pb.getUrl() ;
                }
            }
        }

        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public List<PictureBean> getPicList() {
        return picList;
    }

    public void setPicList(List<PictureBean> picList) {
        this.picList = picList;
    }

    /**
     * Shows a loading dialog before posting. The dialog is dismissed at the start of onSuccess and
     * of onError.
     */
    public static void getGiftById(final BaseActivity context, String gid, final IObjectHttpResult<GiftBean>
            httpResult)
    {
        context.showProgress(R.string.toast_loading);
        final String url = URL.GetGiftInfo;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        // Only the gift id is posted. getGifts uses the same address with no parameters.
        params.addBodyParameter("giftId", gid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The result member is read as an array even for one id. Only the first
                        // element is passed on, and a null or empty array counts as error.
                        List<GiftBean> gb = GiftBean.parseArray(result, GiftBean[].class);
                        if (gb != null && gb.size() > 0) {
                            httpResult.success(gb.get(0));
                        }
                        else {
                            httpResult.error();
                        }
                    }
                } catch (Exception e) {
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


    /**
     * Fetches all gifts from the address getGiftById uses, sending no body parameters.
     */
    public static void getGifts(final BaseActivity context, final IListHttpResult<GiftBean>
            httpResult)
    {
        context.showProgress(R.string.toast_loading);
        final String url = URL.GetGiftInfo;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        List<GiftBean> gb = GiftBean.parseArray(result, GiftBean[].class);
                            // parseArray returns null on failure rather than throwing, so success
                            // can receive null here, unlike getGiftById, which checks for it.
                            httpResult.success(gb);
                    }
                } catch (Exception e) {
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


    /**
     * Posts a transfer from sender to receiver with theme, module, gift id and time as given, and
     * count as decimal text. The dialog uses the in-progress text instead of the loading text. On
     * a non-zero code, success is called with no data.
     */
    public static void sendGift(final BaseActivity context, String send, String receive, String theme, int count, String module,
                                String giftId, String time, final IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        final String url = URL.SendGift;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("sendUserId", send);
        params.addBodyParameter("receiveUserId", receive);
        params.addBodyParameter("themeId", theme);
        params.addBodyParameter("count", "" + count);
        params.addBodyParameter("moduleId", module);
        params.addBodyParameter("giftId", giftId);
        params.addBodyParameter("time", time);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                context.dismissProgress();
                try {
                    HttpBean httpBean = HttpBean.parse(result);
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

    public double getIntegral() {
        return integral;
    }

    public void setIntegral(double integral) {
        this.integral = integral;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. Reordering one side alone
     * corrupts every field read after the change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeDouble(this.integral);
        dest.writeDouble(this.price);
        dest.writeString(this.picUrl);
        // writeList records each element's type, which is why the reader passes PictureBean's
        // class loader.
        dest.writeList(this.picList);
    }

    public GiftBean() {
    }

    protected GiftBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.integral = in.readDouble();
        this.price = in.readDouble();
        this.picUrl = in.readString();
        // readList fills an existing list rather than returning one, so the list is created first.
        this.picList = new ArrayList<PictureBean>();
        in.readList(this.picList, PictureBean.class.getClassLoader());
    }

    /**
     * Lets the parcel system rebuild gifts, including the one GiftRecord reads back through
     * readParcelable.
     */
    public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel source) {
            return new GiftBean(source);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };
}
