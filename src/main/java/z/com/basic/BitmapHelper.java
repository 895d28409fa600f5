/*
 * Sets one drawable, at its intrinsic size, as a TextView's compound icon. It goes on the right
 * when code is 101 and on the left otherwise, and the other three sides are cleared.
 */
package z.com.basic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * 图片工具
 */
public class BitmapHelper {

    /**
     * 给控件设置图标（compound drawable），code：101 放右边，其他放左边
     */
    public static void setViewDrawable(Context ctx, int drawableRes, TextView v, int code) {
        Drawable d = ctx.getResources().getDrawable(drawableRes);
        v.setCompoundDrawablesWithIntrinsicBounds(code == 101 ? null : d, null, code == 101 ? d : null, null);
    }
}
