/*
 * Inflates the control bar and wires its two buttons. Play/pause toggles the attached VideoView,
 * and full screen calls the listener if one is set. setMediaPlayer must be called before any
 * play/pause tap. update() also works with no player attached.
 */
package com.ralvazo.poem.player;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvazo.poem.R;

/**
 * The control bar of a player.VideoView: a play/pause button and a full-screen button, which
 * hands the full-screen request to the screen's listener.
 */
public class MediaController extends LinearLayout {

    /**
     * Implemented by the screen that owns the player, which switches it to full screen.
     */
    public interface onClickIsFullScreenListener {
        void setOnClickIsFullScreen();
    }

    private VideoView mPlayer;
    private onClickIsFullScreenListener mFullScreenListener;
    private final Button mPause;

    public MediaController(Context context) {
        super(context);
        inflate(context, R.layout.layout_media_controller, this);
        mPause = (Button) findViewById(R.id.mc_pause);
        mPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by the player's real state, not by the button's label.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            }
        });
        findViewById(R.id.mc_full_screen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the full-screen button does nothing.
                if (mFullScreenListener != null) {
                    mFullScreenListener.setOnClickIsFullScreen();
                }
            }
        });
    }

    public void setMediaPlayer(VideoView player) {
        mPlayer = player;
    }

    public void setClickIsFullScreenListener(onClickIsFullScreenListener listener) {
        mFullScreenListener = listener;
    }

    /** Labels the play/pause button after the player's state. */
    void update() {
        // Example: while playing the button reads 暂停. When paused, or with no player attached, it
        // reads 播放.
        mPause.setText(mPlayer != null && mPlayer.isPlaying() ? "暂停" : "播放");
    }
}
