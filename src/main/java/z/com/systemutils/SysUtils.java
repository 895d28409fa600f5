/*
 * Picks a storage root path: shared external storage when it is mounted, otherwise the app's
 * private files folder.
 */
package z.com.systemutils;

import android.os.Environment;

/**
 * 系统信息
 */
public class SysUtils {

    /** 存储卡根目录（末尾不带 /），没有存储卡时用应用的文件目录 */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return InitMainApplication.getContext().getFilesDir().getAbsolutePath();
    }
}
