/*
 * Binds ViewPagerFragmentActivity's banner field to the R.id.banner_map view in the given source;
 * the lookup fails if that view is missing or not an ImageView, and unbind does nothing.
 */
package com.alledor.masjidi.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alledor.masjidi.R;

public class ViewPagerFragmentActivity_ViewBinding implements Unbinder {
  public ViewPagerFragmentActivity_ViewBinding(ViewPagerFragmentActivity target, View source) {
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner_map, "field 'banner'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
