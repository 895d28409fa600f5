/*
 * Helpers for video capture. initVideoPath creates a timestamp-named file, stores it in the static
 * videoFile for later callers and returns its Uri. createVideoThumbnail pulls one frame from a
 * saved video.
 */
package com.dravevel.android.emergentpro.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

/**
 * 说明：录制视频的文件和缩略图
 */
public class AddVideoAndAudio {
    /**
     * 最近一次录制用的视频文件
     */
    public static File videoFile;

    /**
     * 在应用的外部文件目录下建一个新的视频文件，返回它的Uri（给相机写入）
     */
    public static Uri initVideoPath(Context ctx, String suffix) {
        File dir = ctx.getExternalFilesDir("video");
        // Falls back to internal storage when the external files directory is unavailable.
        if (dir == null) {
            dir = new File(ctx.getFilesDir(), "video");
        }
        dir.mkdirs();
        videoFile = new File(dir, System.currentTimeMillis() + suffix);
        return Uri.fromFile(videoFile);
    }

    /**
     * 取视频的一帧做缩略图，失败返回null
     */
    public static Bitmap createVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure to open or decode returns null, and the retriever is released in every
            // case.
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
