/*
 * Fills MapActivity's annotated view fields from the inflated layout, one lookup per field by
 * resource id, in the pattern ButterKnife generates. Every lookup is required, so a missing id or
 * a wrong view type fails during ButterKnife.bind in onCreate, and the error carries the quoted
 * field name. unbind does nothing, so the fields keep their views afterwards.
 */
package com.alledor.masjidi.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alledor.masjidi.R;

public class MapActivity_ViewBinding implements Unbinder {
  public MapActivity_ViewBinding(MapActivity target, View source) {
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title_map, "field 'tvTitle'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.email_map, "field 'tvEmail'", TextView.class);
    target.tvAdd1 = Utils.findRequiredViewAsType(source, R.id.address1_map, "field 'tvAdd1'", TextView.class);
    target.tvAdd2 = Utils.findRequiredViewAsType(source, R.id.address2_map, "field 'tvAdd2'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.phone_map, "field 'tvPhone'", TextView.class);
    target.tvWeb = Utils.findRequiredViewAsType(source, R.id.web_map, "field 'tvWeb'", TextView.class);
    target.add_cont = Utils.findRequiredViewAsType(source, R.id.contact_iv, "field 'add_cont'", ImageView.class);
    target.dir_iv = Utils.findRequiredViewAsType(source, R.id.dir_iv, "field 'dir_iv'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
