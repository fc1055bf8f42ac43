/*
 * Binds the GoToDialogFragment's message text and number field by id when constructed. unbind sets
 * both fields and its own target to null, and a second unbind throws because the target is already
 * cleared.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;

public class GoToDialogFragment_ViewBinding<T extends GoToDialogFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GoToDialogFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tvCurrentNumber = Utils.findRequiredViewAsType(source, R.id.tvCurrentNumber, "field 'tvCurrentNumber'", TextView.class);
    target.edtGoto = Utils.findRequiredViewAsType(source, R.id.edtGoto, "field 'edtGoto'", EditText.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCurrentNumber = null;
    target.edtGoto = null;

    this.target = null;
  }
}
