/*
 * Records an unaccompanied take as video or as audio only, then either opens it in a preview
 * screen or uploads it. The radio group switches mode: each mode sets the recorder's action, its
 * file name (user id plus .mp4 or .mp3) and the bottom menu's mode. The record button starts a
 * take, and the recorder's start callback drives a once-per-second timer. The finish button opens
 * the menu: preview hands the file to another activity, while upload runs a form dialog, then a
 * cover upload, a media upload and a record submission, each started from the previous step's
 * success callback through shared fields. onPause stops and releases the recorder, and onResume
 * brings back video mode.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.UploadBean;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.camera.VideoRecorder;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PhotoUtils;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.TimeUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.BottomMenu;
import com.ralvazo.poem.widget.GifView;
import com.ralvazo.poem.widget.ProgressWheel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wu_ban_zhou)
public class WuBanZhouActivity extends BaseActivity {
    VideoRecorder videoRecorder = null;
    /**
     * File name shared by the recorder, the thumbnail, the deletes, the upload and the preview;
     * with no stored user id the default -1 gives "-1.mp4".
     */
    String filename = "";
    String fileUUID = "";
    Bitmap bitmap = null;
    /**
     * Server id of the uploaded cover, set by uploadCover and read by updateInfo.
     */
    String coverUUID = "";
    String coverFileName = "";
    /**
     * Holds a label for the action that stopped the take ("try", "onekeyupload", "cancelRecord",
     * "repeatRecord").
     */
    String stopTag = "";


    @ViewInject(R.id.record_preview)
    SurfaceView preview;

    IOSCommonDialogUtil iosCommonDialogUtil;

    BottomMenu menuWindow;

    @ViewInject(R.id.progress_tv)
    TextView progress;
    @ViewInject(R.id.record_camera_switcher)
    CheckBox cam_switcher;

    @ViewInject(R.id.bottom_layout)
    RelativeLayout recordLayout;
    @ViewInject(R.id.recording_layout)
    RelativeLayout recordingLayout;

    @ViewInject(R.id.finish_record_tv)
    TextView btnFinsh;

    @ViewInject(R.id.radiogroup)
    RadioGroup rg;
    @ViewInject(R.id.voice_show_layout)
    LinearLayout voiceLayout;
    @ViewInject(R.id.mic_iv)
    GifView mic;
    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;
    @ViewInject(R.id.txTitle)
    TextView txTitle;


    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("无伴奏演唱");
        // itemsOnClick is a field initializer, so it is already set when the menu is built here.
        menuWindow = new BottomMenu(getActivity(), itemsOnClick);
        // The recorder draws its preview on this SurfaceView's holder and reports the start of a
        // take to eventListener.
        videoRecorder = new VideoRecorder(preview.getHolder(),eventListener);
        // Video mode is the starting mode, so the name starts with .mp4; for user id 42 it is
        // "42.mp4".
        filename = PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + ".mp4";
        videoRecorder.setFilename(filename);
        menuWindow.setMode(VideoRecorder.RECORD_TYPE.VIDEO);
    }

    private VideoRecorder.EventListener eventListener=new VideoRecorder.EventListener() {
        @Override
        public void recordStart() {

            // Resets the seconds counter and runs the timer at once, so second zero shows
            // immediately; the runnable then reposts itself while recording lasts.
            time=0;
            runnable.run();
        }

        @Override
        public void recordFinish() {

        }
    };





    /**
     * Only the two mode buttons change the mode; any other id is ignored.
     */
    @Event(value = R.id.radiogroup, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_button0:
                showVideoRecord();
                break;
            case R.id.radio_button1:
                showVoiceRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Also run by onResume, so it must restore everything voice mode changed: the switcher, the
     * preview, the action and the .mp4 name.
     */
    private void showVideoRecord() {
        cam_switcher.setEnabled(true);
        cam_switcher.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.GONE);
        videoRecorder.startPreview();
        videoRecorder.setAction(VideoRecorder.RECORD_TYPE.VIDEO);
        filename = PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + ".mp4";
        videoRecorder.setFilename(filename);
        menuWindow.setMode(VideoRecorder.RECORD_TYPE.VIDEO);
    }

    /**
     * Voice mode has no picture, so the preview is stopped and the camera switcher hidden.
     */
    private void showVoiceRecord() {
        voiceLayout.setVisibility(View.VISIBLE);
        videoRecorder.stopPreview();
        cam_switcher.setVisibility(View.GONE);
        videoRecorder.setAction(VideoRecorder.RECORD_TYPE.VOICE);
        filename = PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + ".mp3";
        videoRecorder.setFilename(filename);
        menuWindow.setMode(VideoRecorder.RECORD_TYPE.VOICE);
    }


    @Event(value = {R.id.btnLeft, R.id.record_camera_switcher, R.id.record_controller, R.id.cancel_record_tv, R.id.finish_record_tv})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                exit();
                break;
            case R.id.record_camera_switcher:
                videoRecorder.switchCamera();
                break;
            case R.id.record_controller:
                startRecord();
                break;
            case R.id.cancel_record_tv:
                cancelRecord();
                break;
            case R.id.finish_record_tv:
                // The finish button does not stop the take itself; each menu item decides whether
                // and how to stop it.
                menuWindow.showAtLocation(btnFinsh, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The camera cannot be switched during a take; if the recorder does not report recording right
     * after the start call, recordFailed puts the start layout back.
     */
    private void startRecord() {
        recordLayout.setVisibility(View.GONE);
        recordingLayout.setVisibility(View.VISIBLE);
        cam_switcher.setEnabled(false);
        videoRecorder.onRecordingStarted();
        if (!videoRecorder.isRecording()) {
            recordFailed();
        }
    }

    /**
     * A take that failed to start or to stop is no take: the start-recording layout comes back.
     */
    private void recordFailed() {
        ToastUtil.show(getActivity(), "录制失败");
        recordLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        cam_switcher.setEnabled(true);
    }

    /**
     * On confirm, the take is stopped, its file is deleted and the screen closes; Cancel leaves
     * the take running.
     */
    private void cancelRecord() {
        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "您是否确定要取消录制?", new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                stopTag="cancelRecord";
                videoRecorder.onRecordingStopped("stop");
                FileUtil.delFile(filename);
                finish();
            }

            @Override
            public void Cancel() {

            }
        });
        iosCommonDialogUtil.show();
    }

    /**
     * Re-record: on confirm, the take is stopped and deleted, but the screen stays open with the
     * start layout back.
     */
    private void finishRecord() {
        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "您是否确定要重新录制?", new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                stopTag="repeatRecord";
                videoRecorder.onRecordingStopped("stop");
                recordLayout.setVisibility(View.VISIBLE);
                recordingLayout.setVisibility(View.GONE);
                cam_switcher.setEnabled(true);
                FileUtil.delFile(filename);
            }

            @Override
            public void Cancel() {

            }
        });
        iosCommonDialogUtil.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets the screen to the start layout with the video button checked.
        recordLayout.setVisibility(View.VISIBLE);
        rg.check(R.id.radio_button0);
        recordingLayout.setVisibility(View.GONE);
        // Video mode is shown again one second later, and only when a recorder was made.
        if (videoRecorder != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVideoRecord();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        if (videoRecorder != null) {
            // An empty tag is passed here instead of "stop"; the recorder object is kept after
            // release so onResume can use it again.
            videoRecorder.onRecordingStopped("");
            videoRecorder.release();
        }
        super.onPause();
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The menu is dismissed first; preview and upload both stop the recording before they
            // use the file, and use it only if the stop succeeded.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btnTry:
                    stopTag="try";
                    if (videoRecorder.onRecordingStopped("stop")) {
                        tryAction();
                    } else {
                        recordFailed();
                    }
                    break;
                case R.id.oneKeyUpload:
                    stopTag="onekeyupload";
                    if (videoRecorder.onRecordingStopped("stop")) {
                        setYanYiInfo();
                    } else {
                        recordFailed();
                    }
                    break;
                case R.id.btnRepeat:
                    finishRecord();
                    break;
                default:
                    break;
            }

        }


    };

    /**
     * Form fields of the upload dialog, found again on each inflation.
     */
    FormEditText title;
    FormEditText intro;

    /**
     * Kept across dialogs, so a reopened form is filled with the last entries; contentStr is
     * always the fixed text.
     */
    String titleStr = "";
    String contentStr = "暂无内容";
    String introStr = "";

    private void setYanYiInfo() {
        // The cover is a frame taken from the recorded file, saved before the form is shown so
        // uploadCover has a path.
        bitmap = PhotoUtils.createVideoThumbnail(filename);
        coverFileName = PhotoUtils.saveBitmap(bitmap);
        View v = View.inflate(getActivity(), R.layout.layout_banzou_input, null);
        title = (FormEditText) v.findViewById(R.id.title);
        intro = (FormEditText) v.findViewById(R.id.intro);
        title.setText(titleStr);
        intro.setText(introStr);
        final FormEditText[] allFields = {title, intro};
        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "填写", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity comes before the && so every field is tested and can show its
                    // own error, even after an earlier one fails.
                    allValid = field.testValidity() && allValid;
                }
                // The dialog closes and the chain starts only when both fields pass.
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    titleStr = title.getText().toString();
                    introStr = intro.getText().toString();
                    uploadCover();
                }
            }

            @Override
            public void Cancel() {

            }
        });
        iosCommonDialogUtil.show();
    }

    private void uploadCover() {
        // First step of the upload chain; only success goes on, and an error ends the chain.
        UploadBean.UploadPhoto(getActivity(), coverFileName, "", pw, new IObjectHttpResult<String>() {
            @Override
            public void success(String uuid) {
                coverUUID = uuid;
                uploadMediaFile();
            }

            @Override
            public void error() {
            }
        });
    }

    private void uploadMediaFile() {
        // The upload type follows the recorder's action; an action that is neither VIDEO nor VOICE
        // leaves it empty.
        String type = "";
        if (videoRecorder.getAction().equals(VideoRecorder.RECORD_TYPE.VIDEO)) {
            type = UploadBean.MP4;
        } else if (videoRecorder.getAction().equals(VideoRecorder.RECORD_TYPE.VOICE)) {
            type = UploadBean.MP3;
        }
        UploadBean.UploadFile(getActivity(), filename, "", type, pw, new IObjectHttpResult<String>() {
            @Override
            public void success(String uuid) {
                fileUUID = uuid;
                updateInfo();
            }

            @Override
            public void error() {
            }
        });
    }

    private void updateInfo() {
        // The record carries the user id, the title, the current time in milliseconds as text,
        // "0", the fixed content, both upload ids and the intro.
        YiYan.addYiYan(getActivity(),
                "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1),
                titleStr,
                "" + System.currentTimeMillis(),
                "0",
                contentStr,

                coverUUID,
                fileUUID,
                introStr,
                new IHttpResult() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "数据提交成功");
                        // The copy reads from the ShiYuan folder, so it has to run before that
                        // folder is emptied on the next line.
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
     * Keeps a local copy named after the uploaded file's id, with .mp3 unless the action is VIDEO.
     */
    private void copyFile() {
        String suffix = ".mp3";
        if (videoRecorder.getAction() == VideoRecorder.RECORD_TYPE.VIDEO) {
            suffix = ".mp4";
        }
        try {
            FileUtil.copyFile(getActivity(), FileUtil.getSDPath() + "/ShiYuan/" + filename,
                    FileUtil.getSDPath() + "/data/com.ralvazo.poem/local/" + fileUUID + suffix);
        } catch (Exception e) {
            // A failed copy is only logged; the success path still clears the folders and closes
            // the screen.
            LogUtil.e(e, e.getMessage());
        }
    }

    private void tryAction() {
        // The preview screen gets the file name and "video" or "voice", and this screen finishes
        // before the preview starts.
        Intent intent = new Intent(getActivity(), NoBanZouPreviewActivity.class);
        intent.putExtra(Const.KEY, filename);
        if (videoRecorder.getAction() == VideoRecorder.RECORD_TYPE.VIDEO) {
            intent.putExtra(Const.RECORD_TYPE, "video");
        } else {
            intent.putExtra(Const.RECORD_TYPE, "voice");
        }
        finish();
        startActivity(intent);
    }

    private void exit() {
        // A running take needs confirmation; otherwise the screen just closes.
        if (videoRecorder.isRecording()) {
            cancelRecord();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        // Back is routed to exit, and false is returned for every key, the back key included.
        return false;
    }

    Handler handler = new Handler();

    /**
     * Elapsed seconds of the current take; e.g. at time 3 the view shows secToTime(3) and time
     * becomes 4.
     */
    int time=0;
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            String elapsedTime = TimeUtil.secToTime(time);
            progress.setText(String.format("%s/%s",elapsedTime,"00:00"));
            ++time;
            // The loop reposts only while recording, so it ends on the first tick after the take
            // stops.
            if (videoRecorder.isRecording()) {
                handler.postDelayed(this, 1000);
            }
        }
    };
}
