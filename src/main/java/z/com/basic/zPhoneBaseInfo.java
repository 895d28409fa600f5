/*
 * Returns the part of a URL after its last slash, after cutting off any query string. A URL
 * without a slash comes back whole.
 */
package z.com.basic;

/**
 * 网址信息
 */
public class zPhoneBaseInfo {

    /**
     * 网址的最后一段（去掉参数），如 "about.html"
     */
    public static String getUrlMethod(String url) {
        String path = url.split("\\?")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
