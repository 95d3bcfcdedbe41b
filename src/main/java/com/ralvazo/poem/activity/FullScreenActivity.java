/*
 * Plays a locally stored video for a YiYan item passed in the launching Intent, full screen with a
 * MediaController. initView reads the item and a start position and wires the completion and error
 * listeners. It finishes the activity when the item or its local file is missing. The play button,
 * onCompletion and the pause/resume pair share localFileName and mPositionWhenPaused: pausing
 * stops playback and remembers the position, and resuming restarts playback from that position.
 */
package com.ralvazo.poem.activity;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.utils.ScreenTools;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_full_screen)
public class FullScreenActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.play_view)
    VideoView mVideoView;
    /**
     * Created in initView and attached to the VideoView only while a video plays; onCompletion
     * detaches it again.
     */
    MediaController mediaController;

    @ViewInject(R.id.play_btn)
    ImageView btnPlay;

    YiYan bean=null;

    String localFileName;

    @Override
    protected void initView() {
        super.initView();
        if(getIntent().hasExtra(Const.KEY)) {
            bean = getIntent().getExtras().getParcelable(Const.KEY);

            if(bean==null) finish();
            else {
                // Bundle.getInt returns 0 when "key_position" is absent, so the first onResume
                // sees a non-negative position and starts playback from the start.
                mPositionWhenPaused=getIntent().getExtras().getInt("key_position");

                txTitle.setText(bean.getTitle());
                actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
                btnLeft.setImageResource(R.drawable.back);

                //mediaController初始化
                mediaController=new MediaController(this);
                mediaController.setMediaPlayer(mVideoView);
                mVideoView.setOnCompletionListener(this);//设置播放完成监听
                mVideoView.setOnErrorListener(this);//设置播放出错监听
                // Fixes the surface buffer to the full screen width and height reported by
                // ScreenTools.
                mVideoView.getHolder().setFixedSize(ScreenTools.instance(getActivity()).getScreenWidth(), ScreenTools.instance(getActivity()).getScreenHeight());//适应屏幕分辨率

                // Only an item with a local file shows the play button; any other item closes the
                // activity.
                if(bean.isExitsLocalFile()){
                    btnPlay.setVisibility(View.VISIBLE);
                    localFileName=bean.getLocalFileName();
                } else{
                    finish();
                }
            }
        }else{
            finish();
        }

    }

    @Event({R.id.btnLeft,R.id.play_btn})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.play_btn:
                playMedia();
                break;
        }
    }

    private void playMedia(){
        // Does nothing when no local file name was read, for example after initView finished
        // early.
        if(!TextUtils.isEmpty(localFileName)){
            mVideoView.setVideoPath(localFileName);
            mVideoView.setMediaController(mediaController);
            mVideoView.start();
            btnPlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the play button again and removes the controller so it no longer appears over the
        // finished video.
        btnPlay.setVisibility(View.VISIBLE);
        mVideoView.setMediaController(null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.show(getActivity(),"播放异常");
        // Returns false, so this listener does not report the error as handled.
        return false;
    }

    /**
     * -1 means there is nothing to restore; any value of 0 or above makes onResume restart
     * playback at that millisecond offset.
     */
    int mPositionWhenPaused = -1;
    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while a video is playing, so leaving the screen with no video
        // running keeps -1 and nothing plays on return.
        if (mVideoView.isPlaying()) {
            mPositionWhenPaused = mVideoView.getCurrentPosition();
            mVideoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPositionWhenPaused >= 0) {
            // The path is set first: setting it afterwards would start the video from the beginning.
            playMedia();
            mVideoView.seekTo(mPositionWhenPaused);
            // Reset so that a later resume without a new pause does not seek again.
            mPositionWhenPaused = -1;
        }
    }
}
