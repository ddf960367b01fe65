/*
 * Connects an AlertTimes instance to its inflated layout by looking up seventeen views by id:
 * eight sliders, eight value labels and the toolbar. Each one is assigned straight into the
 * activity's package-visible fields. ButterKnife.bind in AlertTimes.onCreate creates this class
 * after setContentView, so the views already exist when the constructor runs.
 */
package com.alledor.masjidi.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.Slider;
import com.rey.material.widget.TextView;
import com.alledor.masjidi.R;

public class AlertTimes_ViewBinding implements Unbinder {

  public AlertTimes_ViewBinding(AlertTimes target, View source) {
    target.fajr_slider = Utils.findRequiredViewAsType(source, R.id.sliderFajr, "field 'fajr_slider'", Slider.class);
    target.sunrise_slider = Utils.findRequiredViewAsType(source, R.id.sliderSunrise, "field 'sunrise_slider'", Slider.class);
    target.dhuhr_slider = Utils.findRequiredViewAsType(source, R.id.sliderDhuhr, "field 'dhuhr_slider'", Slider.class);
    target.asr_slider = Utils.findRequiredViewAsType(source, R.id.sliderAsr, "field 'asr_slider'", Slider.class);
    target.maghrib_slider = Utils.findRequiredViewAsType(source, R.id.sliderMaghrib, "field 'maghrib_slider'", Slider.class);
    target.isha_slider = Utils.findRequiredViewAsType(source, R.id.sliderIsha, "field 'isha_slider'", Slider.class);
    target.friday1_slider = Utils.findRequiredViewAsType(source, R.id.sliderFriday1, "field 'friday1_slider'", Slider.class);
    target.friday2_slider = Utils.findRequiredViewAsType(source, R.id.sliderFriday2, "field 'friday2_slider'", Slider.class);
    target.fajr_value = Utils.findRequiredViewAsType(source, R.id.alertFajrValue, "field 'fajr_value'", TextView.class);
    target.sunrise_value = Utils.findRequiredViewAsType(source, R.id.alertSunriseValue, "field 'sunrise_value'", TextView.class);
    target.dhuhr_value = Utils.findRequiredViewAsType(source, R.id.alertDhuhrValue, "field 'dhuhr_value'", TextView.class);
    target.asr_value = Utils.findRequiredViewAsType(source, R.id.alertAsrValue, "field 'asr_value'", TextView.class);
    target.maghrib_value = Utils.findRequiredViewAsType(source, R.id.alertMaghribValue, "field 'maghrib_value'", TextView.class);
    target.isha_value = Utils.findRequiredViewAsType(source, R.id.alertIshaValue, "field 'isha_value'", TextView.class);
    target.friday1_value = Utils.findRequiredViewAsType(source, R.id.alertFriday1Value, "field 'friday1_value'", TextView.class);
    target.friday2_value = Utils.findRequiredViewAsType(source, R.id.alertFriday2Value, "field 'friday2_value'", TextView.class);
    // The toolbar is bound as the androidx Toolbar that onCreate then installs as the action bar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // no bindings are held, nothing to release
  }
}
