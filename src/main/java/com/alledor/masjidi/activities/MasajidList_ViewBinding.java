/*
 * Binds MasajidList's toolbar and floating add button by id in the same ButterKnife pattern; a
 * missing view or wrong type fails at bind time, and unbind leaves both fields set.
 */
package com.alledor.masjidi.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.alledor.masjidi.R;

public class MasajidList_ViewBinding implements Unbinder {
  public MasajidList_ViewBinding(MasajidList target, View source) {
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mFloatButton = Utils.findRequiredViewAsType(source, R.id.fab_add, "field 'mFloatButton'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
