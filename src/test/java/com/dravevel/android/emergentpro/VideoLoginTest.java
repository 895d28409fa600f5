package com.dravevel.android.emergentpro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.server.VideoPlatformServer;

/**
 * The home page logs in to the video platform (host and port from main.properties) and says how it went.
 */
public class VideoLoginTest extends AppTestBase {

    @Test
    public void homePageLogsInToVideoPlatform() {
        enterApp();
        assertEquals("登录成功", waitForToast("登录成功"));
    }

    @Test
    public void homePageReportsUnreachableVideoPlatform() {
        video.stop();
        try {
            enterApp();
            assertEquals("连接服务器失败!", waitForToast("连接服务器失败!"));
        } finally {
            video = VideoPlatformServer.start(Integer.parseInt(settings.getProperty("videoPort")));
        }
    }

    /** The login runs on its own threads: runs the main looper until the toast shows (or 5 s pass). */
    private String waitForToast(String text) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!text.equals(lastToast()) && System.currentTimeMillis() < deadline) {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return lastToast();
    }
}
