/* Stand-in for the Android Wear UI library, which no registry serves: once attached to a window it
   inflates its rectLayout, or its roundLayout on a round screen, into itself and then calls its
   OnLayoutInflatedListener. The two layouts are given as app:rectLayout and app:roundLayout. */
package android.support.wearable.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    private final int rectLayout;
    private final int roundLayout;
    private boolean inflated;
    private OnLayoutInflatedListener onLayoutInflatedListener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectLayout = layoutAttribute(attrs, "rectLayout");
        roundLayout = layoutAttribute(attrs, "roundLayout");
    }

    private static int layoutAttribute(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    /** Called at once when the layout was already inflated. */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        onLayoutInflatedListener = listener;
        if (inflated && listener != null) {
            listener.onLayoutInflated(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!inflated) {
            boolean round = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getResources().getConfiguration().isScreenRound();
            int layout = (round && roundLayout != 0) ? roundLayout : rectLayout;
            LayoutInflater.from(getContext()).inflate(layout, this, true);
            inflated = true;
            if (onLayoutInflatedListener != null) {
                onLayoutInflatedListener.onLayoutInflated(this);
            }
        }
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
