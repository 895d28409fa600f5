/*
 * Small static helpers: an emptiness test that treats blank or "null" text, JSON null and empty
 * containers as empty, a counter that hands out increasing ids, a key builder and a path-to-File
 * wrapper.
 */
package z.com.systemutils;

import org.json.JSONObject;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * 常用判断
 */
public class HelpUtils {
    /**
     * Ids start above this value, so the first getIntOnlyOne call returns one more than it.
     */
    private static int onlyOne = 0x5000;

    /**
     * 不为空：null、空白字符串、"null"、JSON 的 null、空的集合/Map/数组都算空
     */
    public static boolean isnotNull(Object o) {
        if (o == null || JSONObject.NULL.equals(o)) return false;
        if (o instanceof CharSequence) {
            String s = o.toString().trim();
            // Text is trimmed first, so " null " and "   " both count as empty.
            return s.length() > 0 && !"null".equals(s);
        }
        if (o instanceof Collection) return !((Collection<?>) o).isEmpty();
        if (o instanceof Map) return !((Map<?, ?>) o).isEmpty();
        if (o.getClass().isArray()) return java.lang.reflect.Array.getLength(o) > 0;
        return true;
    }

    /** 每次调用得到一个不同的 id */
    public static int getIntOnlyOne() {
        return ++onlyOne;
    }

    /** 页面标识对应的计数 key */
    public static String getSfromI(String id) {
        return "socketcount_" + id;
    }

    /** 本地路径对应的文件 */
    public static File getFilefrompathandsave(String localPath) {
        return new File(localPath);
    }
}
