/*
 * Connects the create-masjid screen's layout to the view fields of a CreateMasjidActivity. The
 * constructor looks up each view in the given source view by resource id, casts it to the expected
 * widget type and stores it on the target. unbind does nothing.
 */
package com.alledor.masjidi.activities;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.alledor.masjidi.R;

public class CreateMasjidActivity_ViewBinding implements Unbinder {
  /**
   * Every lookup is required: findRequiredViewAsType throws if the id is absent or the view has
   * another type, and the quoted field name goes into the error message, so removing or retyping
   * any of these ids in the layout fails here.
   */
  public CreateMasjidActivity_ViewBinding(CreateMasjidActivity target, View source) {
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mMasjidTitle = Utils.findRequiredViewAsType(source, R.id.masjidTitle, "field 'mMasjidTitle'", EditText.class);
    target.mMasjidLat = Utils.findRequiredViewAsType(source, R.id.masjidLat, "field 'mMasjidLat'", EditText.class);
    target.mMasjidLong = Utils.findRequiredViewAsType(source, R.id.masjidLong, "field 'mMasjidLong'", EditText.class);
    target.mMasjidAddress = Utils.findRequiredViewAsType(source, R.id.masjidAddress, "field 'mMasjidAddress'", EditText.class);
    target.mMasjidCity = Utils.findRequiredViewAsType(source, R.id.masjidCity, "field 'mMasjidCity'", EditText.class);
    target.mMasjidState = Utils.findRequiredViewAsType(source, R.id.masjidState, "field 'mMasjidState'", EditText.class);
    target.mMasjidZip = Utils.findRequiredViewAsType(source, R.id.masjidZip, "field 'mMasjidZip'", EditText.class);
    target.mMasjidCountry = Utils.findRequiredViewAsType(source, R.id.masjidCountry, "field 'mMasjidCountry'", EditText.class);
    target.mMasjidPhone = Utils.findRequiredViewAsType(source, R.id.masjidPhone, "field 'mMasjidPhone'", EditText.class);
    // This button is the FloatingActionButton from the com.getbase library, not the AndroidX one,
    // so the view with id fab_image must be of that class.
    target.mFloatButton = Utils.findRequiredViewAsType(source, R.id.fab_image, "field 'mFloatButton'", FloatingActionButton.class);
  }

  /**
   * Leaves the target's fields set; nothing is cleared or released.
   */
  @Override
  public void unbind() {
  }
}
