/*
 * Holds a user record, parcels it between screens, and sends the account, profile, follow, album,
 * hall and cash-out requests that these classes make for a user. Each request builds its form body
 * with post(), which pairs alternating names and values. It hands xUtils a Reply, the shared
 * callback that closes the progress dialog when told one is open and reads the envelope code.
 * Reply turns a code-0 reply or any exception into fail(). done() and text() build the two common
 * Reply shapes, one for requests with no payload and one for a single text result. The other
 * requests subclass Reply inline to map the reply into a user, albums or a page of cash-out
 * requests. login and getUserInfo also replace the app's login user.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用户. The icon is a full URL; iconUuid is the uploaded file behind it. The static requests post
 * their fields to the server; code 0 toasts the server's message and calls error().
 */
public class UserBean extends BaseBean implements Parcelable {
    private int id;
    private String nickName;
    private String userName;
    private String mobileNo;
    private String password;
    private String icon;
    private String iconUuid;
    private int gender;
    private String birthday;
    private String province;
    private String city;
    private String county;
    /**
     * These are the ids of the region names above; updateInfo posts the ids, not the names.
     */
    private int provinceId;
    private int cityId;
    private int countyId;
    private String weixin;
    private String qq;
    private String signature;
    private String memo;
    /**
     * This counter and the two below it are read-only here; nothing in this class changes them
     * after mapping or unparcelling.
     */
    private int poetryArtCount;
    private int concernCount;
    private int fansCount;
    /**
     * These three flags keep the raw int from the server, so callers compare numbers rather than
     * booleans.
     */
    private int hasPersonalPavilion;
    private int canWritePoetry;
    private int canPublishActive;
    /**
     * setIntegral changes the points balance locally without any server call.
     */
    private double integral;
    private int level;
    /**
     * The users this one follows, kept on the login user (Applicationc fills and changes it).
     */
    private List<UserBean> focusUsers = new ArrayList<>();

    public UserBean() {
    }

    /**
     * Scans the list in order by id and returns at the first match, so duplicate ids change
     * nothing. A null list, which setFocusUsers can set, or an empty list gives false. With
     * follows of ids 3 and 9, isFocus(9) is true and isFocus(4) is false.
     */
    public boolean isFocus(int userId) {
        if (focusUsers != null) {
            for (UserBean u : focusUsers) {
                if (u.getId() == userId) return true;
            }
        }
        return false;
    }

    public List<UserBean> getFocusUsers() {
        return focusUsers;
    }

