/*
 * Tests the home page's login to the stub video platform: a success toast, replacing and closing
 * the shared Global client when the home page is recreated, and a failure toast when the platform
 * is down.
 */
package com.dravevel.android.emergentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.androidapi.client.SimpleAndroidClient;
import com.dravevel.android.emergentpro.common.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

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
    public void recreatedHomePageClosesTheEarlierConnection() {
        TabMainActivity home = enterApp();
        SimpleAndroidClient first = Global.androidClient;
        // A second home activity with the same intent logs in again and replaces
        // Global.androidClient.
        Robolectric.buildActivity(TabMainActivity.class, home.getIntent()).setup();
        settle();
        assertNotSame(first, Global.androidClient);
        // The earlier client's private socket is read by reflection; null means that client closed
        // its connection.
        assertNull(ReflectionHelpers.getField(first, "socket"));
    }

    @Test
    public void homePageReportsUnreachableVideoPlatform() {
        video.stop();
        try {
            enterApp();
            assertEquals("连接服务器失败!", lastToast());
        } finally {
            // Restarted on videoPort so that the later tests can log in again.
            video = VideoPlatformServer.start(Integer.parseInt(settings.getProperty("videoPort")));
        }
    }
}
