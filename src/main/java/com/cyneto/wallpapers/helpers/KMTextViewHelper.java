/*
 * Helps with text views. One method turns a touch point into a character offset and fires the
 * first clickable span there; the others set text and request a redraw.
 */
package com.cyneto.wallpapers.helpers;

import android.graphics.Point;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class KMTextViewHelper {

    public static void triggerURLLinkInsideTextView(TextView textView, int windowOnScreenPointX, int windowOnScreenPointY) {
        if (textView != null) {
            Point textViewPoint = ViewHelper.getChildViewOriginRelativeToRootView(textView);

            // Moves the touch point into the view's own coordinates using the origin ViewHelper
            // returns; e.g. a touch at (150, 300) with origin (100, 200) gives (50, 100).
            int event_x = windowOnScreenPointX - textViewPoint.x;
            int event_y = windowOnScreenPointY - textViewPoint.y;

            // Edges count as inside; touches outside the view, or on text that is not Spanned, do
            // nothing.
            boolean isTouchEventWithinBound  = (event_x >= 0 && event_x <= textView.getWidth()
                    && event_y >= 0 && event_y <= textView.getHeight());
            if (isTouchEventWithinBound) {
                CharSequence subtext = textView.getText();
                if (subtext instanceof Spanned) {
                    Spanned span = (Spanned) subtext;
                    int x = event_x;
                    int y = event_y;

                    // Removing padding and adding scroll gives layout coordinates; with padding of
                    // 10 left and 20 top and no scroll, (50, 100) becomes (40, 80).
                    x -= textView.getTotalPaddingLeft();
                    y -= textView.getTotalPaddingTop();

                    x += textView.getScrollX();
                    y += textView.getScrollY();

                    Layout layout = textView.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // A zero-length range returns the clickable spans that cover that offset.
                    ClickableSpan[] link = span.getSpans(off, off, ClickableSpan.class);

                    // Trigger the first clickable span at the touched offset
                    if (link.length != 0) {
                        link[0].onClick(textView);
                    }
                }
            }
        }
    }

    public static void setTextInsideTextView(CharSequence text, View rootView, int viewResourceID) {
        View view = rootView.findViewById(viewResourceID);
        // A missing ID or a view that is not a TextView leaves everything unchanged.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(text);
            textView.invalidate();
        }
    }

    public static void setTextInsideTextView(CharSequence text, TextView textView) {
        if (textView != null) {
            textView.setText(text);
            textView.invalidate();
        }
    }
}
