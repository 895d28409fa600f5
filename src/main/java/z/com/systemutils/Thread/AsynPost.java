/*
 * Runs a form-encoded HTTP POST on a new background thread and hands the response body, or a
 * failure code, to a callback on the main thread. request decides the outcome. With a network it
 * posts and, when caching is on, writes the body to a file named by the MD5 of the URL and the
 * sorted parameters. Without a network, or on an error, it falls back to that file if it is
 * younger than the given number of minutes, and otherwise returns "2" or "3". post, readAll and
 * toMain are shared with the file upload class.
 */
package z.com.systemutils.Thread;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import z.com.systemutils.InitMainApplication;

/**
 * 异步 POST（表单），在 "AsynPost" 线程里请求，主线程回调原始内容；
 * 无网络回 "2"，出错回 "3"。minutes > 0 时缓存结果，只在请求不成时使用（未超过 minutes 分钟）。
 */
public class AsynPost {
    /**
     * Connect and read timeouts, each in milliseconds.
     */
    static final int TIMEOUT = 15000;
    private final String url;
    private final Map<String, String> params;
    private final int minutes;
    private final CompleteFuncData cb;

    public AsynPost(String url, Map<String, String> params, int minutes, CompleteFuncData cb) {
        this.url = url;
        this.params = params;
        this.minutes = minutes;
        this.cb = cb;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network and file work stays on the background thread; only the callback is
                // posted to the main thread.
                final String result = request();
                toMain(new Runnable() {
                    @Override
                    public void run() {
                        cb.success(result);
                    }
                });
            }
        }, "AsynPost").start();
    }

    private String request() {
        // Stays "2" when there is no network and becomes "3" once a request has failed.
        String fail = "2";
        File cache = minutes > 0 ? cacheFile() : null;
        if (InitMainApplication.gethaveNet()) {
            try {
                String body = post(url, "application/x-www-form-urlencoded; charset=UTF-8", form().getBytes("UTF-8"));
                if (cache != null) {
                    // Creates the asynpost cache folder on first use.
                    cache.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(cache);
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                return body;
            } catch (Exception e) {
                fail = "3";
            }
        }
        // Age is checked by file time; e.g. with minutes set to 5, a file written less than 300000
        // ms ago is accepted. A successful request never reaches this point.
        if (cache != null && cache.exists() && System.currentTimeMillis() - cache.lastModified() < minutes * 60000L) {
            try {
                return new String(readAll(new FileInputStream(cache)), "UTF-8");
            } catch (IOException e) {
                // 缓存读不出来
            }
        }
        return fail;
    }

    private String form() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Null parameters send an empty body.
        if (params == null) return "";
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null or empty keys are skipped; a null value sends the key with an empty value, e.g.
            // "a=".
            if (e.getKey() == null || e.getKey().length() == 0) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
            if (e.getValue() != null) sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /** 缓存文件：网址 + 排序后的参数 */
    private File cacheFile() {
        // TreeMap sorts the keys, so the same parameters in any order map to the same file.
        String key = url + (params == null ? "" : new TreeMap<String, String>(params).toString());
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // Hex form of the digest; BigInteger drops leading zero digits, but the name is still
            // the same for the same key.
            return new File(cacheDir(), new BigInteger(1, d).toString(16));
        } catch (Exception e) {
            // Without a key the request runs uncached.
            return null;
        }
    }

    private static File cacheDir() {
        return new File(InitMainApplication.getContext().getCacheDir(), "asynpost");
    }

    /** 清空请求缓存 */
    public static void clearCache() {
        File[] files = cacheDir().listFiles();
        // listFiles returns null when the folder does not exist yet.
        if (files != null) for (File f : files) f.delete();
    }

    /** POST，状态不是 200 时抛出 IOException */
    static String post(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, including redirects and other 2xx codes, is treated as a
            // failure.
            if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
            return new String(readAll(c.getInputStream()), "UTF-8");
        } finally {
            // Disconnects even when writing or reading throws.
            c.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            // Closes the stream it was given, even on error.
            in.close();
        }
    }

    static void toMain(Runnable r) {
        // A new Handler on the main looper lets this be called from any thread.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
