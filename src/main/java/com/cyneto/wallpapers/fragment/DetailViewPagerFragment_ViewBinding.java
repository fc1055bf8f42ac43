/*
 * Wires the full-screen pager fragment to its layout. The constructor finds each required view in
 * source, stores ten of them in the target's fields, and attaches a debounced click listener to
 * twelve views that all call the same target.onClick. All twelve clicked views are also kept here,
 * because seven of them are not fields of the target and unbind needs every one to clear its
 * listener. The constructor runs once on the main thread after the layout exists. After unbind the
 * target's bound fields are null.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;

/**
 * Binds the full-screen pager's fields and routes its twelve clickable views to onClick. unbind
 * undoes both.
 */
public class DetailViewPagerFragment_ViewBinding<T extends DetailViewPagerFragment> implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and that is how a second unbind is detected.
   */
  protected T target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View view2131558600;

  /**
   * The field names do not follow the binding order: this one holds btnDownload, while
   * view2131558606 holds btnShare. Match them by the assignments in the constructor before editing
   * unbind.
   */
  private View view2131558603;

  private View view2131558606;

  private View view2131558609;

  private View view2131558612;

  private View view2131558615;

  private View view2131558618;

  private View view2131558621;

  private View view2131558624;

  private View view2131558627;

  private View view2131558630;

  private View view2131558633;

  /**
   * Each lookup throws IllegalStateException naming the field or method when the id is missing
   * from source. A layout change that drops one of these ids therefore fails here, not later with
   * a null field.
   */
  @UiThread
  public DetailViewPagerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is looked up once and then cast.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The description names both the field and the method, so an error message points at both
    // bindings.
    view = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClick'");
    target.btnShare = Utils.castView(view, R.id.btnShare, "field 'btnShare'", ImageButton.class);
    view2131558606 = view;
    // A DebouncingOnClickListener ignores a click that comes while clicks are disabled after an
    // earlier one, until the main thread enables them again. That gate is shared by all views
    // using this listener type, so two buttons tapped in the same frame give one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener passes the tapped view, so target.onClick has to tell the twelve views
        // apart itself, by view or by id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFavorite, "field 'btnFavorite' and method 'onClick'");
    target.btnFavorite = Utils.castView(view, R.id.btnFavorite, "field 'btnFavorite'", ImageButton.class);
    view2131558609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDownload, "field 'btnDownload' and method 'onClick'");
    target.btnDownload = Utils.castView(view, R.id.btnDownload, "field 'btnDownload'", ImageButton.class);
    view2131558603 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNextImage, "field 'btnNextImage' and method 'onClick'");
    target.btnNextImage = Utils.castView(view, R.id.btnNextImage, "field 'btnNextImage'", ImageButton.class);
    view2131558612 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPreImage, "field 'btnPreImage' and method 'onClick'");
    target.btnPreImage = Utils.castView(view, R.id.btnPreImage, "field 'btnPreImage'", ImageButton.class);
    view2131558615 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound only as fields get no listener and are not kept by the binding.
    target.viewBottomToolBar = Utils.findRequiredViewAsType(source, R.id.viewBottomToolBar, "field 'viewBottomToolBar'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.adViewContainterLayout = Utils.findRequiredViewAsType(source, R.id.adViewContainer, "field 'adViewContainterLayout'", LinearLayout.class);
    // Bound as a plain View, so the target can use only View methods on it without a cast.
    target.viewShareSubMenu = Utils.findRequiredView(source, R.id.viewShareSubMenu, "field 'viewShareSubMenu'");
    // btnClose and the views after it are click targets only. The target has no field for them, so
    // the kept view field is the only reference unbind has.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onClick'");
    view2131558600 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareTwitter, "method 'onClick'");
    view2131558618 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareFacebook, "method 'onClick'");
    view2131558621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareGmail, "method 'onClick'");
    view2131558624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareAction, "method 'onClick'");
    view2131558627 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // viewNext and viewPrevious send their taps to the same onClick as btnNextImage and
    // btnPreImage.
    view = Utils.findRequiredView(source, R.id.viewNext, "method 'onClick'");
    view2131558630 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewPrevious, "method 'onClick'");
    view2131558633 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local first lets the null check and the clearing of fields work on one value.
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields lets the fragment object outlive its view, for example on a back stack,
    // without holding the old views.
    target.recyclerView = null;
    target.btnShare = null;
    target.btnFavorite = null;
    target.btnDownload = null;
    target.btnNextImage = null;
    target.btnPreImage = null;
    target.viewBottomToolBar = null;
    target.progressBar = null;
    target.adViewContainterLayout = null;
    target.viewShareSubMenu = null;

    // Detaching the listeners stops these views from keeping the target reachable.
    view2131558600.setOnClickListener(null);
    view2131558600 = null;
    // Each kept view is non-null here, because the constructor either sets all twelve or throws.
    view2131558603.setOnClickListener(null);
    view2131558603 = null;
    view2131558606.setOnClickListener(null);
    view2131558606 = null;
    view2131558609.setOnClickListener(null);
    view2131558609 = null;
    view2131558612.setOnClickListener(null);
    view2131558612 = null;
    view2131558615.setOnClickListener(null);
    view2131558615 = null;
    view2131558618.setOnClickListener(null);
    view2131558618 = null;
    view2131558621.setOnClickListener(null);
    view2131558621 = null;
    view2131558624.setOnClickListener(null);
    view2131558624 = null;
    view2131558627.setOnClickListener(null);
    view2131558627 = null;
    view2131558630.setOnClickListener(null);
    view2131558630 = null;
    view2131558633.setOnClickListener(null);
    view2131558633 = null;

    // This is cleared last, so a repeat call throws only after a full unbind has finished.
    this.target = null;
  }
}
