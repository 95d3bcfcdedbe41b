package com.ralvazo.poem.utils;

/**
 * Progress of a process button's work.
 */
public class ProgressGenerator {

    /** Told when the work is done. */
    public interface OnCompleteListener {
        void onComplete();
    }
}
