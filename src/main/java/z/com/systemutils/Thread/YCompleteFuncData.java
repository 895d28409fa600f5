package z.com.systemutils.Thread;

/**
 * 确定 / 取消 的回调
 */
public interface YCompleteFuncData {
    void success(String value);

    /**
     * Called instead of success when the choice is cancelled.
     */
    void cancle();
}
