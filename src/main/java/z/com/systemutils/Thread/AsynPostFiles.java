/*
 * Uploads one file as a single-part multipart/form-data POST on a background thread, using
 * AsynPost's post, readAll and toMain. The listener receives the response body on the main thread,
 * "2" when there is no network, or "3" when reading the file or the request fails; nothing is
 * cached.
 */
package z.com.systemutils.Thread;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import z.com.systemutils.InitMainApplication;

/**
 * 异步上传文件（multipart，文件字段名 fieldName），规则同 AsynPost：无网络 "2"，出错 "3"
 */
public class AsynPostFiles {
    private static final String BOUNDARY = "----zAsynPostFiles";
    private final String url;
    private final File file;
    private final UploadImageListener listener;
    private final String fieldName;

    public AsynPostFiles(String url, File file, UploadImageListener listener, int num, Activity ctx,
                         Map<String, String> params, String fieldName, String str1, String str2) {
        this.url = url;
        this.file = file;
        this.listener = listener;
        this.fieldName = fieldName;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                if (!InitMainApplication.gethaveNet()) {
                    result = "2";
                } else {
                    try {
                        // The whole body is built in memory before sending, so the file must fit
                        // in memory.
                        result = AsynPost.post(url, "multipart/form-data; boundary=" + BOUNDARY, body());
                    } catch (Exception e) {
                        result = "3";
                    }
                }
                final String r = result;
                AsynPost.toMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.uploadImageSuccess(r);
                    }
                });
            }
        }, "AsynPost").start();
    }

    private byte[] body() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The part headers end with a blank line (CRLF CRLF) before the raw file bytes.
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        out.write(AsynPost.readAll(new FileInputStream(file)));
        // The closing boundary has two trailing dashes, which mark the end of the body.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
