/*
 * Previews a recorded video or voice file named in the launching intent, lets the user keep an
 * automatic cover or pick one, and then publishes it through a chain of callbacks. initView reads
 * the two required extras and closes the screen if either is missing or empty. Save runs
 * checkCover, then a title/intro dialog, then submit, uploadMediaFile, updateInfo and finally
 * copyFile and folder cleanup. Each step starts only from the previous step's success callback,
 * and the error callbacks do nothing, so the chain stops at the step that fails. Fields such as
 * coverFileName, coverUUID and fileUUID are filled along the way and read by later steps.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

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
import com.ralvazo.poem.utils.ScreenTools;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.ProgressWheel;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils sets the layout from this annotation and injects the annotated views. The activity itself
 * receives VideoView completion and error events.
 */
@ContentView(R.layout.activity_no_ban_zou_preview)
public class NoBanZouPreviewActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;

    @ViewInject(R.id.preview_layout)
    FrameLayout preview;

    @ViewInject(R.id.cover_iv)
    ImageView cover;

    @ViewInject(R.id.play_btn)
    ImageView btnPlay;

    @ViewInject(R.id.buffer)
    VideoView mVideoView;
    /**
     * Created in initView, attached to the VideoView in play and detached again in onCompletion.
     */
    MediaController mediaController;

    /**
     * Bound from the dialog view inflated in checkCover rather than injected, so these stay null
     * until save is first tapped with a cover set.
     */
    FormEditText title;
    FormEditText intro;
    FormEditText content;

    /**
     * Shared by the input dialog and the exit confirmation; each call replaces the previous
     * instance.
     */
    IOSCommonDialogUtil iosCommonDialogUtil;

    @ViewInject(R.id.system_auto)
    TextView systemAuto;
    @ViewInject(R.id.system_hint)
    TextView systemHint;


    String fileName = "";
    String recordType = "";
    Bitmap bitmap = null;
    /**
     * Empty until a video thumbnail is saved in initView or a picked image arrives in
     * onActivityResult; checkCover refuses to continue while it is empty.
     */
    String coverFileName = "";
    String titleStr = "";
    String contentStr = "";
    String introStr = "";
    /**
     * -1 means no saved playback position; onPause sets it and onResume consumes it.
     */
    int mPositionWhenPaused = -1;

    /**
     * Filled by the two upload callbacks and passed on to addYiYan.
     */
    String coverUUID = "";
    String fileUUID = "";


    @Override
    protected void initView() {
        super.initView();
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        // Both extras must be present and non-empty, otherwise the screen finishes without showing
        // anything.
        if (getIntent().hasExtra(Const.KEY) && getIntent().hasExtra(Const.RECORD_TYPE)) {
            fileName = getIntent().getExtras().getString(Const.KEY, "");
            recordType = getIntent().getExtras().getString(Const.RECORD_TYPE, "");

            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(recordType)) {
                finish();
                return;
            }

            // For video a thumbnail of the recording is saved and becomes the cover at once. For
            // any other type the cover is left blank and the user must pick an image before
            // saving.
            if (recordType.equals("video")) {
                txTitle.setText("无伴奏试播");

                bitmap = PhotoUtils.createVideoThumbnail(fileName);
                coverFileName = PhotoUtils.saveBitmap(bitmap);
                cover.setImageBitmap(bitmap);
                systemAuto.setText("系统自动截取");
                systemHint.setVisibility(View.VISIBLE);
            } else {
                txTitle.setText("无伴奏试听");

                cover.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                systemAuto.setText("请选取一张图片作为封面");
                systemHint.setVisibility(View.GONE);

            }
            cover.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.VISIBLE);
            // With a 1080-pixel-wide screen the video view becomes 1080 wide and 1440 tall, while
            // the preview frame is 1080 by 1080.
            mVideoView.getLayoutParams().height = ScreenTools.instance(getActivity()).getScreenWidth() * 4 / 3;
            mVideoView.getLayoutParams().width = ScreenTools.instance(getActivity()).getScreenWidth();
            preview.getLayoutParams().height = ScreenTools.instance(getActivity()).getScreenWidth();

            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(mVideoView);

            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnErrorListener(this);
        } else {
            finish();
        }
    }


    @Event({R.id.btnLeft, R.id.play_btn, R.id.choose_photo_btn, R.id.cancel, R.id.save})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                exit();
                break;
            case R.id.play_btn:
                play();
                break;
            case R.id.choose_photo_btn:
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(new Intent(getActivity(), CommPhotoActivity.class).putExtra("path_photo", "/data/com.ralvazo.poem/photo/")
                        .putExtra("userCrop", true)
                        .putExtra("type", "cover"), 1);
                break;
            case R.id.cancel:
                exit();
                break;
            case R.id.save:
                checkCover();
                break;
            default:
                break;
        }
    }

    private void checkCover() {
        if (TextUtils.isEmpty(coverFileName)) {
            ToastUtil.show(getActivity(), "请先选择封面");
            return;
        }
        View v = View.inflate(getActivity(), R.layout.layout_banzou_input, null);

        title = (FormEditText) v.findViewById(R.id.title);
        intro = (FormEditText) v.findViewById(R.id.intro);

        final FormEditText[] allFields = {title, intro};

        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "填写", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity is called before the && so every field is validated and can
                    // show its error, even after an earlier field has failed.
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    titleStr = title.getText().toString();
                    introStr = intro.getText().toString();
                    submit();
                }
            }

            @Override
            public void Cancel() {

            }
        });
        iosCommonDialogUtil.show();
    }


    private void submit() {
        // The cover upload goes first; its returned string becomes coverUUID and triggers the
        // media upload.
        UploadBean.UploadPhoto(getActivity(), coverFileName, "", pw, new IObjectHttpResult<String>() {
            @Override
            public void success(String object) {
                coverUUID = object;
                uploadMediaFile();
            }

            @Override
            public void error() {

            }
        });
    }

    private void uploadMediaFile() {
        // type stays empty if recordType is neither "video" nor "voice".
        String type = "";
        if (recordType.equals("video")) {
            type = UploadBean.MP4;
        } else if (recordType.equals("voice")) {
            type = UploadBean.MP3;
        }
        // On success the returned string is kept as fileUUID and the record is submitted.
        UploadBean.UploadFile(getActivity(), fileName, "", type, pw, new IObjectHttpResult<String>() {
            @Override
            public void success(String object) {
                fileUUID = object;
                updateInfo();
            }

            @Override
            public void error() {

            }
        });
    }

    private void updateInfo() {
        // The user id comes from preferences as text, or "-1" if none is stored. The current time
        // in milliseconds is also sent as text, along with the two upload ids.
        YiYan.addYiYan(getActivity(), "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1), titleStr, System.currentTimeMillis() + "", "0", contentStr, coverUUID, fileUUID, introStr, new IHttpResult() {
            @Override
            public void success() {
                ToastUtil.show(getActivity(), "数据提交成功");
                // copyFile reads from the ShiYuan folder that the next line clears, so the copy
                // must run before the deletions.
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
     * Keeps a copy of the recording under the uploaded file id. For example, a video with fileUUID
     * "abc" goes to local/abc.mp4, and any other type gets .mp3. Failures are only logged, so
     * updateInfo still finishes the screen.
     */
    private void copyFile() {
        String suffix = ".mp3";
        if (recordType.equals("video")) {
            suffix = ".mp4";
        }
        try {
            FileUtil.copyFile(getActivity(), FileUtil.getSDPath() + "/ShiYuan/" + fileName, FileUtil.getSDPath() + "/data/com.ralvazo.poem/local/" + fileUUID + suffix);
        } catch (Exception e) {
            LogUtil.e(e, e.getMessage());
        }
    }

    /**
     * Plays the path returned by getRealName and hides the cover and play button, which
     * onCompletion shows again.
     */
    private void play() {
        if (TextUtils.isEmpty(fileName))
            return;
        String realName = FileUtil.getRealName(fileName);
        mVideoView.setVideoPath(realName);
        mVideoView.setMediaController(mediaController);
        mVideoView.start();
        btnPlay.setVisibility(View.GONE);
        cover.setVisibility(View.GONE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    private void exit() {
        // Confirm deletes the recording and the photo folder, ignoring any failure, then finishes;
        // Cancel keeps the screen open.
        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "您是否确定要取消录制?", new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                try {
                    FileUtil.delFile(fileName);
                    FileUtil.deleteDirectory("sdcard/data/com.ralvazo.poem/photo/", false);
                } catch (Exception e) {
                }
                finish();
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data.hasExtra("BitmapUri")) {
                Uri uri = (Uri) data.getExtras().get("BitmapUri");
                Picasso.with(getActivity()).load(uri).into(cover);
                coverFileName = FileUtil.getRealPathFromURI(getActivity(), uri);
            } else if (data.hasExtra("BitmapUrl")) {
                String imageUrl = data.getExtras().getString("BitmapUrl");
                Picasso.with(getActivity()).load(imageUrl).into(cover);
                coverFileName = imageUrl.replace("file:///", "/");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is saved only if playback was running; stopPlayback then ends it.
        if (mVideoView.isPlaying()) {
            mPositionWhenPaused = mVideoView.getCurrentPosition();
            mVideoView.stopPlayback();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The position is reset to -1 after seeking, so a later resume without a new pause does
        // not seek again.
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmap = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        btnPlay.setVisibility(View.VISIBLE);
        cover.setVisibility(View.VISIBLE);
        // Detached so the controller stays away while the cover is shown; play attaches it again.
        mVideoView.setMediaController(null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.show(getActivity(), "播放异常");
        // Returning false makes MediaPlayer go on to call onCompletion, so the cover and play
        // button return after the toast.
        return false;
    }
}
