/* Shared by the ad stand-ins in stubs/ (no library of its own): the view that a loaded banner or
   native ad shows. */
package standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdLabel {

    private AdLabel() {
    }

    /** The word "Ad", dark on light grey, filling its container. */
    public static TextView create(Context context, int minimumHeightInPixels) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.LTGRAY);
        label.setMinHeight(minimumHeightInPixels);
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return label;
    }

    /** Puts the label into an empty container; one that shows something already keeps it (null). */
    public static TextView show(FrameLayout container, int minimumHeightInPixels) {
        if (container.getChildCount() > 0) {
            return null;
        }
        TextView label = create(container.getContext(), minimumHeightInPixels);
        container.addView(label);
        return label;
    }
}
