/* Stand-in for the SlidingMenu library as the project's fork has it, which no registry serves: the
   content view (CustomViewAbove) lies above a menu on the left, the right or both sides; sliding
   the content aside uncovers the menu on that side, which then leaves behindOffset pixels of the
   content in view. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    /* Modes: the menu on the left, the menu on the right, or the menu on the left and the
       secondary menu on the right. */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryMenuFrame;
    private final CustomViewAbove above;
    private int mode = LEFT;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private Drawable secondaryShadow;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        secondaryMenuFrame = new FrameLayout(context);
        above = new CustomViewAbove(context, this);
        addView(menuFrame);
        addView(secondaryMenuFrame);
        addView(above);
        updateBehind();
    }

    public void setMenu(int layoutResId) {
        inflateInto(menuFrame, layoutResId);
    }

    public void setSecondaryMenu(int layoutResId) {
        inflateInto(secondaryMenuFrame, layoutResId);
    }

    private void inflateInto(FrameLayout frame, int layoutResId) {
        frame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, frame, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
        updateBehind();
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    public void setShadowWidthRes(int dimenResId) {
        shadowWidth = getResources().getDimensionPixelSize(dimenResId);
        invalidate();
    }

    /** The shadow beside the menu; with the menu on the right it is on the right. */
    public void setShadowDrawable(int drawableResId) {
        shadow = ContextCompat.getDrawable(getContext(), drawableResId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int drawableResId) {
        secondaryShadow = ContextCompat.getDrawable(getContext(), drawableResId);
        invalidate();
    }

    /** 2 lets nothing drag the content; any other mode lets the content's scroll delegate decide. */
    public void setTouchModeAbove(int touchMode) {
        above.touchMode = touchMode;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public CustomViewAbove getCenterPanelView() {
        return above;
    }

    public boolean isMenuShowing() {
        return above.page != CustomViewAbove.CONTENT;
    }

    /** Uncovers the menu: on the left, or on the right when it is the only one. */
    public void showMenu(boolean animate) {
        above.setPage(mode == RIGHT ? CustomViewAbove.RIGHT_MENU : CustomViewAbove.LEFT_MENU, animate);
    }

    /** Uncovers the menu on the right, whichever menu that is. */
    public void showSecondaryMenu(boolean animate) {
        above.setPage(CustomViewAbove.RIGHT_MENU, animate);
    }

    public void showContent(boolean animate) {
        above.setPage(CustomViewAbove.CONTENT, animate);
    }

    FrameLayout leftFrame() {
        return (mode == RIGHT) ? null : menuFrame;
    }

    FrameLayout rightFrame() {
        if (mode == LEFT) {
            return null;
        }
        return (mode == RIGHT) ? menuFrame : secondaryMenuFrame;
    }

    int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    /** Only the menu on the side the content has moved away from is visible. */
    void updateBehind() {
        float x = above.getTranslationX();
        menuFrame.setVisibility(isUncovered(menuFrame, x) ? VISIBLE : INVISIBLE);
        secondaryMenuFrame.setVisibility(isUncovered(secondaryMenuFrame, x) ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private boolean isUncovered(FrameLayout frame, float x) {
        return (x > 0 && frame == leftFrame()) || (x < 0 && frame == rightFrame());
    }

    void notifyClosed() {
        if (onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int menuWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
        menuFrame.measure(menuWidthSpec, heightSpec);
        secondaryMenuFrame.measure(menuWidthSpec, heightSpec);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int menuWidth = Math.max(0, width - behindOffset);
        for (FrameLayout frame : new FrameLayout[] {menuFrame, secondaryMenuFrame}) {
            int frameLeft = (frame == leftFrame()) ? 0 : width - menuWidth;
            frame.layout(frameLeft, 0, frameLeft + menuWidth, height);
        }
        above.layout(0, 0, width, height);
        above.keepPage();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int x = (int) above.getTranslationX();
        Drawable leftShadow = (mode == RIGHT) ? null : shadow;
        Drawable rightShadow = (mode == RIGHT) ? shadow : secondaryShadow;
        if (x > 0 && leftShadow != null) {
            leftShadow.setBounds(x - shadowWidth, 0, x, getHeight());
            leftShadow.draw(canvas);
        } else if (x < 0 && rightShadow != null) {
            int edge = getWidth() + x;
            rightShadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
            rightShadow.draw(canvas);
        }
    }

    public interface OnClosedListener {
        void onClosed();
    }
}
