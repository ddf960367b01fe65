/*
 * Binds MasajidManager's mToolbar to the R.id.toolbar view in the given source; the lookup fails
 * if that view is missing or not a Toolbar, and unbind does nothing.
 */
package com.alledor.masjidi.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alledor.masjidi.R;

public class MasajidManager_ViewBinding implements Unbinder {
  public MasajidManager_ViewBinding(MasajidManager target, View source) {
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
