package com.dravevel.android.emergentpro.common;

import com.androidapi.client.SimpleAndroidClient;

/**
 * 说明：全局共享的对象
 */
public class Global {
    //视频平台的客户端
    public static SimpleAndroidClient androidClient;
}
