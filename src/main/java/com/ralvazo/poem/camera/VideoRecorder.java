/*
 * Previews the camera on a SurfaceHolder and records either video with sound or sound only into a
 * file in a "ShiYuan" folder under the SD path. The constructor registers the object as the
 * surface callback; surfaceChanged keeps the latest holder and surfaceDestroyed releases the
 * recorder and camera. startPreview opens and configures the camera. It must run before a video
 * recording, because onRecordingStarted unlocks that camera and hands it to MediaRecorder.
 * onRecordingStopped stops and resets the recorder and locks the camera again. mStartedFlg records
 * whether a recording is running, and EventListener is told when recording starts.
 */
package com.ralvazo.poem.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ralvazo.poem.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records videos or voice with the device's camera and microphone and saves the
 * files to the external storage. Recording is done with the Android class
 * MediaRecorder; the camera image is previewed on a Surface.
 */

public class VideoRecorder implements VideoRecorderInterface,
        SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener {

    private static final String TAG = "VideoRecorder";
    /**
     * The file name appended to the storage folder; setFilename must be called before
     * onRecordingStarted.
     */
    private String filename;

    public enum RECORD_TYPE{
         VIDEO, VOICE
    }
    public enum CAMERA_TYPE{
        FRONT,BACK
    }
    public interface EventListener {
        void recordStart();
        void recordFinish();
    }
    /**
     * True only after camera.startPreview returned without an exception, and reset whenever the
     * preview is stopped here.
     */
    private boolean previewRunning = false;
    /**
     * Set only after MediaRecorder.start succeeds and cleared by onRecordingStopped; it stops a
     * second start or an extra stop.
     */
    private boolean mStartedFlg = false;
    RECORD_TYPE action = RECORD_TYPE.VIDEO;

    /**
     * Chooses both the camera id opened by startPreview and the orientation hint used when
     * recording.
     */
    CAMERA_TYPE cameraType = CAMERA_TYPE.FRONT;

    /**
     * Last surface size reported by surfaceChanged.
     */
    int width, height;


    /**
     * The only place in this class that calls recordFinish: it runs when a MediaPlayer that uses
     * this object as its completion listener finishes.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(eventListener != null)
            eventListener.recordFinish();
    }

    private Surface mPreviewSurface;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mRecorder;

    private EventListener eventListener;

    /**
     * Registers this recorder as callback of the given surface holder, which is
     * used for the camera preview.
     */
    public VideoRecorder(SurfaceHolder surfaceHolder, EventListener eventListener) {

        mPreviewSurface = surfaceHolder.getSurface();
        this.surfaceHolder = surfaceHolder;
        this.surfaceHolder.addCallback(this);
        // Push buffers are the surface type older camera previews required; newer platforms set
        // the type on their own.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.eventListener = eventListener;
    }
    public void setAction(RECORD_TYPE action){
        this.action = action;
    }
    public RECORD_TYPE getAction(){
        return this.action;
    }
    public boolean isRecording(){
        return mStartedFlg;
    }
    public void setFilename(String filename){
        this.filename = filename;
    }
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
        // Keeps the newest holder so later calls to startPreview and onRecordingStarted draw to
        // the current surface.
        surfaceHolder = holder;
        this.width = width;
        this.height = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder is released before the camera, and any exception is swallowed so that
        // destroying the surface never throws.
        surfaceHolder = null;
        try {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            if (camera != null) {
                camera.stopPreview();
                previewRunning = false;
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    public void startPreview() {
        if (previewRunning && camera != null) {
            camera.stopPreview();
        }

        if (camera == null) {
            // Camera ids 1 and 0 are used for the front and back cameras.
            if(this.cameraType == CAMERA_TYPE.FRONT)
                camera = Camera.open(1);
            else
                camera = Camera.open(0);
        }
        try {
            // reconnect takes the camera back for this object, which is needed after MediaRecorder
            // has used it; an IOException is only printed.
            camera.reconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Rotates the preview 90 degrees for a portrait screen.
        camera.setDisplayOrientation(90);

        Camera.Parameters p = camera.getParameters();

        // 640x480 matches the video size set in onRecordingStarted.
        p.setPreviewSize(640, 480);
        p.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(p);
        // When this fails, previewRunning stays false.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            previewRunning = true;
        } catch (Exception e) {
        }
    }

    public void stopPreview() {
        if (camera != null && previewRunning) {
            camera.stopPreview();
            previewRunning = false;
        }
    }

    /**
     * camera is released directly here, so startPreview must have opened it first; startPreview
     * then opens the other camera id.
     */
    public void switchCamera(){
        if(this.cameraType == CAMERA_TYPE.FRONT){
            this.cameraType = CAMERA_TYPE.BACK;
        }else{
            this.cameraType = CAMERA_TYPE.FRONT;
        }
        stopPreview();
        camera.release();
        camera = null;
        startPreview();
    }

    /**
     * From the interface {@link VideoRecorderInterface}. Stops a running recording,
     * resets the MediaRecorder and locks the Camera object again.
     */
    @Override
    public boolean onRecordingStopped(String message) {
        // lock returns the camera to this object after the unlock done for video recording. The
        // flag is cleared, the recorder reset and the camera locked even when stop throws, which
        // is reported as false.
        boolean stopped = true;
        if (mStartedFlg) {
            try {
                Log.d(TAG, "Stop recording ...");
                Log.d(TAG, "bf mRecorder.stop(");
                mRecorder.stop();
                Log.d(TAG, "af mRecorder.stop(");
                mRecorder.reset();
                camera.lock();
            } catch (Exception e) {
                e.printStackTrace();
                stopped = false;
                mRecorder.reset();
                if (camera != null) camera.lock();
            }
        }
        mStartedFlg = false;
        return stopped;
    }

    /**
     * From the interface {@link VideoRecorderInterface}. Starts the recording of
     * audio or video according to the setting. It starts the {@link MediaRecorder}
     * according to the selected setting.
     */
    @Override
    public void onRecordingStarted() {
        // Does nothing while a recording is already running.
        if (!mStartedFlg) {

            if(mRecorder == null)
                mRecorder = new MediaRecorder();

            try {

                // The camera must be unlocked before MediaRecorder can use it; voice recording
                // never touches the camera.
                if(action == RECORD_TYPE.VIDEO) {
                    camera.unlock();
                    mRecorder.setCamera(camera);
                }
                mRecorder.setOnInfoListener(this);
                mRecorder.setOnErrorListener(this);
                //挑选音频输入源，输入源可以时话筒、接收到的通话等等
                mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                //选择视频输入源
                if(action == RECORD_TYPE.VIDEO) {
                    //挑选视频输入源，我们需要输入的是摄像机（就是我们的镜头）
                    mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    //对输出的媒体设置编码位率
                    mRecorder.setVideoEncodingBitRate(5000000);
                    //设置输出的媒体文件格式
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//mp4
                }else{
                    // Voice uses the platform's default container while the audio is still encoded
                    // as AAC, set just below.
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                }

                //设置输出的音频文件的编码方式
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                // MediaRecorder needs the encoders to be set after the output format, which is why
                // the video settings are split around it.
                if(action == RECORD_TYPE.VIDEO) {
                    //设置视频的编码方式
                    mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

                    // The front camera gets a 270 degree hint and the back camera 90, so the file
                    // plays upright as in the rotated preview.
                    if(this.cameraType == CAMERA_TYPE.FRONT) {
                        mRecorder.setOrientationHint(270);
                    }else {
                        mRecorder.setOrientationHint(90);
                    }

                    mRecorder.setVideoSize(640, 480);//配置视频大小，为640*480
                    mRecorder.setVideoFrameRate(30);
                    mRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                }


                //设置输出文件的路径
                String sdPath = FileUtil.getSDPath();
                // Without an SD path nothing is recorded. The flag stays false, no callback
                // fires, and the recorder and camera are set back below.
                if (sdPath != null) {
                    // mkdir makes only this last folder, and its result is not checked; if the
                    // folder is missing, prepare fails and the catch handles it.
                    File path = new File(sdPath + "/ShiYuan");
                    if (!path.exists()) {
                        path.mkdir();
                    }
                    // For example, SD path "/sdcard" and filename "a.mp4" give
                    // "/sdcard/ShiYuan/a.mp4".
                    sdPath = path + "/" + filename;
                    mRecorder.setOutputFile(sdPath);
                    Log.d(TAG, "bf mRecorder.prepare()");
                    // prepare must come before start; if either throws, mStartedFlg stays false
                    // and the reset below runs.
                    mRecorder.prepare();
                    Log.d(TAG, "af mRecorder.prepare()");
                    Log.d(TAG, "bf mRecorder.start()");
                    mRecorder.start();
                    Log.d(TAG, "af mRecorder.start()");
                    mStartedFlg = true;
                    Log.d(TAG, "Start recording ...");
                    eventListener.recordStart();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // A start that failed leaves the recorder reset and the camera locked, as they were.
            if (!mStartedFlg) {
                mRecorder.reset();
                if (action == RECORD_TYPE.VIDEO && camera != null) camera.lock();
            }

        }
    }

    @Override
    public void onRecordingSuccess() {
    }

    @Override
    public void onRecordingFailed(String failureMessage) {
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    /**
     * When the maximum duration is reached, recording stops with the message "time"; reaching the
     * file size limit is only logged.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                //录制时间到达上限
                Log.d(TAG, "到达录制时间结束");
                //完成录制，处理录制的文件
                onRecordingStopped("time");
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                Log.d(TAG, "达到设定文件大小");
                break;
            default:
                break;
        }
    }
    /**
     * The camera is released before the recorder, and errors are swallowed.
     */
    public void release() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception e) {
        }
    }
}