    /**
     * This stores the caller's list object itself, so later changes to that list are seen by
     * isFocus.
     */
    public void setFocusUsers(List<UserBean> focusUsers) {
        this.focusUsers = focusUsers;
    }

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUuid() {
        return iconUuid;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCountyId() {
        return countyId;
    }

    public void setCountyId(int countyId) {
        this.countyId = countyId;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getPoetryArtCount() {
        return poetryArtCount;
    }

    public int getConcernCount() {
        return concernCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getHasPersonalPavilion() {
        return hasPersonalPavilion;
    }

    public int getCanWritePoetry() {
        return canWritePoetry;
    }

    public int getCanPublishActive() {
        return canPublishActive;
    }

    public double getIntegral() {
        return integral;
    }

    public void setIntegral(double integral) {
        this.integral = integral;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match UserBean(Parcel). The follow list stays on the login user.
        dest.writeInt(this.id);
        dest.writeString(this.nickName);
        dest.writeString(this.userName);
        dest.writeString(this.mobileNo);
        dest.writeString(this.password);
        dest.writeString(this.icon);
        dest.writeString(this.iconUuid);
        dest.writeInt(this.gender);
        dest.writeString(this.birthday);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeInt(this.provinceId);
        dest.writeInt(this.cityId);
        dest.writeInt(this.countyId);
        dest.writeString(this.weixin);
        dest.writeString(this.qq);
        dest.writeString(this.signature);
        dest.writeString(this.memo);
        dest.writeInt(this.poetryArtCount);
        dest.writeInt(this.concernCount);
        dest.writeInt(this.fansCount);
        dest.writeInt(this.hasPersonalPavilion);
        dest.writeInt(this.canWritePoetry);
        dest.writeInt(this.canPublishActive);
        // integral is a double, so it is paired with readDouble; writing it with writeInt would
        // shift every field read after it.
        dest.writeDouble(this.integral);
        // focusUsers is not written, so a copy rebuilt from a Parcel keeps the empty list from the
        // field initialiser, and its isFocus gives false for every id.
        dest.writeInt(this.level);
    }

    /**
     * Reads the fields in writeToParcel's exact order; a field added to one method must be added
     * at the same place in the other.
     */
    protected UserBean(Parcel in) {
        this.id = in.readInt();
        this.nickName = in.readString();
        this.userName = in.readString();
        this.mobileNo = in.readString();
        this.password = in.readString();
        this.icon = in.readString();
        this.iconUuid = in.readString();
        this.gender = in.readInt();
        this.birthday = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.provinceId = in.readInt();
        this.cityId = in.readInt();
        this.countyId = in.readInt();
        this.weixin = in.readString();
        this.qq = in.readString();
        this.signature = in.readString();
        this.memo = in.readString();
        this.poetryArtCount = in.readInt();
        this.concernCount = in.readInt();
        this.fansCount = in.readInt();
        this.hasPersonalPavilion = in.readInt();
        this.canWritePoetry = in.readInt();
        this.canPublishActive = in.readInt();
        this.integral = in.readDouble();
        this.level = in.readInt();
    }

    /**
     * This factory rebuilds a user from a Parcel; ResultEntity relies on it when it reads its
     * author back.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    /**
     * The common reply handling of these requests: dismisses the progress dialog it was told was
     * shown, reads the envelope, and on code 0 toasts the message (unless quiet) and calls fail().
     */
    private abstract static class Reply implements Callback.CommonCallback<String> {
        final BaseActivity context;
        /**
         * This must match whether the caller called showProgress before posting; a mismatch leaves
         * an open dialog up or calls dismissProgress with none shown.
         */
        final boolean progress;
        /**
         * Only the read-record request sets this, so every other request toasts the server's
         * message on code 0.
         */
        final boolean quiet;

        Reply(BaseActivity context, boolean progress, boolean quiet) {
            this.context = context;
            this.progress = progress;
            this.quiet = quiet;
        }

        /**
         * Called only when the code is not 0. It runs inside onSuccess's try, so an exception it
         * throws, including one from the caller's success handler, is logged and becomes fail().
         */
        abstract void ok(String result);

        /**
         * Called for a code-0 reply, an unreadable reply, an exception from ok(), or a network
         * error.
         */
        abstract void fail();

        @Override
        public void onSuccess(String result) {
            // The dialog is dismissed before parsing, so it closes even when the reply cannot be
            // read.
            if (progress) context.dismissProgress();
            try {
                HttpBean httpBean = HttpBean.parse(result);
                // Code 0 is the server's refusal; the reply is then handed to neither ok() nor any
                // mapping.
                if (httpBean.getCode() == 0) {
                    if (!quiet) ToastUtil.show(context, httpBean.getMessage());
                    fail();
                } else {
                    ok(result);
                }
            } catch (Exception e) {
                LogUtil.d(e, e.getMessage());
                fail();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The dialog also closes on a network error, before the caller hears of the failure.
            if (progress) context.dismissProgress();
            LogUtil.d(ex, ex.getMessage());
            fail();
        }

        /**
         * Cancellation leads to neither ok() nor fail(), so httpResult is not called on this path.
         */
        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    /** A reply that carries nothing but its code. */
    private static Reply done(BaseActivity context, boolean progress, boolean quiet, final IHttpResult httpResult) {
        // The reply body beyond its code is ignored, because IHttpResult.success() takes no
        // argument.
        return new Reply(context, progress, quiet) {
            @Override
            void ok(String result) {
                httpResult.success();
            }

            @Override
            void fail() {
                httpResult.error();
            }
        };
    }

    /** A reply whose "result" is one plain value, passed on as text. */
    private static Reply text(BaseActivity context, final IObjectHttpResult<String> httpResult) {
        // No dialog flag is set, and both requests built on this call no showProgress; a code-0
        // reply still toasts.
        return new Reply(context, false, false) {
            @Override
            void ok(String result) {
                // The reply is parsed again, this time as an InfoBean, to read its result as text,
                // after onSuccess has already checked the code.
                httpResult.success(InfoBean.parse(result).getResult());
            }

            @Override
            void fail() {
                httpResult.error();
            }
        };
    }

    /**
     * nameValues alternate name and value, so ("userId", "7", "page", "2") adds userId=7 and then
     * page=2. The count must be even, since with an odd count nameValues[i + 1] lies past the end.
     */
    private static RequestParams post(String url, String... nameValues) {
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        // The loop steps by two, so i always points at a name and i + 1 at its value.
        for (int i = 0; i < nameValues.length; i += 2) {
            params.addBodyParameter(nameValues[i], nameValues[i + 1]);
        }
        return params;
    }

    /**
     * 登录 by mobile number or, without one, by user name. On success the user becomes the login
     * user and its id, mobile, name and the password are stored for the next start.
     */
    public static void login(final BaseActivity context, final String mobileNo, String userName, final String password,
                             final IObjectHttpResult<UserBean> httpResult) {
        context.showProgress(R.string.toast_doing);
        // Both the mobile number and the user name are posted along with the password, three pairs
        // in all.
        x.http().post(post(URL.Login, "mobileNo", mobileNo, "userName", userName, "password", password),
                new Reply(context, true, false) {
                    @Override
                    void ok(String result) {
                        // The mapped user becomes the app-wide login user before anything is
                        // stored, so code reached from success() already sees it.
                        UserBean user = parseObject(result, UserBean.class);
                        Applicationc.getInstance().setLoginUser(user);
                        // The stored id is what OrderBean.getOrderId later reads under the same
                        // key, with -1 when absent.
                        PrefUtil.getInstance().putInt(context, Const.USER_ID, user.getId());
                        PrefUtil.getInstance().putString(context, Const.MOBILE_NO, user.getMobileNo());
                        // The USER_NAME key receives the nickname, not userName.
                        PrefUtil.getInstance().putString(context, Const.USER_NAME, user.getNickName());
                        // The password stored is the one passed in, not a value from the reply.
                        PrefUtil.getInstance().putString(context, Const.USER_PASSWORD, password);
                        httpResult.success(user);
                    }

                    @Override
                    void fail() {
                        httpResult.error();
                    }
                });
    }

    /**
     * 注册 a new account with the SMS code sent to the mobile number (see requestMsn). It does not
     * log in: the caller logs in with the same mobile number and password.
     */
    public static void register(BaseActivity context, String mobileNo, String code, String password, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        x.http().post(post(URL.Register, "mobileNo", mobileNo, "code", code, "password", password),
                done(context, true, false, httpResult));
    }

    /**
     * The user bound to a QQ (loginType 1) or WeChat (2) openId; an unbound openId ends in error().
     */
    public static void checkOpenId(BaseActivity context, String openId, int loginType, final IObjectHttpResult<UserBean> httpResult) {
        context.showProgress(R.string.toast_doing);
        // loginType is posted as text, so WeChat's 2 goes out as "2".
        x.http().post(post(URL.CheckOpenId, "openId", openId, "loginType", "" + loginType),
                new Reply(context, true, false) {
                    @Override
                    void ok(String result) {
                        // Unlike login, this sets no login user and stores nothing; the caller
                        // only gets the mapped user.
                        httpResult.success(parseObject(result, UserBean.class));
                    }

                    @Override
                    void fail() {
                        httpResult.error();
                    }
                });
    }

    /**
     * The user's current record, which replaces the login user.
     */
    public static void getUserInfo(BaseActivity context, String userId, final IObjectHttpResult<UserBean> httpResult) {
        // Posts without a progress dialog, yet a code-0 reply still toasts its message.
        x.http().post(post(URL.GetUserInfo, "userId", userId), new Reply(context, false, false) {
            @Override
            void ok(String result) {
                UserBean user = parseObject(result, UserBean.class);
                // Replaces the login user with the mapped record; unlike login, preferences are
                // left as they were.
                Applicationc.getInstance().setLoginUser(user);
                httpResult.success(user);
            }

            @Override
            void fail() {
                httpResult.error();
            }
        });
    }

    /**
     * Binds a QQ (loginType 1) or WeChat (2) openId to the account of that mobile number and
     * password; account is its nickname when it has none yet.
     */
    public static void updateUsersOpenid(BaseActivity context, String account, String mobile, String password,
                                         String openId, int loginType, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // The mobile number goes out under the name mobileNo and loginType as text, five pairs in
        // all.
        x.http().post(post(URL.UpdateUsersOpenid, "account", account, "mobileNo", mobile, "password", password,
                "openId", openId, "loginType", "" + loginType), done(context, true, false, httpResult));
    }

    /**
     * Asks the server to text a verification code to the mobile number.
     */
    public static void requestMsn(BaseActivity context, String mobile, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // This uses a dialog and toasts on refusal; the caller only learns success or error.
        x.http().post(post(URL.RequestMsn, "mobileNo", mobile), done(context, true, false, httpResult));
    }

    /**
     * Checks the code texted to the mobile number; a wrong code is refused.
     */
    public static void checkMsn(BaseActivity context, String mobile, String code, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // A wrong code comes back as code 0, which toasts the server's message and calls error().
        x.http().post(post(URL.CheckMsn, "mobileNo", mobile, "code", code), done(context, true, false, httpResult));
    }

    /**
     * Sets a new password for the mobile number whose code was just checked.
     */
    public static void changePwd(BaseActivity context, String mobile, String newPwd, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // Only the mobile number and the new password are posted; no code is sent with them.
        x.http().post(post(URL.ChangePwd, "mobileNo", mobile, "password", newPwd), done(context, true, false, httpResult));
    }

    /**
     * Saves the profile; icon is the uuid of the uploaded avatar. A null value is not sent and
     * leaves that field as it was.
     */
    public static void updateInfo(BaseActivity context, String id, String icon, String userName, String nickName,
                                  String gender, String birthday, String mobileNo, String provinceId, String cityId, String countyId,
                                  String signature, String qq, String weixin, String memo, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // There are fourteen name-and-value pairs here, 28 strings, which gives post() the even
        // count it needs; a new field needs both its name and its value.
        x.http().post(post(URL.UpdateInfo, "id", id, "icon", icon, "userName", userName, "nickName", nickName,
                "gender", gender, "birthday", birthday, "mobileNo", mobileNo, "provinceId", provinceId, "cityId", cityId,
                "countyId", countyId, "signature", signature, "qq", qq, "weixin", weixin, "memo", memo),
                done(context, true, false, httpResult));
    }

    /**
     * userId follows focusUserId.
     */
    public static void addFans(BaseActivity context, String userId, String focusUserId, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // Only the server changes here; this method leaves focusUsers on the login user as it was.
        x.http().post(post(URL.AddFans, "userId", userId, "focusUserId", focusUserId), done(context, true, false, httpResult));
    }

    /**
     * userId stops following focusUserId.
     */
    public static void cancelFans(BaseActivity context, String userId, String focusUserId, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // Only the server changes here; this method leaves focusUsers on the login user as it was.
        x.http().post(post(URL.CancelFans, "userId", userId, "focusUserId", focusUserId), done(context, true, false, httpResult));
    }

    /**
     * The user's albums with their pictures.
     */
    public static void getAlbum(BaseActivity context, String userId, final IListHttpResult<AlbumBean> httpResult) {
        // This runs with no progress dialog; the array class tells parseArray to build AlbumBean
        // elements.
        x.http().post(post(URL.GetAlbum, "userId", userId), new Reply(context, false, false) {
            @Override
            void ok(String result) {
                httpResult.success(parseArray(result, AlbumBean[].class));
            }

            @Override
            void fail() {
                httpResult.error();
            }
        });
    }

    /**
     * Puts the uploaded picture of that uuid into the user's album.
     */
    public static void addPhotoByUuid(BaseActivity context, String userId, String uuid, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // Only the uuid of an already uploaded file is posted; this call sends no image data.
        x.http().post(post(URL.AddPhotoByUuid, "userId", userId, "uuid", uuid), done(context, true, false, httpResult));
    }

    /**
     * 申请个人馆 of houseType (poet category) for poems of poemType.
     */
    public static void famousApply(BaseActivity context, String userId, String houseType, String poemType, String remark,
                                   IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // remark is posted as given along with the two types.
        x.http().post(post(URL.FamousApply, "userId", userId, "houseType", houseType, "poemType", poemType,
                "remark", remark), done(context, true, false, httpResult));
    }

    /**
     * The personal-hall status: "-2" never applied, "0" pending, "-1" refused, else open.
     */
    public static void getFamousApplyResult(BaseActivity context, String userId, IObjectHttpResult<String> httpResult) {
        // The status arrives as text through text(), so callers compare strings such as "0" or
        // "-2".
        x.http().post(post(URL.FamousApplyResult, "userId", userId), text(context, httpResult));
    }

    /**
     * The cash (yuan) the user may still take out today, as text.
     */
    public static void getLeftMaxExchangeCash(BaseActivity context, String userId, IObjectHttpResult<String> httpResult) {
        // The amount arrives unparsed as text through text(); any conversion is left to the
        // caller.
        x.http().post(post(URL.LeftMaxExchangeCash, "userId", userId), text(context, httpResult));
    }

    /**
     * 取现: spends integral points for amount yuan, paid to the Alipay (exchangeType "1"), WeChat
     * ("2") or bank ("3") account given.
     */
    public static void addExchange(BaseActivity context, String userId, String integral, String amount, String exchangeType,
                                   String aliPay, String wenxinPay, String bankName, String bankCardNum, String bankCode,
                                   String account, String associatedCode, String accountType, String cardType,
                                   String description, String orderId, String mobile, IHttpResult httpResult) {
        context.showProgress(R.string.toast_doing);
        // amount is posted under the name price, and integral gives the points spent; there are
        // sixteen pairs, so post() gets its even count.
        x.http().post(post(URL.AddExchange, "userId", userId, "integral", integral, "price", amount,
                "exchangeType", exchangeType, "aliPay", aliPay, "wenxinPay", wenxinPay, "bankName", bankName,
                "bankCardNum", bankCardNum, "bankCode", bankCode, "account", account, "associatedCode", associatedCode,
                "accountType", accountType, "cardType", cardType, "description", description, "orderId", orderId,
                "mobile", mobile), done(context, true, false, httpResult));
    }

    /**
     * One page of the user's cash-out requests.
     */
    public static void getExchangeList(BaseActivity context, String userId, int page, int rows,
                                       final IObjectHttpResult<ExchangeResultBean> httpResult) {
        // Paging ints become text: page 2 with rows 10 goes out as "2" and "10".
        x.http().post(post(URL.ExchangeList, "userId", userId, "page", "" + page, "rows", "" + rows),
                new Reply(context, false, false) {
                    @Override
                    void ok(String result) {
                        // The full reply text is mapped into one ExchangeResultBean page.
                        httpResult.success(parseObject(result, ExchangeResultBean.class));
                    }

                    @Override
                    void fail() {
                        httpResult.error();
                    }
                });
    }

    /**
     * Records that the user opened item themeId of module moduleId; it shows nothing.
     */
    public static void addReadRecord(BaseActivity context, String userId, String time, String themeId, String moduleId,
                                     IHttpResult httpResult) {
        // This is the only quiet request: no dialog and no toast on code 0, though error() is
        // still called.
        x.http().post(post(URL.AddReadRecord, "userId", userId, "time", time, "themeId", themeId, "moduleId", moduleId),
                done(context, false, true, httpResult));
    }
}
