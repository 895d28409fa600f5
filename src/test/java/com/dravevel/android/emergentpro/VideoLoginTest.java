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
        assertEquals("登录成功", lastToast());
    }

    @Test
    public void homePageReportsUnreachableVideoPlatform() {
        video.stop();
        try {
            enterApp();
            assertEquals("连接服务器失败!", lastToast());
        } finally {
            video = VideoPlatformServer.start(Integer.parseInt(settings.getProperty("videoPort")));
        }
    }
}
