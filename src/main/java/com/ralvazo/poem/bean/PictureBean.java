/*
 * Carries one picture record and fetches the list of default covers from the server. The same type
 * also serves as an album tile. The int constructor sets only type, while the no-argument and
 * Parcel constructors give records filled from a reply or from a Parcel. getCovers posts with no
 * body fields, checks the envelope code, and maps the reply to a PictureBean array for the caller.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * An uploaded picture: uuid names the file, url is its path relative to URL.ImageHost. Type 1
 * marks the album's "add" tile, which has no file.
 */
public class PictureBean extends BaseBean implements Parcelable {
    private int id;
    private String uuid;
    private String url;
    /**
     * This stays 0 unless a mapped reply, a Parcel or PictureBean(int) sets it.
     */
    private int type;

    public PictureBean() {
    }

    /**
     * Used for tiles that carry no file, so id stays 0 and uuid and url stay null.
     */
    public PictureBean(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    /**
     * The default cover pictures, for a work whose author has no album pictures.
     */
    public static void getCovers(final BaseActivity context, final IListHttpResult<PictureBean> httpResult) {
        // The request carries no body fields, only the address.
        RequestParams params = new RequestParams(URL.GetCovers);
        params.setMethod(HttpMethod.POST);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 is a refusal: the server message is toasted and the list is never
                    // mapped.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context, httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The array class tells parseArray to build PictureBean elements from the
                        // reply.
                        httpResult.success(parseArray(result, PictureBean[].class));
                    }
                } catch (Exception e) {
                    // This catches parse errors and also anything thrown by the caller's success
                    // handler, so error() can follow a success() that threw.
                    LogUtil.d(e, e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match PictureBean(Parcel): id, uuid, url, type.
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.url);
        dest.writeInt(this.type);
    }

    /**
     * Only CREATOR and subclasses can rebuild a picture from a Parcel, because this constructor is
     * protected.
     */
    protected PictureBean(Parcel in) {
        this.id = in.readInt();
        this.uuid = in.readString();
        this.url = in.readString();
        this.type = in.readInt();
    }

    /**
     * ResultEntity also uses this factory to read its picture list back from a Parcel.
     */
    public static final Creator<PictureBean> CREATOR = new Creator<PictureBean>() {
        @Override
        public PictureBean createFromParcel(Parcel source) {
            return new PictureBean(source);
        }

        @Override
        public PictureBean[] newArray(int size) {
            return new PictureBean[size];
        }
    };
}
