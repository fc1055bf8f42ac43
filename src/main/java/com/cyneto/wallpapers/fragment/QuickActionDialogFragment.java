package com.cyneto.wallpapers.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog shown as a drop-down under an anchor view of the toolbar, with an arrow view pointing at
 * the anchor. The window has no title and no background of its own, is as wide as the screen and
 * starts right under the anchor. While anchored, touches outside the dialog reach the activity, so
 * the toolbar button that opened the dialog can close it again.
 */
public abstract class QuickActionDialogFragment extends DialogFragment {

    protected View mAnchorView;

    /**
     * android.view.Gravity flags added to Gravity.TOP for the window. For example 129 is
     * CENTER_HORIZONTAL | CLIP_VERTICAL: a full-height dialog placed under the anchor is clipped at
     * the bottom of the screen instead of running past it.
     */
    private int mAligmentFlags = Gravity.NO_GRAVITY;

    /**
     * Id of the arrow view in the layout, or 0 for none.
     */
    protected abstract int getArrowImageViewId();

    protected abstract int getLayout();

    /**
     * Window height, a LayoutParams value such as MATCH_PARENT or WRAP_CONTENT.
     */
    protected abstract int getDialogHeight();

    protected boolean isStatusBarVisible() {
        return true;
    }

    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    public void setAnchorView(View anchorView) {
        mAnchorView = anchorView;
    }

    public void setAligmentFlags(int aligmentFlags) {
        mAligmentFlags = aligmentFlags;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
        pointArrowAtAnchor();
    }

    private void setupWindow() {
        Dialog dialog = getDialog();
        Window window = (dialog != null) ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }

        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isStatusBarVisible()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = getDialogHeight();
        params.gravity = Gravity.TOP | mAligmentFlags;
        if (mAnchorView != null) {
            int[] anchorLocation = new int[2];
            mAnchorView.getLocationOnScreen(anchorLocation);
            // With the status bar shown the window starts below it, while the anchor's location
            // counts from the top of the screen.
            int windowTop = 0;
            if (isStatusBarVisible() && getActivity() != null) {
                Rect visibleFrame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                windowTop = visibleFrame.top;
            }
            params.y = anchorLocation[1] + mAnchorView.getHeight() - windowTop;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        window.setAttributes(params);
    }

    /**
     * Moves the arrow, once laid out, so that its centre is under the anchor's centre.
     */
    private void pointArrowAtAnchor() {
        View rootView = getView();
        if (rootView == null || mAnchorView == null || getArrowImageViewId() == 0) {
            return;
        }
        final View arrowView = rootView.findViewById(getArrowImageViewId());
        if (arrowView == null) {
            return;
        }
        arrowView.post(new Runnable() {
            @Override
            public void run() {
                ViewParent arrowParent = arrowView.getParent();
                if (mAnchorView == null || !(arrowParent instanceof View)) {
                    return;
                }
                int[] anchorLocation = new int[2];
                mAnchorView.getLocationOnScreen(anchorLocation);
                int[] parentLocation = new int[2];
                ((View) arrowParent).getLocationOnScreen(parentLocation);
                float anchorCenterX = anchorLocation[0] + mAnchorView.getWidth() / 2f;
                arrowView.setX(anchorCenterX - parentLocation[0] - arrowView.getWidth() / 2f);
            }
        });
    }
}
