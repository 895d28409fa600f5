package cn.dravevel.ylh.broad;

/**
 * 页面内广播的回调
 */
public interface BroadInterface {
    // 关闭页面
    void closePage();

    // 搜索
    void doSearch(String key);
}
