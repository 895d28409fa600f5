/*
 * Click callback for carousel images, given the tapped image's index.
 */
package z.com.systemutils;

/**
 * 轮播图点击，position 为图片的序号
 */
public interface ViewpageLookfunClickinterface {
    void returnclick(int position);
}
