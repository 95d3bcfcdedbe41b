/*
 * Plays one media item passed in the launching intent, shows its author, intro and six counters,
 * and lists its comments in pages under a pull-to-refresh frame. initView is the entry point: it
 * checks the extra, fills the header, then either marks an existing local file as playable or
 * downloads it, and finally schedules the first comment refresh. The shared bean is changed by
 * share, praise, flower and event callbacks, each followed by updateInfo to redraw the counters,
 * and it is posted on the event bus when the screen is destroyed. Video position survives pause
 * and the full-screen screen through mPositionWhenPaused. Sending flowers runs a gift lookup, then
 * an input dialog, then the send request.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.andreabaccega.formedittextvalidator.NumericRangeValidator;
import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.CommentAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.CommentBean;
import com.ralvazo.poem.bean.CommentListResultBean;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.GiftBean;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.PraiseBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.player.MediaController;
import com.ralvazo.poem.player.VideoView;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_sgyy_play)
public class SgyyPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Event key handled in onEventMainThread; an EventAction carrying it replaces the comment
     * count.
     */
    public static final String REFRESH = "sgyy_refresh";

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.btnReport)
    TextView report;
    @ViewInject(R.id.avater)
    RoundImageView avater;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.txVip)
    TextView vip;
    @ViewInject(R.id.cover_iv)
    ImageView cover;
    @ViewInject(R.id.play_view)
    VideoView mVideoView;
    @ViewInject(R.id.play_btn)
    ImageView btnPlay;
    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;
    MediaController mediaController;
    /**
     * Playback position saved when playback is stopped; -1 means nothing to restore, and onResume
     * resets it to -1 after seeking.
     */
    int mPositionWhenPaused = -1;
    @ViewInject(R.id.memo)
    TextView memo;
    @ViewInject(R.id.list_view)
    ListView mList;
    CommentAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; the adapter's clear and addAll change it, and it is never
     * replaced after setup.
     */
    List<CommentBean> comments;
    @ViewInject(R.id.ptr_frame)
    PtrClassicFrameLayout mPtrFrame;
    /**
     * Next comment page to request, starting at 1; loadComment advances it only after a successful
     * page that is not the last.
     */
    int page = 1;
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
    @ViewInject(R.id.scrollView)
    ScrollView scrollView;
    @ViewInject(R.id.empty)
    TextView empty;
    @ViewInject(R.id.frameLayout)
    View frameView;
    /**
     * Path handed to the video view. It holds the download target during a download and is
     * switched to the copied local file in onFinished; playMedia does nothing while it is empty.
     */
    String localFileName;

    @Override
    protected void initView() {
        super.initView();
        // Registered before the extra checks, so onDestroy, which always unregisters, stays
        // balanced even when the screen finishes at once.
        EventBus.getDefault().register(this);
        if (!getIntent().hasExtra(Const.KEY)) {
            finish();
        } else {
            bean = getIntent().getExtras().getParcelable(Const.KEY);
            if (bean == null) {
                finish();
            } else {
                // Records the view with the stored user id, or -1 when none is stored; the outcome
                // is ignored because both callbacks are empty.
                UserBean.addReadRecord(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", System.currentTimeMillis() + "", bean.getId() + "", "4", new IHttpResult() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void error() {

                    }
                });

                txTitle.setText(bean.getTitle());
                actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
                btnLeft.setImageResource(R.drawable.back);


                // Without a cover picture the play button is hidden too; it can then only reappear
                // through the local-file branch below or after a download.
                if (TextUtils.isEmpty(bean.getPicUrl())) {
                    cover.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.GONE);
                } else {
                    cover.setVisibility(View.VISIBLE);
                    showCover();
                }

                // Avatar failures are swallowed so the rest of the header is still filled.
                try {
                    ImageUtil.getInstance().showAvater(avater, bean.getUserId().getIcon());
                } catch (Exception e) {

                }
                // A getHasPersonalPavilion value of 1 shows the vip label; the avatar click in
                // ClickEvent uses the same test.
                if (bean.getUserId().getHasPersonalPavilion() == 1) {
                    vip.setVisibility(View.VISIBLE);
                } else {
                    vip.setVisibility(View.GONE);
                }

                name.setText(bean.getUserId().getNickName());
                time.setText(bean.getTime());

                try {
                    // A blank intro shows two empty lines rather than an empty view; HTML parse
                    // failures are swallowed.
                    if (!TextUtils.isEmpty(bean.getIntro())) {
                        memo.setText(Html.fromHtml(bean.getIntro()));
                    } else {
                        memo.setText("\n\n");
                    }
                } catch (Exception e) {

                }

                icon1.setText(bean.getPraiseCount() + "");
                icon2.setText(bean.getCollectCount() + "");
                icon3.setText(bean.getReadCount() + "");
                icon4.setText(bean.getFlowersCount() + "");
                icon5.setText(bean.getCommentCount() + "");
                icon6.setText(bean.getShareCount() + "");


                // The controller drives mVideoView; its full-screen callback hands the current
                // position to FullScreenActivity, sending -1 when nothing is playing.
                mediaController = new MediaController(this);
                mediaController.setMediaPlayer(mVideoView);

                mediaController.setClickIsFullScreenListener(new MediaController.onClickIsFullScreenListener() {
                    @Override
                    public void setOnClickIsFullScreen() {
                        // Stopping here also leaves mPositionWhenPaused set, so onResume seeks
                        // back to this position when the user returns.
                        if (mVideoView.isPlaying()) {
                            mPositionWhenPaused = mVideoView.getCurrentPosition();
                            mVideoView.stopPlayback();
                        }
                        startActivity(new Intent(getActivity(), FullScreenActivity.class).putExtra("key_position", mPositionWhenPaused).putExtra(Const.KEY, bean));
                    }
                });

                mVideoView.setOnCompletionListener(this);
                mVideoView.setOnErrorListener(this);
                // The surface is fixed at a 4:3 shape from the screen width, matching the frame
                // height set below; a 1080-pixel-wide screen gives 1080 by 810.
                mVideoView.getHolder().setFixedSize(ScreenTools.instance(getActivity()).getScreenWidth(), (int) (ScreenTools.instance(getActivity()).getScreenWidth() * 0.75));

                // A file already on disk skips the download, so the spinner is hidden and play is
                // offered at once.
                if (bean.isExitsLocalFile()) {
                    pw.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);
                    localFileName = bean.getLocalFileName();
                } else {
                    downloadMediaFile();
                }
                int width = ScreenTools.instance(getActivity()).getScreenWidth();
                ViewGroup.LayoutParams params = frameView.getLayoutParams();
                params.height = (int) (width * 0.75);
                frameView.setLayoutParams(params);

                comments = new ArrayList<>();
                mAdapter = new CommentAdapter(getActivity(), comments);
                mList.setAdapter(mAdapter);

                // Both directions are enabled: pulling down restarts from page 1, pulling up
                // fetches the next page.
                mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
                mPtrFrame.setLastUpdateTimeRelateObject(this);
                mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
                    @Override
                    public void onLoadMoreBegin(PtrFrameLayout frame) {
                        loadComment();
                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        mPtrFrame.setMode(PtrFrameLayout.Mode.BOTH);
                        // Clearing the adapter and resetting page before loading keeps a refresh
                        // from appending page 1 after pages already shown; the mode is set back to
                        // BOTH because an earlier last page switched it to REFRESH.
                        mAdapter.clear();
                        page = 1;
                        loadComment();
                    }

                    @Override
                    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                        // The scroll view, not the frame content, is passed to the default checks,
                        // so pulls are allowed based on whether the scroll view sits at its top or
                        // bottom.
                        return super.checkCanDoLoadMore(frame, scrollView, footer);
                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        return super.checkCanDoRefresh(frame, scrollView, header);
                    }
                });
                // Pull tuning: resistance 1.7, a release must pass 1.2 times the header height,
                // and the header takes 1000 ms to close; setPullToRefresh(false) makes refresh
                // fire on release rather than while pulling.
                mPtrFrame.setResistance(1.7f);
                mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
                mPtrFrame.setDurationToClose(1000);
                mPtrFrame.setPullToRefresh(false);
                // The first page is loaded by an automatic refresh one second after setup, which
                // goes through onRefreshBegin and so resets page and adapter.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.autoRefresh();
                    }
                }, 1000);

            }
        }
    }

    private void loadComment() {
        // Requests ten comments of the current page for this item.
        CommentListResultBean.loadComment(getActivity(), bean.getId() + "", "4", "1", page, 10, new IObjectHttpResult<CommentListResultBean>() {
            @Override
            public void success(CommentListResultBean object) {
                // The empty view is attached only after the first reply, so the empty text does
                // not show while the first page is still loading.
                mList.setEmptyView(empty);
                mPtrFrame.refreshComplete();
                if (object == null) {
                    LogUtil.d(TAG, "PoemListResultBean is null");
                } else {
                    // The server total replaces the local comment count, though the counters are
                    // not redrawn here.
                    bean.setCommentCount(object.getTotalElements());

                    mAdapter.addAll(object.getComments());
                    mAdapter.notifyDataSetChanged();
                    if (page == 1) {
                        scrollView.smoothScrollTo(2, 0);
                    }
                    // The list sits inside the scroll view, so its height is recomputed from its
                    // children after each page.
                    ScreenTools.instance(getActivity()).setListViewHeightBasedOnChildren2(mList);

                    // Example with 3 total pages: page 1 loads and page becomes 2, page 2 loads
                    // and page becomes 3, page 3 loads and load-more is switched off with page
                    // left at 3. A reply with 0 total pages also switches it off.
                    if (object.getTotalPages() <= page) {
                        mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
                    } else {
                        page++;
                    }
                }
            }

            @Override
            public void error() {
                // On failure page is not advanced, so the next pull retries the same page.
                mPtrFrame.refreshComplete();
            }
        });
    }

    private void downloadMediaFile() {

        // The file is first saved under the download file name; onFinished copies it to the local
        // file name that play uses.
        String url = bean.getVideoUrl();
        RequestParams params = new RequestParams(url);

        localFileName = bean.getDownloadFileName();
        params.setSaveFilePath(localFileName);
        // Progress callbacks come at most once per 300 ms, and the download runs on an executor
        // with two threads in first-in-first-out order.
        params.setLoadingUpdateMaxTimeSpan(300);
        params.setExecutor(new PriorityExecutor(2, true));
        x.http().get(params,
                new Callback.ProgressCallback<File>() {

                    @Override
                    public void onWaiting() {
                        // While queued the spinner is hidden and reset; it appears only once the
                        // transfer starts.
                        pw.setVisibility(View.GONE);
                        pw.setProgress(0);
                        pw.setText("0%");
                    }

                    @Override
                    public void onStarted() {
                        pw.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isDownloading) {
                        // The spinner is drawn in degrees: 50 of 200 bytes gives 0.25, a 90-degree
                        // sweep and the text 25%; ceil rounds partial degrees up.
                        double percent = (double) current / total;
                        NumberFormat nf = NumberFormat.getPercentInstance();
                        nf.setMinimumFractionDigits(0);

                        pw.setProgress((int) Math.ceil(percent * 360));
                        pw.setText(nf.format(percent));
                    }

                    @Override
                    public void onSuccess(File result) {
                        // Success forces a full circle and then hides the spinner.
                        pw.setProgress(360);
                        pw.setText("100%");
                        pw.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellation only hide the spinner; onFinished still runs
                        // after them.
                        pw.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        pw.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinished() {
                        // The download is saved under the download file name. Here it is copied to
                        // the local file name and the directory is cleared, and from then on
                        // localFileName points at the copy that playMedia uses. Play is offered
                        // only once that copy exists, so not after a failed download.
                        FileUtil.copyFile(getBaseContext(), localFileName, bean.getLocalFileName());
                        FileUtil.deleteDirectory("sdcard/ShiYuan/", false);
                        localFileName = bean.getLocalFileName();
                        if (bean.isExitsLocalFile()) btnPlay.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showCover() {
        ImageUtil.getInstance().show(cover, bean.getPicUrl());
    }

    /**
     * The item shown on this screen, read from the intent in initView; every handler below reads
     * or updates it.
     */
    YiYan bean = null;

    @Event(value = {R.id.btnLeft, R.id.btnShare, R.id.btnComment, R.id.btnFlower, R.id.btnZan, R.id.submit_btn, R.id.play_btn, R.id.avater, R.id.btnReport})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                playMedia();
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.avater:
                // A getHasPersonalPavilion value of 1 opens SrxqActivity, any other value
                // ZmsrJjActivity, both given the author.
                if (bean.getUserId().getHasPersonalPavilion() == 1) {
                    startActivity(new Intent(getActivity(), SrxqActivity.class).putExtra(Const.KEY, bean.getUserId()));
                } else {
                    startActivity(new Intent(getActivity(), ZmsrJjActivity.class).putExtra(Const.KEY, bean.getUserId()));
                }
                break;
            case R.id.btnShare:
                // Only a completed share raises the local share count; errors and cancellation
                // leave it unchanged.
                ShareUtil.showShare(getActivity(), "\u8bd7\u6b4c\u827a\u6f14", bean.getTitle(), new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        bean.addShareCount();
                        updateInfo();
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
                // The comment screen gets the module code "4", the item id and the title.
                startActivity(new Intent(getActivity(), CommentActivity.class).putExtra(Const.KEY_MODULE, "4").putExtra(Const.KEY_THEME, bean.getId()).putExtra(Const.KEY, bean.getTitle()));
                break;
            case R.id.btnFlower:
                sendFlower();
                break;
            case R.id.btnZan:
                praise();
                break;
            case R.id.submit_btn:
                startActivity(new Intent(getActivity(), WuBanZhouActivity.class));
                break;
            case R.id.btnReport:
                // Reporting only shows a toast here.
                ToastUtil.show(getActivity(),"\u4e3e\u62a5");
                break;
        }
    }

    private void playMedia() {
        if (!TextUtils.isEmpty(localFileName)) {
            // The cover is hidden only when the file name contains "mp4"; other media keep the
            // cover visible while they play.
            if (bean.getFileName().contains("mp4")) {
                cover.setVisibility(View.GONE);
            }
            mVideoView.setVideoPath(localFileName);
            mVideoView.setMediaController(mediaController);
            mVideoView.start();
            btnPlay.setVisibility(View.GONE);


            // start once more after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoView.start();
                }
            }, 500);
        }
    }

    @Subscribe
    public void onEventMainThread(EventAction action) {
        // Only the REFRESH key is handled; other keys are ignored.
        switch (action.getKey()) {
            case REFRESH:
                bean.setCommentCount(action.getCount());
                updateInfo();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posting the changed bean hands the counts updated here to other subscribers; it is
        // skipped when the screen finished without an item.
        if (bean != null) EventBus.getDefault().post(bean);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped, not paused, so onResume has to seek back using the saved position.
        if (mVideoView.isPlaying()) {
            mPositionWhenPaused = mVideoView.getCurrentPosition();
            mVideoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The position is used once, so a later resume without a new stop does not seek again.
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
    }

    private void updateInfo() {
        // Redraws all six counters from bean; called after every local count change.
        icon1.setText(bean.getPraiseCount() + "");
        icon2.setText(bean.getCollectCount() + "");
        icon3.setText(bean.getReadCount() + "");
        icon4.setText(bean.getFlowersCount() + "");
        icon5.setText(bean.getCommentCount() + "");
        icon6.setText(bean.getShareCount() + "");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Finished playback restores the play button and detaches the controller from the view.
        btnPlay.setVisibility(View.VISIBLE);
        mVideoView.setMediaController(null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.show(getActivity(), "\u64ad\u653e\u5f02\u5e38");
        // Shows a toast and returns false, so the error is not reported to the video view as
        // handled.
        return false;
    }

    private void praise() {
        // Each success raises the local praise count by one and redraws the counters; failures are
        // ignored.
        PraiseBean.praise(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", bean.getId() + "", "4", String.valueOf(System.currentTimeMillis()), new IHttpResult() {
            @Override
            public void success() {
                ToastUtil.show(getActivity(), "\u70b9\u8d5e\u6210\u529f");
                bean.addPraiseCount();
                updateInfo();
            }

            @Override
            public void error() {

            }
        });
    }

    YiYan lsb;

    private void sendFlower() {
        lsb = bean;
        // The flower gift is fetched first because its point price is needed to build the dialog;
        // if this lookup fails, no dialog opens.
        GiftBean.getGiftById(getActivity(), GiftBean.flower, new IObjectHttpResult<GiftBean>() {
            @Override
            public void success(GiftBean object) {
                sendFlower(getActivity(), object);
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Recomputes sendNum and spendScore from the current input on every edit and writes the cost
     * line. An empty field counts as 0; text that does not parse throws, and the catch leaves the
     * earlier values and text in place.
     */
    private void getTextContent(GiftBean gift) {
        try {
            String num = numForm.getText().toString();
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            sendNum = Integer.valueOf(num);
            // Example: 3 flowers at a price of 20 points give spendScore 60.
            spendScore = sendNum * gift.getIntegral();
            String str = String.format("\u9700\u8981%s\u79ef\u5206\uff0c\u5269\u4f59%s\u79ef\u5206", MathUtil.getDecimalFormat(spendScore), MathUtil.getDecimalFormat(Applicationc.getInstance().getLoginUser().getIntegral()));
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            ForegroundColorSpan cs1 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.leitai_red));
            ForegroundColorSpan cs2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.leitai_red));
            // Both spans are placed by searching the formatted string for fixed marker characters,
            // so their positions follow the format string; the second span ends at the last
            // occurrence of its end marker.
            style.setSpan(cs1, str.indexOf("\u8981") + 1, str.indexOf("\u79ef"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(cs2, str.indexOf("\u4f59") + 1, str.lastIndexOf("\u79ef"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(style);
        } catch (Exception e) {
        }
    }

    /**
     * These dialog views are rebuilt each time the dialog opens, and getTextContent reads the
     * latest ones.
     */
    FormEditText numForm;
    TextView content;
    IOSCommonDialogUtil iosCommonDialogUtil;

    private void sendFlower(BaseActivity activity, final GiftBean gift) {
        View layout = View.inflate(activity, R.layout.layout_send_flower_input, null);
        numForm = (FormEditText) layout.findViewById(R.id.number);
        content = (TextView) layout.findViewById(R.id.content);

        // Example: 250 points at 100 per flower rounds down to 2, so only 1 or 2 passes
        // validation; with fewer points than one flower the range is 1 to 0 and no input passes.
        int maxSendCount = (int) Math.floor(Applicationc.getInstance().getLoginUser().getIntegral() / gift.getIntegral());
        numForm.addValidator(new NumericRangeValidator(String.format("\u8f93\u5165\u8303\u56f4%d-%d", 1, maxSendCount), 1, maxSendCount));
        // Fills the cost line once before any typing, with the empty field counting as 0.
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
        iosCommonDialogUtil = new IOSCommonDialogUtil(activity, "", layout, new IOSCommonDialogUtil.IDialog() {

            @Override
            public void Confirm() {
                // Valid input is parsed again and sent after the dialog closes; sendGift uses the
                // spendScore left by the last text change.
                if (numForm.testValidity()) {
                    String num = numForm.getText().toString();
                    try {
                        sendNum = Integer.valueOf(num);
                        iosCommonDialogUtil.dismiss();
                        sendGift();
                    } catch (Exception e) {

                    }
                } else {
                    // Invalid input leads to MyScoreActivity only when the cost exceeds the
                    // balance. Example: 50 points, flower at 100, input 1 gives spendScore 100, so
                    // the toast shows and the score screen opens; an empty field gives 0 and the
                    // dialog just stays open.
                    if (Applicationc.getInstance().getLoginUser().getIntegral() < spendScore) {
                        ToastUtil.show(getActivity(), "\u79ef\u5206\u4e0d\u591f\uff0c\u8bf7\u5148\u5145\u503c");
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
     * Quantity and cost of the pending flower send, written by getTextContent and Confirm and read
     * by sendGift.
     */
    int sendNum = 0;
    double spendScore = 0;

    private void sendGift() {
        // On success the flower count and the user's cached point balance change locally by
        // sendNum and spendScore before the redraw; failures change nothing.
        GiftBean.sendGift(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", bean.getUserId().getId() + "", bean.getId() + "", sendNum, "4", GiftBean.flower, String.valueOf(System.currentTimeMillis()), new IHttpResult() {
            @Override
            public void success() {
                ToastUtil.show(getActivity(), "\u6210\u529f\u9001\u82b1");
                bean.addFlowerCount(sendNum);
                Applicationc.getInstance().updateLoginUserIntegral(-spendScore);
                updateInfo();
            }

            @Override
            public void error() {

            }
        });
    }
}
