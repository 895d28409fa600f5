package z.com.systemutils.Thread;

/**
 * 请求完成的回调（失败时为 "2" 无网络，"3" 出错）
 */
public interface CompleteFuncData {
    /**
     * AsynPost calls this on the main thread, with the raw response body on success.
     */
    void success(String result);
}
