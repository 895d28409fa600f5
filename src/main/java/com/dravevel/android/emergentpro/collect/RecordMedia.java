/*
 * Records microphone audio as AAC in an MPEG-4 container into a timestamped file. init starts a
 * recording and stop ends it, and both share one static recorder.
 */
package com.dravevel.android.emergentpro.collect;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

import z.com.basic.Log;

/**
 * 说明：按住录音，松开停止（文件名用.mp3，列表按后缀识别音频）
 */
public class RecordMedia {
    /**
     * The one active recorder, null when nothing is recording; a second init without stop replaces
     * it and drops the earlier reference.
     */
    private static MediaRecorder recorder;

    /**
     * 开始录音，返回录音文件
     */
    public static File init(Context ctx) {
        File dir = ctx.getExternalFilesDir("audio");
        if (dir == null) {
            dir = new File(ctx.getFilesDir(), "audio");
        }
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".mp3");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
        return file;
    }

    /**
     * 停止并释放录音
     */
    public static void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                // 录音太短时stop会抛异常
                Log.e(e.getMessage());
            }
            // Release and clearing run even when stop throws, so the next init starts fresh.
            recorder.release();
            recorder = null;
        }
    }
}
