package z.com.jsfun;

/**
 * 页面的 "js" 接口（页面里没有调用它的方法）
 */
public class FunJavaScript {
}
