/*
 * Search box that, while it is empty and has a left drawable, shifts its whole drawing to the
 * right so the icon and hint text sit centred as one block. Once text is entered it draws
 * normally.
 */
package com.dravevel.android.emergentpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 搜索框：内容为空时，左侧图标和提示文字一起居中显示
 */
public class AutoCompleteTextViewWithCenterDrawable extends AutoCompleteTextView {

    public AutoCompleteTextViewWithCenterDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null && getText().length() == 0) {
            CharSequence hint = getHint();
            float textWidth = hint == null ? 0 : getPaint().measureText(hint.toString());
            float bodyWidth = left.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
            // Example: width 600, padding 20 on each side, icon 40, drawable padding 10 and hint
            // 130 wide give a body of 180, so dx is (600 - 40 - 180) / 2 = 190. A body wider than
            // the content area gives a negative dx, which is clamped to 0.
            float dx = (getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2;
            canvas.save();
            canvas.translate(Math.max(dx, 0), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
