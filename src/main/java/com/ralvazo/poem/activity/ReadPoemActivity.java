/*
 * Drives a recitation screen that can play an optional sample reading with synced lyrics, and
 * records the user's voice over a backing track after a three-step countdown. The user can then
 * preview, redo or publish the take. Both audio files are downloaded on demand to a staging path
 * and copied into place before use. One MediaPlayer plays whichever file is active, and a
 * repeating Timer posts ticks to the main-thread handler, which updates the time text and lyric
 * line. Publishing stops playback and recording, asks for a title, uploads the recording once to
 * get an id, then creates the work record with that id and the elapsed seconds.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.KeDuBean;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.UploadBean;
import com.ralvazo.poem.camera.VideoRecorder;
import com.ralvazo.poem.recorder.VoiceRecorder;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.StringUtil;
import com.ralvazo.poem.utils.TimeUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.BottomMenu;
import com.ralvazo.poem.widget.ProgressWheel;
import com.ralvazo.poem.widget.lyric2.LyricView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_read_poem)
public class ReadPoemActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.status)
    TextView status;
    @ViewInject(R.id.recordText)
    TextView recordText;
    /**
     * Poem being recited, taken from the launching intent; it supplies the title, the timed lyric
     * text and the paths and URLs of both the sample and the backing track.
     */
    KeDuBean bean;
    @ViewInject(R.id.txVolumeTips)
    TextView txVolumeTips;
    @ViewInject(R.id.tips)
    View tips_layout;
    @ViewInject(R.id.lyric_view)
    LyricView lyricView;
    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;
    @ViewInject(R.id.step1)
    ImageView step1;
    @ViewInject(R.id.step2)
    ImageView step2;
    @ViewInject(R.id.step3)
    ImageView step3;
    IOSCommonDialogUtil iosCommonDialogUtil;
    @ViewInject(R.id.wc)
    View btnWc;
    /**
     * Label that setTimeShow puts before the time text; it is switched between playback and
     * recording modes.
     */
    String timePrefix = "时间";
    boolean isPlayFanDu = false;
    @ViewInject(R.id.seekbar)
    SeekBar seekBar;
    boolean hasLyric = false;
    @ViewInject(R.id.step_layout)
    View step_layout;
    VoiceRecorder vRecorder;
    Timer mTimer;
    TimerTask mTimerTask;
    MediaPlayer mp;
    BottomMenu menuWindow;
    /**
     * Created during construction on the main thread, so timer threads post here instead of
     * touching views. Message 0 is the 500 ms playback tick from startPlayer. Messages 3, 2 and 1
     * are the countdown steps from showCLStatus, arriving in that order, each hiding one step
     * image; message 1 also starts the backing track and the recorder.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Player positions are milliseconds, so they are cut to whole seconds first: at
                // 75400 ms of 200000 this passes 75 and 200.
                setTimeShow(TimeUtil.secToTime(mp.getCurrentPosition() / 1000), TimeUtil.secToTime(mp.getDuration() / 1000));
                if (hasLyric) {
                    try {
                        lyricView.SelectIndex(mp.getCurrentPosition());
                        lyricView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == 1) {
                step1.setVisibility(View.INVISIBLE);
                step_layout.setVisibility(View.GONE);
                txVolumeTips.setVisibility(View.VISIBLE);
                // Backing track and voice recording start in the same message, so the player's
                // position follows the recording's length, which checkStatus relies on.
                startPlayer(bean.getRealDirectory());
                doRecord();
            } else if (msg.what == 2) {
                step2.setVisibility(View.INVISIBLE);
            } else if (msg.what == 3) {
                // Message 3 is the first countdown step, so the lyrics are rewound before the
                // backing track starts.
                if (hasLyric) {
                    try {
                        lyricView.SelectIndex(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                step3.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("诵读录制");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        // Without the poem bean the activity closes at once and vRecorder and mp stay null;
        // onPause and stopPlayer check for that.
        if (!getIntent().hasExtra(Const.KEY)) {
            finish();
            return;
        }
        bean = getIntent().getExtras().getParcelable(Const.KEY);
        if (bean == null) {
            finish();
            return;
        }
        vRecorder = new VoiceRecorder();
        menuWindow = new BottomMenu(getActivity(), itemsOnClick);
        menuWindow.setMode(VideoRecorder.RECORD_TYPE.VOICE);
        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);

        title.setText(bean.getTitle());
        timePrefix = "时间";
        showFanduStatus();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar's max is the duration in milliseconds (set in startPlayer), so
                // progress maps straight to a player position. The lyric is re-synced now rather
                // than at the next 500 ms tick.
                mp.seekTo(seekBar.getProgress());
                if (hasLyric) {
                    try {
                        lyricView.SelectIndex(mp.getCurrentPosition());
                        lyricView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Lyrics are shown only for beans with timed content. If parsing throws, hasLyric stays
        // true, and each later SelectIndex call is guarded by its own try block.
        hasLyric = !TextUtils.isEmpty(bean.getContentWithTime());
        if (hasLyric) {
            try {
                lyricView.read(StringUtil.StringTOInputStream(bean.getContentWithTime().trim()), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doRecord() {
        // The file is named after the stored user id, the same name that cancelRecord deletes,
        // uploadFile sends and copyFile copies.
        vRecorder.setFileName(PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + ".mp3");
        vRecorder.startRecord();
    }

    String localMusicFileName = "";

    /**
     * Fetches the backing track into the bean's download directory; the progress wheel is visible
     * only while the transfer runs.
     */
    private void downloadMusicFile() {
        String url = bean.getDownloadUrlById();
        RequestParams params = new RequestParams(url);
        localMusicFileName = bean.getDownloadDirectory();
        params.setSaveFilePath(localMusicFileName);
        params.setLoadingUpdateMaxTimeSpan(300);
        params.setExecutor(new PriorityExecutor(2, true));//自定义线程池
        x.http().get(params,
                new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {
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
                        // Progress is mapped onto the wheel's 360 steps: 500 of 2000 bytes gives
                        // 0.25, so progress is ceil(90) = 90 and the text reads 25%.
                        double percent = current * 1.0 / total;
                        NumberFormat nf = NumberFormat.getPercentInstance();
                        nf.setMinimumFractionDigits(0);
                        pw.setProgress((int) Math.ceil(360 * percent));
                        pw.setText(nf.format(percent));
                    }

                    @Override
                    public void onSuccess(File result) {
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

                    @Override
                    public void onFinished() {
                        // onFinished runs after success, error and cancel alike. The file is
                        // copied into its final place and the staging directory is cleared. Once
                        // the file is there, showCLStatus starts the countdown one second later;
                        // a failed download starts nothing, and a tap on record tries again.
                        FileUtil.copyFile(getBaseContext(), localMusicFileName, bean.getRealDirectory());
                        FileUtil.deleteDirectory("sdcard/ShiYuan/", false);
                        localMusicFileName = bean.getFileName();
                        if (bean.hasLocalFile()) new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showCLStatus();
                            }
                        }, 1000);
                    }
                });
    }

    /**
     * Resets the time text, shows the seek bar and hides the countdown images, the layout used
     * while the sample plays.
     */
    private void showFanduStatus() {
        setTimeShow("00:00", "00:00");
        seekBar.setVisibility(View.VISIBLE);
        hideCLStatus();
    }

    String localSimpleFileName = "";
    /**
     * Countdown counter shared with the timer thread in showCLStatus; it is reset to 3 before each
     * countdown.
     */
    int step = 3;

    /**
     * Entry point for recording, used by the record button and the retake menu item. If the
     * backing track is present, this starts the countdown. Otherwise it downloads the track, and
     * the download's onFinished calls back here.
     */
    private void showCLStatus() {
        if (bean.hasLocalFile()) {
            step1.setVisibility(View.VISIBLE);
            step2.setVisibility(View.VISIBLE);
            step3.setVisibility(View.VISIBLE);
            step_layout.setVisibility(View.VISIBLE);
            txVolumeTips.setVisibility(View.GONE);
            timePrefix = "正在录制";
            setTimeShow("00:00", "00:00");
            step = 3;
            final Timer countdown = new Timer();
            mTimer = countdown;
            // Sends the current step and then decrements it. With step starting at 3, messages 3,
            // 2 and 1 arrive one second apart, beginning after one second, and then the timer
            // cancels itself, not the player's timer that step 1 may already have put in mTimer.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(step);
                    step--;
                    if (step == 0)
                        countdown.cancel();
                }
            };
            mTimer.schedule(mTimerTask, 1000, 1000);
        } else {
            downloadMusicFile();
        }
    }

    private void hideCLStatus() {
        step1.setVisibility(View.INVISIBLE);
        step2.setVisibility(View.INVISIBLE);
        step3.setVisibility(View.INVISIBLE);
        txVolumeTips.setVisibility(View.GONE);
    }

    @Event({R.id.btnLeft, R.id.fd, R.id.cl, R.id.wc})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                exit();
                break;
            case R.id.fd:
                playFanDu();
                break;
            case R.id.cl:
                playCL();
                break;
            case R.id.wc:
                checkStatus(v);
                break;
        }
    }

    /**
     * Finishing is allowed only while recording and once the backing track has passed 30000 ms,
     * which stands for the take's length. At 29 s the minimum-time toast appears instead of the
     * menu.
     */
    private void checkStatus(View v) {
        if (!vRecorder.isRecording()) {
            ToastUtil.show(getActivity(), "还没开始录制");
            return;
        }
        if (vRecorder.isRecording() && mp.getCurrentPosition() < 30000) {
            ToastUtil.show(getActivity(), "录制时间不能少于30秒");
            return;
        }
        menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Ends a take before preview or retake: stops the backing track and the recorder and hides the
     * seek bar.
     */
    private void wancheng() {
        seekBar.setVisibility(View.INVISIBLE);
        stopPlayer();
        vRecorder.stopRecord();
    }

    /**
     * Stops the player first only when something is playing, then hands over to showCLStatus.
     */
    private void playCL() {
        seekBar.setVisibility(View.INVISIBLE);
        recordText.setText("重录");
        if (isPlayFanDu) {
            stopPlayer();
        }
        showCLStatus();
    }

    /**
     * Builds prefix:current/total, so 时间 with 00:05 and 03:20 gives 时间:00:05/03:20.
     */
    private void setTimeShow(String val, String total) {
        status.setText(String.format("%s:%s/%s", timePrefix, val, total));
    }

    /**
     * Tapping while playing stops the player and re-enters, so isPlayFanDu is then false and the
     * sample restarts from the beginning. isPlayFanDu is set by any successful startPlayer,
     * including the backing track.
     */
    private void playFanDu() {
        if (TextUtils.isEmpty(bean.getSamplefileUrl())) {
            ToastUtil.show(getActivity(), "暂无范读文件");
        } else {
            if (bean.hasSimpleLocalFile()) {
                timePrefix = "正在播放";
                showFanduStatus();
                if (!isPlayFanDu) {
                    startPlayer(bean.getSimpleRealDirectory());
                } else {
                    stopPlayer();
                    playFanDu();
                }
            } else {
                downloadSimpleFile();
            }
        }
    }

    /**
     * Same flow as downloadMusicFile, applied to the sample reading with its own staging and final
     * paths.
     */
    private void downloadSimpleFile() {
        String url = bean.getSimpleDownloadUrl();
        RequestParams params = new RequestParams(url);
        localSimpleFileName = bean.getSimpleDownloadDirectory();
        params.setSaveFilePath(localSimpleFileName);
        params.setLoadingUpdateMaxTimeSpan(300);
        params.setExecutor(new PriorityExecutor(2, true));//自定义线程池
        x.http().get(params,
                new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {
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
                        double percent = current * 1.0 / total;
                        NumberFormat nf = NumberFormat.getPercentInstance();
                        nf.setMinimumFractionDigits(0);
                        pw.setProgress((int) Math.ceil(360 * percent));
                        pw.setText(nf.format(percent));
                    }

                    @Override
                    public void onSuccess(File result) {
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

                    @Override
                    public void onFinished() {
                        // Same sequence as the backing track download. Once the sample is there,
                        // playFanDu() plays it; a failed download starts nothing.
                        FileUtil.copyFile(getBaseContext(), localSimpleFileName, bean.getSimpleRealDirectory());
                        FileUtil.deleteDirectory("sdcard/ShiYuan/", false);
                        localSimpleFileName = bean.getSimpleFileName();
                        if (bean.hasSimpleLocalFile()) new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playFanDu();
                            }
                        }, 1000);
                    }
                });
    }

    /**
     * Prepares synchronously, so it blocks until the file is ready. On IOException it logs and
     * returns without starting the tick timer or setting isPlayFanDu.
     */
    private void startPlayer(String filename) {
        mp.reset();
        try {
            mp.setDataSource(filename);
            mp.prepare();
            mp.seekTo(0);
            seekBar.setMax(mp.getDuration());
            setTimeShow("00:00", TimeUtil.secToTime(mp.getDuration() / 1000));
            mTimer = new Timer();
            // The tick runs off the main thread every 500 ms, starting at once. It sets the seek
            // bar directly and leaves the text and lyrics to the handler's message 0.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    seekBar.setProgress(mp.getCurrentPosition());
                    handler.sendEmptyMessage(0);
                }
            };
            mTimer.schedule(mTimerTask, 0, 500);
            mp.start();
            isPlayFanDu = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag and rewinds the lyric first, then stops the player and cancels and drops the
     * current tick timer.
     */
    private void stopPlayer() {
        isPlayFanDu = false;
        if (hasLyric) {
            try {
                lyricView.SelectIndex(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mp != null)
            mp.stop();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Leaving the screen stops playback and releases the recorder; vRecorder is null when initView
     * finished early.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayer();
        if (vRecorder != null)
            vRecorder.release();
    }

    /**
     * Only the lyric is rewound here; the tick timer keeps posting until stopPlayer cancels it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (hasLyric) {
            try {
                lyricView.SelectIndex(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While recording, back and the action bar button ask for confirmation first; otherwise the
     * screen closes at once.
     */
    private void exit() {
        if (vRecorder != null && vRecorder.isRecording())
            cancelRecord();
        else
            finish();
    }

    /**
     * Returns false for every key and never calls super, so the back key is handled only through
     * exit.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    /**
     * Confirm deletes the user-id recording before closing. Cancel does nothing, so recording
     * carries on.
     */
    private void cancelRecord() {
        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "您是否确定要取消录制?", new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                FileUtil.delFile(PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + ".mp3");
                finish();
            }

            @Override
            public void Cancel() {

            }
        });
        iosCommonDialogUtil.show();
    }

    /**
     * Upload goes through the title dialog. Try ends the take and opens the preview. Repeat ends
     * the take and starts a new countdown.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.oneKeyUpload:
                    inputInfo();
                    break;
                case R.id.btnTry:
                    wancheng();
                    tryAction();
                    break;
                case R.id.btnRepeat:
                    wancheng();
                    showCLStatus();
                    break;
                default:
                    break;
            }
        }
    };
    FormEditText titleForm;
    /**
     * Kept across dialogs, so a reopened title dialog shows the last title entered.
     */
    String titleStr = "";
    /**
     * Length of the take in whole seconds, read from the player when inputInfo opens.
     */
    int totalTime = 0;

    private void inputInfo() {
        // Read before stopPlayer stops the player, so it reflects where the take ended.
        totalTime = mp.getCurrentPosition() / 1000;
        stopPlayer();
        vRecorder.stopRecord();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.layout_langsong_input, null);
        titleForm = (FormEditText) v.findViewById(R.id.title);
        titleForm.setText(titleStr);
        final FormEditText[] allFields = {titleForm};
        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "标题", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity runs first, so every field performs its check and shows its
                    // error even after an earlier field has failed.
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    titleStr = titleForm.getText().toString();
                    uploadFile();
                }
            }

            @Override
            public void Cancel() {

            }
        });
        iosCommonDialogUtil.show();
    }

    /**
     * Server id of the uploaded recording; once set, later submits reuse it and skip the upload.
     */
    String fileUuid = "";

    /**
     * Uploads only while no id is held, passing the progress wheel to the upload. A failed upload
     * leaves the id empty, so a later submit uploads again.
     */
    private void uploadFile() {
        if (TextUtils.isEmpty(fileUuid)) {
            UploadBean.UploadFile(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1)
                    + ".mp3", "", UploadBean.MP3, pw, new IObjectHttpResult<String>() {
                @Override
                public void success(String object) {
                    fileUuid = object;
                    submit();
                }

                @Override
                public void error() {

                }
            });
        } else
            submit();
    }

    /**
     * Creates the published work from the title, the current time in milliseconds as a string, the
     * user id, the poem's author, totalTime and the upload id; the other arguments are fixed at
     * "0". On success the recording is kept under the id and the staging folders are emptied
     * before closing. On error nothing happens and the screen stays open.
     */
    private void submit() {
        LangSongBean.create(getActivity(), titleStr, "" + System.currentTimeMillis()
                , "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1)
                , bean.getAuthor(), totalTime + "", "0"
                , fileUuid, "0", "0"
                , "0", "0", "0", new IHttpResult() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "成功发布朗诵作品");
                        copyFile();
                        FileUtil.deleteDirectory("sdcard/ShiYuan/", false);
                        FileUtil.deleteDirectory("sdcard/data/com.ralvazo.poem/photo/", false);
                        finish();
                    }

                    @Override
                    public void error() {

                    }
                });
    }

    /**
     * Copies the recording from the ShiYuan folder into the app's local folder under a name built
     * from fileUuid. A failure is only logged, so publishing still completes.
     */
    private void copyFile() {
        try {
            FileUtil.copyFile(getActivity(), FileUtil.getSDPath() + "/ShiYuan/"
                            + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + ".mp3"
                    , FileUtil.getSDPath() + "/data/com.ralvazo.poem/local/" + fileUuid + ".mp3");
        } catch (Exception e) {
            LogUtil.e(e, e.getMessage());
        }
    }

    /**
     * Passes the same bean on to the preview screen and closes this one.
     */
    private void tryAction() {
        Intent intent = new Intent(getActivity(), ReadPoemPreviewActivity.class);
        intent.putExtra(Const.KEY, bean);
        finish();
        startActivity(intent);
    }
}
