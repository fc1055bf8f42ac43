package com.cyneto.wallpapers.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizingTextView extends TextView {

    public AutoResizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoResizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizingTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            adjustTextSize(this);
        }
    }

    public static void adjustTextSize(TextView tv) {
        // Clear ellipsizing so the shrunk text is drawn whole instead of being cut short with an
        // ellipsis.
        if (tv.getEllipsize() != null) {
            tv.setEllipsize(null);
        }
        TextPaint textPaint = tv.getPaint();

        String textString = tv.getText().toString();
        float stringWidth = textPaint.measureText(textString);

        // available width: the view's width less its horizontal padding, both in pixels
        float textViewWidth;
        int paddingX = tv.getPaddingLeft() + tv.getPaddingRight();
        if (paddingX == 0) {
            textViewWidth = tv.getWidth();
        } else {
            textViewWidth = tv.getWidth() - paddingX;
        }
        // Only shrinks, never grows back. A width of 0 (before the first layout) skips it, and
        // onLayout runs it again.
        if (textViewWidth > 0 && textViewWidth < stringWidth) {
            // Scale the size by the overflow ratio: 40px text measuring 400 in a width of 200
            // gives 20px.
            int fittedTextSize = (int) (textPaint.getTextSize() * textViewWidth / stringWidth);
            // Set in pixels, so the system font scale cannot enlarge it again: 20px at density 2
            // gives 20 - 2 = 18px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedTextSize - textPaint.density); // one dp smaller to avoid ellipsizing
        }
    }

    // override setText to make sure our autosize calculation is applied
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // This also runs for text set during construction, when the width is still 0 and nothing
        // changes.
        adjustTextSize(this);
    }
}
