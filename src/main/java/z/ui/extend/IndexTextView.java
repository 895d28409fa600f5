/*
 * A TextView that carries an int index set and read by callers; it does not affect drawing and is
 * 0 until set.
 */
package z.ui.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带一个序号的TextView
 */
public class IndexTextView extends TextView {
    private int index;

    public IndexTextView(Context context) {
        super(context);
    }

    public IndexTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
