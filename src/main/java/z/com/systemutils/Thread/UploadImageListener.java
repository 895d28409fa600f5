/*
 * Callback that receives an upload's response text or failure code.
 */
package z.com.systemutils.Thread;

/**
 * 上传完成的回调
 */
public interface UploadImageListener {
    void uploadImageSuccess(String result);
}
