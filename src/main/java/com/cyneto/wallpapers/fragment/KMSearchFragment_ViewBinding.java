/*
 * Fills the @BindView fields of a KMSearchFragment from its inflated root view and clears them
 * again on unbind. The constructor looks up each id and assigns the view to the matching field,
 * and unbind sets those fields and the stored target back to null.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.view.SlidingTabLayout;
import com.cyneto.wallpapers.view.ViewPagerCustomPaging;

public class KMSearchFragment_ViewBinding<T extends KMSearchFragment> implements Unbinder {
  protected T target;

  @UiThread
  public KMSearchFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, naming the field in the message.
    target.edtSearchBox = Utils.findRequiredViewAsType(source, R.id.edtSearchBox, "field 'edtSearchBox'", EditText.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", Button.class);
    target.mKappboomImageBtn = Utils.findRequiredViewAsType(source, R.id.kmcw_kappboom_image_btn, "field 'mKappboomImageBtn'", RadioButton.class);
    target.mPicassaImageBtn = Utils.findRequiredViewAsType(source, R.id.kmcw_picassa_image_btn, "field 'mPicassaImageBtn'", RadioButton.class);
    target.mFlickrImageBtn = Utils.findRequiredViewAsType(source, R.id.kmcw_flickr_image_btn, "field 'mFlickrImageBtn'", RadioButton.class);
    target.mSearchRadioGroup = Utils.findRequiredViewAsType(source, R.id.kmcw_search_radio_group, "field 'mSearchRadioGroup'", RadioGroup.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.slidingTabLayout, "field 'mTabs'", SlidingTabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPagerCustomPaging.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding a second time throws, because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtSearchBox = null;
    target.btnSearch = null;
    target.mKappboomImageBtn = null;
    target.mPicassaImageBtn = null;
    target.mFlickrImageBtn = null;
    target.mSearchRadioGroup = null;
    target.mTabs = null;
    target.pager = null;

    this.target = null;
  }
}
