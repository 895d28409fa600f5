/*
 * Returns the first usable device id. It tries ANDROID_ID first, then the WiFi MAC. Failing both,
 * it uses a random UUID saved under device_uuid, so later calls return the same value.
 */
package com.dravevel.android.emergentpro.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.UUID;

import z.com.basic.SpFile;
import z.com.systemutils.HelpUtils;

/**
 * 说明：取得设备的唯一标识：ANDROID_ID，其次WiFi的MAC，都没有时生成一个UUID并保存
 */
public class GetUnique {
    private static final String KEY_UUID = "device_uuid";

    public static String GetUnique(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (HelpUtils.isnotNull(id)) {
            return id;
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure while reading the WiFi info, such as a missing service, counts as no
            // MAC.
            id = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            id = null;
        }
        // 6.0以后的系统取到的MAC都是这个固定值，不能作为标识
        if (HelpUtils.isnotNull(id) && !"02:00:00:00:00:00".equals(id)) {
            return id;
        }
        id = SpFile.getString(KEY_UUID);
        // A new UUID is created only when nothing is stored yet; after that the stored one is
        // reused.
        if (!HelpUtils.isnotNull(id)) {
            id = UUID.randomUUID().toString();
            SpFile.putString(KEY_UUID, id);
        }
        return id;
    }
}
