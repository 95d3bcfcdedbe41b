/*
 * Shows one recitation item passed in the launching intent: its author, its counters, an audio
 * recording played through a VideoView, a picture slideshow and a paged comment list. initView
 * reads the item, either uses an existing local file or downloads one, and schedules the first
 * comment refresh. onResume loads pictures (the author's albums, else default covers) and starts a
 * five-second timer whose ticks, passed through the handler, swap the cover while playImage is
 * true. playMedia, onPause, onResume, onCompletion and onError switch playback and the slideshow
 * on and off together. Praise and flower requests bump the item's counters on success, and the
 * item is posted on EventBus when the activity is destroyed.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.andreabaccega.formedittextvalidator.NumericRangeValidator;
import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.CommentAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.AlbumBean;
import com.ralvazo.poem.bean.CommentBean;
import com.ralvazo.poem.bean.CommentListResultBean;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.GiftBean;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.PraiseBean;
import com.ralvazo.poem.bean.StaticModule;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.MathUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ScreenTools;
import com.ralvazo.poem.utils.ShareUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.ProgressWheel;
import com.ralvazo.poem.widget.RoundImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_lang_song_play)
public class LangSongPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener{

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.ptr_frame)
    PtrClassicFrameLayout mPtrFrame;

    @ViewInject(R.id.scrollView)
    ScrollView scrollView;

    @ViewInject(R.id.list_view)
    ListView mList;

    CommentAdapter mAdapter;

    List<CommentBean> comments;

    @ViewInject(R.id.name)
    TextView name;

    @ViewInject(R.id.txVip)
    TextView vip;

    @ViewInject(R.id.avater)
    RoundImageView avater;

    @ViewInject(R.id.frameLayout)
    View frameView;

    @ViewInject(R.id.cover_iv)
    ImageView cover;

    @ViewInject(R.id.time)
    TextView time;

    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;

    @ViewInject(R.id.play_view)
    VideoView mVideoView;

    @ViewInject(R.id.play_btn)
    ImageView btnPlay;

    @ViewInject(R.id.submit_btn)
    ImageView btnSubmit;

    @ViewInject(R.id.btnReport)
    TextView report;

    @ViewInject(R.id.empty)
    TextView empty;

    @ViewInject(R.id.icon1)
    TextView icon1;

    @ViewInject(R.id.icon2)
    TextView icon2;

    @ViewInject(R.id.icon3)
    TextView icon3;

    @ViewInject(R.id.icon4)
    TextView icon4;

    @ViewInject(R.id.icon5)
    TextView icon5;

    @ViewInject(R.id.icon6)
    TextView icon6;

    /**
     * Set from bean in sendFlower.
     */
    LangSongBean lsb;

    /**
     * The item being shown, read from the intent extra under Const.KEY; its counters are changed
     * in place by praise, gifts, comment loads and events, and the object is posted on EventBus in
     * onDestroy.
     */
    LangSongBean bean = null;

    MediaController mediaController;
    IOSCommonDialogUtil iosCommonDialogUtil;
    /**
     * Next comment page to request, starting at 1; loadComment advances it only while more pages
     * remain, and a pull to refresh resets it.
     */
    int page = 1;

    /**
     * Pictures for the slideshow: every image of every album of the author, or the default covers
     * when the author has no album; it is filled once and reused on later resumes.
     */
    List<PictureBean> albums;

    Timer mTimer;
    TimerTask mTimerTask;

    /**
     * Gate for the slideshow timer: ticks send a message only while this is true, so clearing it
     * pauses the pictures without cancelling the timer.
     */
    boolean playImage = false;

    /**
     * Count of slideshow ticks handled; it picks both the picture and the animation.
     */
    int index = 0;

    Animation animation;

    /**
     * The handler cycles through these five animations, one per picture change.
     */
    int[] anims = new int[]{ R.anim.alpha,R.anim.dialog_enter,R.anim.dialog_exit,R.anim.rotate,R.anim.scale };


    /**
     * Receives the timer's empty messages so the cover is changed on the handler's thread rather
     * than the timer's thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The picture is taken before index is incremented and the animation after, so they
            // are offset by one; with three pictures and the first tick, albums[0] is shown with
            // anims[1 % 5], the second animation.
            PictureBean pb = albums.get(index % albums.size());
            index++;

            animation = AnimationUtils.loadAnimation(getActivity(), anims[index%anims.length]);

            // 加载图片
            ImageUtil.getInstance().show(cover, R.drawable.cjhd_default, URL.ImageHost + pb.getUrl());

            // 设置动画
            cover.startAnimation(animation);
        }
    };

    @Override
    protected void initView() {
        super.initView();

        // Registered before the intent is checked, so onDestroy's unregister holds even when the
        // activity finishes at once.
        EventBus.getDefault().register(this);

        // Without an item there is nothing to show, so the activity closes; the else branch holds
        // all setup, so none of it runs in that case.
        if (!getIntent().hasExtra(Const.KEY)) {
            finish();
        } else {
            bean = getIntent().getExtras().getParcelable(Const.KEY);
            if (bean == null) {
                finish();
            } else {

                txTitle.setText(bean.getTitle());


                actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
                btnLeft.setImageResource(R.drawable.back);

                // Any exception while loading the avatar is swallowed so the rest of the setup
                // still runs.
                try {
                    ImageUtil.getInstance().showAvater(avater, bean.getUserId().getIcon());
                } catch (Exception e) {}

                // A value of 1 shows the vip label and, in ClickEvent, also picks which activity
                // the avatar opens.
                if (bean.getUserId().getHasPersonalPavilion() == 1) {
                    vip.setVisibility(View.VISIBLE);
                } else {
                    vip.setVisibility(View.GONE);
                }

                name.setText(bean.getUserId().getNickName());
                time.setText(bean.getTime());

                // Draws the counters the intent item already carries; LoadStatic later replaces
                // them with the server's values and draws them again.
                setStaticModule();

                mediaController = new MediaController(this);
                mediaController.setMediaPlayer(mVideoView);
                mVideoView.setOnCompletionListener(this);
                mVideoView.setOnErrorListener(this);


                // An existing local copy can be played at once; otherwise the play button stays
                // hidden until the download's onFinished makes the copy.
                if (bean.isExitsLocalFile()) {
                    pw.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);
                    localFileName = bean.getLocalFileName();
                } else {
                    downloadMediaFile();
                }

                // Created empty here so loadAlbums can fill it; loading starts from onResume, not
                // from this method.
                albums = new ArrayList<>();
                LoadStatic();

                int screenWidth = ScreenTools.instance(getActivity()).getScreenWidth();
                ViewGroup.LayoutParams params = frameView.getLayoutParams();
                // The cover frame is 1.25 times as tall as it is wide; for a 1080-pixel-wide
                // screen it becomes 1350 pixels tall.
                params.height = (int)(screenWidth*1.25);
                frameView.setLayoutParams(params);

                comments = new ArrayList<>();
                mAdapter = new CommentAdapter(getActivity(),comments);
                mList.setAdapter(mAdapter);

                // BOTH allows pull down to refresh and pull up to load more; loadComment narrows
                // this to REFRESH once the last page is in.
                mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
                mPtrFrame.setLastUpdateTimeRelateObject(this);
                mPtrFrame.setPtrHandler(new PtrDefaultHandler2(){

                    @Override
                    public void onLoadMoreBegin(PtrFrameLayout frame) {
                        loadComment();
                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        // A refresh starts the list over: load-more is allowed again, the shown
                        // comments are dropped and page 1 is requested.
                        mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
                        mAdapter.clear();
                        page = 1;
                        loadComment();
                    }

                    @Override
                    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                        // The scroll view is passed instead of the content view, so load-more is
                        // judged by the scroll view's position, which is what the user actually
                        // scrolls.
                        return super.checkCanDoLoadMore(frame, scrollView, footer);
                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        return super.checkCanDoRefresh(frame, scrollView, header);
                    }
                });
                mPtrFrame.setResistance(1.7f);
                mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
                mPtrFrame.setDurationToClose(1000);
                mPtrFrame.setPullToRefresh(false);
                // The refresh one second after setup runs onRefreshBegin, which is how the first
                // comment page gets loaded.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.autoRefresh();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Requests the current page of comments, ten per page, for this item; each success appends to
     * the adapter and either advances page or ends paging.
     */
    private void loadComment() {
        CommentListResultBean.loadComment(getActivity(), "" + bean.getId(), "5", "1", page, 10, new IObjectHttpResult<CommentListResultBean>() {
            @Override
            public void success(CommentListResultBean object) {
                // Set here so the empty label can show only once a reply has come back.
                mList.setEmptyView(empty);
                mPtrFrame.refreshComplete();
                if (object == null) {
                    LogUtil.d(TAG,"PoemListResultBean is null");
                } else {
                    // The total comment count from the server replaces the item's count;
                    // setStaticModule is not called here, so the label changes only on the next
                    // redraw.
                    bean.setCommentCount(object.getTotalElements());
                    mAdapter.addAll(object.getComments());
                    mAdapter.notifyDataSetChanged();
                    if (page == 1) {
                        // Only the first page scrolls the scroll view back to the top; later pages
                        // keep the user's position.
                        scrollView.smoothScrollTo(2,0);
                    }

                    // The list sits inside a scroll view, so its height is reset to fit every row
                    // after rows are added.
                    ScreenTools.instance(getActivity()).setListViewHeightBasedOnChildren2(mList);

                    // With totalPages 3, page goes 1 to 2 to 3; at page 3 the check holds,
                    // load-more is switched off and page stays 3.
                    if (object.getTotalPages() <= page) {
                        mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
                        return;
                    }
                    page++;

                }
            }

            @Override
            public void error() {
                mPtrFrame.refreshComplete();
            }
        });
    }

    /**
     * Fetches the item's counters from the server and, if any come back, keeps the first entry on
     * the item and redraws; an empty reply leaves the intent's counters on screen.
     */
    private void LoadStatic() {
        StaticModule.getStatic(getActivity(), "5", "" + bean.getId(), new IListHttpResult<StaticModule>() {
            @Override
            public void success(List<StaticModule> list) {
                if (list != null && list.size() > 0){
                    bean.setStaticModule(list.get(0));
                    setStaticModule();
                }
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Copies the six counters from bean into the icon labels; called after each change to bean's
     * counters.
     */
    private void setStaticModule() {
        icon1.setText("" + bean.getPraiseCount());
        icon2.setText("" + bean.getCollectCount());
        icon3.setText("" + bean.getReadCount());
        icon4.setText("" + bean.getFlowersCount());
        icon5.setText("" + bean.getCommentCount());
        icon6.setText("" + bean.getShareCount());
    }

    /**
     * Runs on every resume: once pictures are loaded, it only restarts the timer; otherwise it
     * fetches the author's albums, falling back to default covers when there are none.
     */
    private void loadAlbums() {
        if (albums != null && albums.size() > 0){
            displayAlbums();
        } else {
            // 获取相册
            UserBean.getAlbum(getActivity(), "" + bean.getUserId().getId(), new IListHttpResult<AlbumBean>() {
                @Override
                public void success(List<AlbumBean> list) {
                    if (list != null && list.size() > 0){
                        for (AlbumBean album : list){
                            albums.addAll(album.getImages());
                        }
                        setCoverImage();
                        // If playback started before the pictures arrived, the slideshow starts
                        // now; otherwise playMedia starts it later.
                        if (mVideoView.isPlaying()){
                            playImages();
                        }
                        // The read record is sent only after pictures load here or in getCovers,
                        // so a failed album request sends none.
                        addReadRecord();
                    } else {
                        getCovers();
                    }
                }

                @Override
                public void error() {

                }
            });
        }
    }

    private void getCovers() {
        // 没有相册，拉取默认封面
        PictureBean.getCovers(getActivity(), new IListHttpResult<PictureBean>() {
            @Override
            public void success(List<PictureBean> list) {
                if (list != null && list.size() > 0){
                    albums.addAll(list);
                }
                // The cover and read record go through even when no default covers come back;
                // setCoverImage then leaves the cover as it was.
                setCoverImage();
                if (mVideoView.isPlaying()){
                    playImages();
                }
                addReadRecord();
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Shows the first picture without animation; used once pictures load and when playback ends or
     * fails.
     */
    private void setCoverImage(){
        if (albums != null && albums.size() > 0){
            PictureBean pb = albums.get(0);
            ImageUtil.getInstance().show(cover, R.drawable.cjhd_default, URL.ImageHost + pb.getUrl());
        }
    }

    /**
     * The flag is set even with no pictures yet, so pictures that arrive later in loadAlbums or
     * getCovers still start the slideshow.
     */
    private void playImages(){
        playImage = true;
        if (albums != null && albums.size() > 0){
            displayAlbums();
        }
    }

    /**
     * Sends the user id from preferences, or -1 when none is stored, with the current time in
     * milliseconds; the reply is ignored.
     */
    private void addReadRecord(){
        UserBean.addReadRecord(getActivity(),
                "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID,-1),
                "" + System.currentTimeMillis(),
                "" + bean.getId(),
                "5",
                new IHttpResult() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void error() {

                    }
                });

    }

    /**
     * Cancelling the old timer first keeps only one slideshow running; each call starts a new
     * timer that fires at once and then every 5000 ms.
     */
    private void displayAlbums() {
        // 停止已有的轮播定时器
        if (mTimer != null){
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                if (playImage){
                    handler.sendEmptyMessage(0);
                }
            }
        };

        mTimer.schedule(mTimerTask, 0, 5 * 1000);
    }

    /**
     * Downloads the recording to the item's download path and drives the progress wheel, whose
     * progress runs from 0 to 360.
     */
    private void downloadMediaFile() {
        String url = bean.getFileUrl();
        RequestParams params = new RequestParams(url);
        // Points localFileName at the download path first; onFinished copies from this path and
        // then moves it to the local copy.
        localFileName = bean.getDownloadFileName();
        params.setSaveFilePath(localFileName);
        params.setLoadingUpdateMaxTimeSpan(300);
        params.setExecutor(new PriorityExecutor(2, true));

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                // While queued the wheel is hidden and reset, so it starts at 0% when onStarted
                // shows it.
                pw.setVisibility(View.GONE);
                pw.setProgress(0);
                pw.setText("0%");
            }

            @Override
            public void onStarted() {
                pw.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is the downloaded share of 360; with 250 of 1000 bytes, percent is
                // 0.25, the wheel is set to ceil(90.0) = 90 and the text reads 25%.
                double percent = (double)current/total;
                NumberFormat nf = NumberFormat.getPercentInstance();
                nf.setMinimumFractionDigits(0);
                pw.setProgress((int)Math.ceil(360*percent));
                pw.setText(nf.format(percent));
            }

            @Override
            public void onSuccess(File result) {
                // Forces the wheel to full before hiding it, in case the last progress call came
                // in under 100%.
                pw.setProgress(360);
                pw.setText("100%");
                pw.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pw.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                pw.setVisibility(View.GONE);
            }

            // Called after success, error and cancel alike. The steps run in order: copy the
            // downloaded file to the local name, clear the download directory, then point
            // localFileName at the copy. After that, playMedia always plays the copy, never the
            // downloaded file. Play is offered only once the copy exists.
            @Override
            public void onFinished() {
                // 复制音频第二份
                FileUtil.copyFile(getBaseContext(), localFileName, bean.getLocalFileName());
                FileUtil.deleteDirectory("sdcard/ShiYuan/", false);
                localFileName = bean.getLocalFileName();
                // The play button comes back only if the copy exists, so playMedia is offered only
                // for the local file.
                if (bean.isExitsLocalFile()) btnPlay.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * One handler for nine views, bound by the xUtils Event annotation; each id maps to one action
     * below.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft,R.id.avater, R.id.btnComment, R.id.btnFlower, R.id.btnReport, R.id.btnZan, R.id.btnShare, R.id.play_btn,R.id.submit_btn })
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.avater:
                // The same pavilion flag that shows the vip label decides which of the two
                // activities opens; both get the author under Const.KEY.
                if (bean.getUserId().getHasPersonalPavilion() == 1) {
                    startActivity(new Intent(getActivity(), SrxqActivity.class).putExtra(Const.KEY, bean.getUserId()));
                } else {
                    startActivity(new Intent(getActivity(), ZmsrJjActivity.class).putExtra(Const.KEY, bean.getUserId()));
                }
                break;
            case R.id.btnShare:
                ShareUtil.showShare(getActivity(), "原创诗歌", bean.getTitle(), new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                break;
            case R.id.btnComment:
                // Passes the module code "5", the item id and its title; comment counts come back
                // through the EventBus event handled in onEventMainThread.
                startActivity(new Intent(getActivity(), CommentActivity.class)
                        .putExtra(Const.KEY_MODULE, "5")
                        .putExtra(Const.KEY_THEME,bean.getId())
                        .putExtra(Const.KEY,bean.getTitle()));
                break;
            case R.id.btnFlower:
                sendFlower();
                break;
            case R.id.btnZan:
                praise();
                break;
            case R.id.play_btn:
                playMedia();
                break;
            case R.id.submit_btn:
                // The current activity closes first, then KeDuActivity is started.
                finish();
                startActivity(new Intent(getActivity(), KeDuActivity.class));
                break;
            case R.id.btnReport:
                ToastUtil.show(getActivity(), "举报");
                break;
        }
    }

    /**
     * Does nothing until localFileName is set; it restarts from the beginning each time, and
     * onResume seeks afterwards to restore the position.
     */
    private void playMedia() {
        if (!TextUtils.isEmpty(localFileName)){
            mVideoView.setVideoPath(localFileName);
            mVideoView.setMediaController(mediaController);
            mVideoView.start();
            btnPlay.setVisibility(View.GONE);
            // Starts the slideshow alongside the audio; onCompletion and onError clear the same
            // flag.
            playImages();
        }
    }

    /**
     * Sends the user id, or -1 when none is stored, with the item id and the current time; on
     * success the local praise count rises by one and the counters are redrawn.
     */
    private void praise() {
        PraiseBean.praise(getActivity(),
                "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID,-1),
                "" + bean.getId(),
                "5",
                String.valueOf(System.currentTimeMillis()),
                new IHttpResult() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "点赞成功");
                        bean.addPraiseCount();
                        setStaticModule();
                    }

                    @Override
                    public void error() {

                    }
                });
    }

    /**
     * Looks up the flower gift from the server first, then opens the count dialog with that gift's
     * price.
     */
    private void sendFlower() {
        lsb = bean;
        GiftBean.getGiftById(getActivity(), GiftBean.flower, new IObjectHttpResult<GiftBean>() {
            @Override
            public void success(GiftBean object) {
                sendFlower(getActivity(),object);
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Number field of the flower dialog; rebuilt on each sendFlower call and read by
     * getTextContent and Confirm.
     */
    private FormEditText numForm;
    private TextView content;
    /**
     * Recomputes cost from the typed count and writes the price line; an empty field counts as 0,
     * and input that fails to parse throws and is swallowed, leaving sendNum, spendScore and the
     * text unchanged.
     */
    private void getTextContent(GiftBean gift){
        try {
            String num = numForm.getText().toString();
            if (TextUtils.isEmpty(num)){
                num = "0";
            }
            sendNum = Integer.valueOf(num);
            // With 3 flowers at 10 points each, spendScore is 30; sendGift later subtracts exactly
            // this value.
            spendScore = sendNum * gift.getIntegral();
            String str = String.format("需要%s积分，剩余%s积分", MathUtil.getDecimalFormat(spendScore), MathUtil.getDecimalFormat(Applicationc.getInstance().getLoginUser().getIntegral()));

            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.leitai_red));
            ForegroundColorSpan redSpan2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.leitai_red));
            // Colours the text between the first two marker characters and between the third and
            // the last one, which are where the two formatted numbers sit.
            builder.setSpan(redSpan, str.indexOf("要") + 1, str.indexOf("积"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(redSpan2, str.indexOf("余") + 1, str.lastIndexOf("积"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(builder);

        } catch (Exception e) {

        }
    }

    /**
     * Count and cost of the pending gift, updated on every keystroke and read by Confirm and
     * sendGift.
     */
    int sendNum = 0;
    double spendScore = 0D;
    private void sendFlower(final BaseActivity activity, final GiftBean gift) {
        View v = View.inflate(activity, R.layout.layout_send_flower_input, null);
        numForm = (FormEditText) v.findViewById(R.id.number);
        content = (TextView) v.findViewById(R.id.content);
        // Largest count the user can afford; with 95 points and a 10-point gift it is floor(9.5) =
        // 9, so the validator accepts 1 to 9.
        final int maxSendCount = (int) Math.floor(Applicationc.getInstance().getLoginUser().getIntegral() / gift.getIntegral());
        numForm.addValidator(new NumericRangeValidator(String.format("输入范围%d-%d", 1, maxSendCount), 1, maxSendCount));
        // Fills the price line for the empty field before any typing.
        getTextContent(gift);
        numForm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getTextContent(gift);
            }
        });
        iosCommonDialogUtil = new IOSCommonDialogUtil(activity, "", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                // A valid count parses again, closes the dialog and sends; an invalid one
                // redirects to MyScoreActivity only when the last computed cost exceeds the user's
                // points, and otherwise leaves the dialog open.
                if (numForm.testValidity()) {
                    String num = numForm.getText().toString();
                    try {
                        sendNum = Integer.valueOf(num);
                        iosCommonDialogUtil.dismiss();
                        sendGift();
                    } catch (Exception e) {

                    }
                } else {
                    if (Applicationc.getInstance().getLoginUser().getIntegral() < spendScore){
                        ToastUtil.show(getActivity(),"积分不够，请先充值");
                        iosCommonDialogUtil.dismiss();
                        startActivity(new Intent(getActivity(), MyScoreActivity.class).putExtra(Const.KEY, 1));
                    }
                }
            }

            @Override
            public void Cancel() {

            }
        });
        iosCommonDialogUtil.show();
    }

    /**
     * Sends the sender's id, or -1 when none is stored, the author's id, the item id, the count
     * and the time; on success the user's points drop by spendScore and the flower count rises by
     * sendNum.
     */
    private void sendGift(){
        // 送礼
        GiftBean.sendGift(getActivity(),
                "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID,-1),
                "" + bean.getUserId().getId(),
                "" + bean.getId(),
                sendNum,"5",
                GiftBean.flower,
                String.valueOf(System.currentTimeMillis()),
                new IHttpResult() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "成功送花");
                        Applicationc.getInstance().updateLoginUserIntegral(-spendScore);
                        bean.addFlowersCount(sendNum);
                        setStaticModule();
                    }

                    @Override
                    public void error() {

                    }
                });
    }

    String fileUrl;

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView.isPlaying()){
            // A position is saved only if audio was playing. -1 marks that nothing was saved;
            // onResume plays again from there and clears it. The pictures stop with the audio.
            mPositionWhenPaused = mVideoView.getCurrentPosition();
            mVideoView.stopPlayback();
            playImage = false;
        }

    }

    /**
     * Position in milliseconds saved by onPause; -1 means no playback to restore.
     */
    int mPositionWhenPaused = -1;

    @Override
    protected void onResume() {
        super.onResume();
        // playMedia sets the path and starts playback before seekTo, so the seek applies to the
        // newly opened file.
        if (mPositionWhenPaused >= 0){
            playMedia();
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }

        // Called on every resume, so the slideshow timer is restarted each time the activity
        // returns.
        loadAlbums();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer and task are cancelled so no more ticks reach the handler after the activity
        // is gone.
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // Posts the item with its updated counters to EventBus subscribers; skipped when the
        // activity closed without an item.
        if (bean != null) EventBus.getDefault().post(bean);
        EventBus.getDefault().unregister(this);
    }

    String localFileName;

    /**
     * Offers play again, detaches the controller and stops picture changes; the timer keeps
     * running but its ticks send nothing until playback restarts.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        btnPlay.setVisibility(View.VISIBLE);
        mVideoView.setMediaController(null);

        playImage = false;
        setCoverImage();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.show(getActivity(), "播放异常");

        setCoverImage();

        playImage = false;
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }
    /**
     * Only the comment-refresh key is handled: its count replaces the item's comment count and the
     * counters are redrawn; other keys are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventAction action) {
        switch (action.getKey()) {
            case "key_langsong_refresh":
                bean.setCommentCount(action.getCount());
                setStaticModule();
                break;
        }
    }
}
