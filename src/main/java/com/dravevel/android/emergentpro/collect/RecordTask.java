/*
 * Ends the current recording through RecordMedia when set to false; true does nothing.
 */
package com.dravevel.android.emergentpro.collect;

/**
 * 说明：当前的录音；setRecording(false) 结束录音（到达最大时长时调用）
 */
public class RecordTask {

    public void setRecording(boolean recording) {
        if (!recording) {
            RecordMedia.stop();
        }
    }
}
