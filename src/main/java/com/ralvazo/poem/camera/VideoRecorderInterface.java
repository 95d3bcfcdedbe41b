package com.ralvazo.poem.camera;

/**
 * This interface defines the necessary control methods needed by the VideoRecorder class.
 */

public interface VideoRecorderInterface {

    /**
     * Preview control. The recording callbacks below are called on the implementing recorder to
     * drive it.
     */
    void startPreview();
    void stopPreview();
    void switchCamera();


    /** This method is called if video recording has successfully finished. */
    void onRecordingSuccess();

    /** This method is called if recording has stopped due to failure or end-of-life reached.
     * @var message String which describes the reason why the recording has stopped.
     * @return false if the recorder failed to stop, which leaves no usable take. */
    boolean onRecordingStopped(String message);

    /** This method is called to start the video capture. */
    void onRecordingStarted();

    /** This method is called if video recording has failed.
     * @var message String which errors description. */
    void onRecordingFailed(String message);
}
