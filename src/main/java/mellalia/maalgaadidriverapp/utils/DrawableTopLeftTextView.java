/*
 * A TextView that lifts its left compound drawable from the vertical centre, where TextView places
 * it, up to the top of the text, and fades in whenever new text is set. onDraw recalculates the
 * drawable's bounds on every pass, just before the normal TextView drawing.
 */
package mellalia.maalgaadidriverapp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class DrawableTopLeftTextView extends TextView {
    AlphaAnimation anim;
    public DrawableTopLeftTextView(Context context) {
        super(context);
    }

    public DrawableTopLeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTopLeftTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With empty text no adjustment is made, so the drawable keeps the bounds from the last
        // non-empty draw.
        if (!TextUtils.isEmpty(getText())) {
            Drawable[] drawables = this.getCompoundDrawables();
            if ( drawables != null) {
                Drawable leftDrawable = drawables[0];
                if (leftDrawable != null) {
                    // Align the left drawable with the top of the first text line
                    Paint.FontMetricsInt fontMetrics = getPaint().getFontMetricsInt();
                    Rect textBounds = new Rect();
                    getPaint().getTextBounds("" + getText().toString(), 0, length(), textBounds);
                    // Both tops are negative offsets from the baseline, so the difference is the
                    // gap between the font's top and the actual top of the glyphs.
                    int textTopOffset = Math.round(textBounds.top - fontMetrics.top);
                    // This is how far to shift the drawable up from its centred position. For
                    // example, with a height of 100, a drawable height of 24, a text top offset of
                    // 10 and a top padding of 8: (100-24)/2 - 10 - 4 = 24.
                    int offset = (getHeight() - leftDrawable.getIntrinsicHeight()) / 2 - textTopOffset - getPaddingTop() / 2;
                    // The shift goes into the bounds, so a positive offset moves the drawable
                    // upward while keeping its intrinsic size.
                    leftDrawable.setBounds(0, -offset, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight() - offset);
                }
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Every text change restarts a 500 ms fade from fully transparent to opaque.
        anim = new AlphaAnimation((float)0.0, (float)1.0);
        anim.setDuration(500);
        this.startAnimation(anim);
        super.setText(text, type);
    }
}
