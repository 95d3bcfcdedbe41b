/*
 * Previews a recorded take and publishes it. initView reads the KeDuBean extra and closes when it
 * is missing. It then opens the take file, named after the stored user id, in a MediaPlayer and
 * shows its length. prepared records whether that worked and guards every later use of the player.
 * Publishing runs inputInfo, then uploadFile, then submit: a title dialog, an upload of the take
 * that yields fileUuid, then the create call. When the create call succeeds, the take is copied
 * under its uuid and the working folders are emptied.
 */
package com.ralvazo.poem.activity;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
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
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.TimeUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.ProgressWheel;

import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Listens to the take that ReadPoemActivity recorded over a work's backing track (ShiYuan/<user
 * id>.mp3) and publishes it as ReadPoemActivity's one-key upload does.
 */
@ContentView(R.layout.activity_read_poem_preview)
public class ReadPoemPreviewActivity extends BaseActivity {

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
    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;
    /**
     * The work passed under Const.KEY; its title is shown and its author is sent with the new
     * work.
     */
    KeDuBean bean;
    MediaPlayer mp;
    /**
     * Stays false when the take is missing or cannot be read. Play then only shows a toast, and 0
     * is sent as the duration.
     */
    boolean prepared = false;
    IOSCommonDialogUtil iosCommonDialogUtil;
    /**
     * Kept between dialogs, so opening the dialog again shows the last title entered.
     */
    String titleStr = "";
    /**
     * Empty until the first upload succeeds.
     */
    String fileUuid = "";

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("试听");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        bean = getIntent().getParcelableExtra(Const.KEY);
        if (bean == null) {
            finish();
            return;
        }
        title.setText(bean.getTitle());
        mp = new MediaPlayer();
        try {
            mp.setDataSource(FileUtil.getRealName(takeName()));
            mp.prepare();
            prepared = true;
            // getDuration is in milliseconds, so it is divided down to whole seconds; for example,
            // 95400 ms gives 95.
            status.setText(String.format("时长:%s", TimeUtil.secToTime(mp.getDuration() / 1000)));
        } catch (IOException e) {
            LogUtil.e(e, e.getMessage());
        }
    }

    /** The take's name, as ReadPoemActivity records it. */
    private String takeName() {
        // For example, user id 12 gives "12.mp3"; with no stored id the name is "-1.mp3".
        return PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + ".mp3";
    }

    @Event({R.id.btnLeft, R.id.play_btn, R.id.save})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.play_btn:
                if (!prepared) {
                    ToastUtil.show(getActivity(), "没有找到录音");
                } else if (mp.isPlaying()) {
                    mp.pause();
                } else {
                    mp.start();
                }
                break;
            case R.id.save:
                inputInfo();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the screen leaves the foreground and only restarts on another tap.
        if (prepared && mp.isPlaying()) {
            mp.pause();
        }
    }

    private void inputInfo() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_langsong_input, null);
        final FormEditText titleForm = (FormEditText) v.findViewById(R.id.title);
        titleForm.setText(titleStr);
        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "标题", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                // While the title fails validation, the dialog stays open and nothing is uploaded.
                if (titleForm.testValidity()) {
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

    /** A finished upload's uuid is kept, so a retry only publishes again. */
    private void uploadFile() {
        if (TextUtils.isEmpty(fileUuid)) {
            // A failed upload leaves fileUuid empty, so the next Save uploads again.
            UploadBean.UploadFile(getActivity(), takeName(), "", UploadBean.MP3, pw, new IObjectHttpResult<String>() {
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

    private void submit() {
        // Sends the title, the current time in milliseconds as text, the stored user id, the
        // work's author, the duration in whole seconds (0 when unprepared) and the uploaded uuid.
        // The remaining arguments are "0".
        LangSongBean.create(getActivity(), titleStr, "" + System.currentTimeMillis()
                , "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1)
                , bean.getAuthor(), (prepared ? mp.getDuration() / 1000 : 0) + "", "0"
                , fileUuid, "0", "0"
                , "0", "0", "0", new IHttpResult() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "成功发布朗诵作品");
                        // Kept under its uuid before ShiYuan is emptied.
                        FileUtil.copyFile(getActivity(), FileUtil.getRealName(takeName()), FileUtil.getLocalFile(fileUuid + ".mp3"));
                        FileUtil.deleteDirectory("sdcard/ShiYuan/", false);
                        FileUtil.deleteDirectory("sdcard/data/com.ralvazo.poem/photo/", false);
                        finish();
                    }

                    // On failure the screen stays open with the title and uuid kept, so Save can
                    // be tried again.
                    @Override
                    public void error() {

                    }
                });
    }
}
