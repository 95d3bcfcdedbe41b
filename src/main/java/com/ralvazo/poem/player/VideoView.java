/*
 * Wraps one MediaPlayer at a time in a SurfaceView and keeps the requests made before it is ready.
 * open() builds a fresh player for mPath and prepares it asynchronously, and its prepared callback
 * applies a pending seek and a pending start. start(), pause(), seekTo() and getCurrentPosition()
 * act on the player only once mPrepared is set, and before that they record or report the pending
 * values. The surface callbacks keep the display handed to whichever player exists, and release()
 * is the one place that ends a player and clears mPrepared.
 */
package com.ralvazo.poem.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plays a media file on a SurfaceView through a MediaPlayer. The file is prepared when its path is
 * set and starts once prepared if start() was called; stopPlayback() releases the player but keeps
 * the path, so a later start() opens it again at the position last sought. An attached
 * MediaController is shown at the bottom of this view's parent.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private MediaPlayer mPlayer;
    private String mPath;
    /**
     * Set only by the prepared callback and cleared by release(), so when it is true mPlayer is
     * also non-null.
     */
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    /**
     * Milliseconds to seek to once prepared; 0 means none, since the prepared callback only seeks
     * when the value is above 0.
     */
    private int mSeekWhenPrepared;
    private SurfaceHolder mSurface;
    private MediaController mController;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setVideoPath(String path) {
        mPath = path;
        mSeekWhenPrepared = 0;
        // A start() called before any path was set is dropped here, so the new file waits for its
        // own start().
        mStartWhenPrepared = false;
        open();
    }

    private void open() {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mSeekWhenPrepared > 0) {
                    mp.seekTo(mSeekWhenPrepared);
                    mSeekWhenPrepared = 0;
                }
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updateController();
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        try {
            mPlayer.setDataSource(mPath);
            // With no surface yet, surfaceCreated() sets the display later.
            if (mSurface != null) {
                mPlayer.setDisplay(mSurface);
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // release() sets mPlayer to null, so the failed player is kept first to hand to the
            // listener.
            MediaPlayer failed = mPlayer;
            release();
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        mStartWhenPrepared = true;
        // After stopPlayback() or an error the player is gone but mPath stays, so start() reopens
        // the file, and the flag set above starts it once prepared.
        if (mPlayer == null && mPath != null) {
            open();
        } else if (mPrepared) {
            mPlayer.start();
            mStartWhenPrepared = false;
        }
        updateController();
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (isPlaying()) {
            mPlayer.pause();
        }
        updateController();
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Before preparation this reports the pending seek, which is 0 right after setVideoPath().
        return mPrepared ? mPlayer.getCurrentPosition() : mSeekWhenPrepared;
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public void stopPlayback() {
        mStartWhenPrepared = false;
        release();
        updateController();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    /** Shows the controller under this view in the same parent; null takes the current one away. */
    public void setMediaController(MediaController controller) {
        if (mController != null && mController.getParent() != null) {
            ((ViewGroup) mController.getParent()).removeView(mController);
        }
        mController = controller;
        // The controller is only added when the parent is a FrameLayout, where the bottom gravity
        // applies; otherwise it is kept and updated but not placed.
        if (controller != null && getParent() instanceof FrameLayout) {
            // A view that already has a parent cannot be added again, so it is taken from its old
            // parent first.
            if (controller.getParent() != null) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            ((ViewGroup) getParent()).addView(controller, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        updateController();
    }

    private void updateController() {
        if (mController != null) {
            mController.update();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurface = holder;
        if (mPlayer != null) {
            // A player opened before the surface existed gets its display here.
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurface = null;
        if (mPlayer != null) {
            // Detaches the player from the surface that is going away; surfaceCreated() hands it
            // the next one.
            mPlayer.setDisplay(null);
        }
    }
}
