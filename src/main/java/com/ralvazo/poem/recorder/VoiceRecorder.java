package com.ralvazo.poem.recorder;

import android.media.MediaRecorder;

import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.LogUtil;

import java.io.File;

/**
 * Keeps one MediaRecorder for repeated recordings. stopRecord resets it rather than releasing it,
 * so the next startRecord reuses it. Only release() drops it.
 */
public class VoiceRecorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener{
    private MediaRecorder mRecorder;

    private boolean mStartedFlg = false;

    private String fileName = "";

    public VoiceRecorder(){}

    public VoiceRecorder(String fileName){
        this.fileName = fileName;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    /**
     * 判断是否正在录音
     * @return
     */
    public boolean isRecording(){
        return mStartedFlg;
    }
    
    /**
     * 开始录音
     */
    public void startRecord() {
        // Calls made while already recording are ignored.
        if(!mStartedFlg){
            // 开始录音
            /* ①Initial：实例化MediaRecorder对象 */
            if (mRecorder == null){
                mRecorder = new MediaRecorder();
            }
            try {
                /* ②Setting：设置录音参数 */
                // 设置要监听的信息和错误
                mRecorder.setOnInfoListener(this);
                mRecorder.setOnErrorListener(this);
                // MediaRecorder needs the source, then the output format, then the encoder, in
                // this order. Setting them out of order throws IllegalStateException.
                mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT); // 设置声音来源
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 设置myRecoder的生成文件格式
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 设置音频编码
            
                /* ③准备 */
                // FileName 设置音频文件保存的路径
                String pathFull = FileUtil.getSDPath();
                // When no SD path is returned, nothing is prepared or started, mStartedFlg
                // stays false and the recorder is reset below.
                if (pathFull != null) {
                    File path = new File(pathFull + "/ShiYuan");

                    if (!path.exists()) {
                        // 若目录不存在,则创建目录
                        path.mkdir();
                    }

                    pathFull = path + "/" + fileName;
                    mRecorder.setOutputFile(pathFull);
					
					/* ④开始 */
                    mRecorder.prepare(); // 准备,调用后完成录音的准备工作
                    mRecorder.start(); // 开始录音
                    // The flag is set only after start() returns. An exception in any earlier step
                    // is logged and leaves it false.
                    mStartedFlg = true;
                }
            } catch (Exception e) {
                LogUtil.e(e,e.getMessage());
            }
            // A start that failed leaves the recorder reset for the next one.
            if (!mStartedFlg) {
                mRecorder.reset();
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        if(mStartedFlg){
            try {
                mRecorder.stop(); // 停止录音
                // Returns the recorder to its idle state so startRecord can configure it again.
                mRecorder.reset(); // 不用销毁，为下一次录音做准备
            } catch (Exception e) {
                e.printStackTrace();
                mRecorder.reset();
            }
        }
        // Cleared even when stop() threw, so the next startRecord tries again.
        mStartedFlg = false;
    }
    
    public void release(){
        try {
            if (mRecorder != null) {
                mRecorder.release();
                // Nulled so a later startRecord builds a new recorder.
                mRecorder = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {

    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {

    }
}
