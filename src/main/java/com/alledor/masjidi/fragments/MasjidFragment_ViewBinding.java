/*
 * Assigns MasjidFragment's bound view fields from an inflated view by resource ID and clears them
 * again on unbind. Each field set here must match a @BindView field in MasjidFragment, and
 * marqueeHolder is not among them.
 */
package com.alledor.masjidi.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alledor.masjidi.R;

public class MasjidFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which marks the bindings as cleared.
   */
  private MasjidFragment target;

  /**
   * Each lookup throws if the ID is missing from source or the view has another type, naming the
   * field in the message; the cast type must match the field's declared type, so mixlrPlayer is
   * looked up as a Button.
   */
  public MasjidFragment_ViewBinding(MasjidFragment target, View source) {
    this.target = target;
    target.headingDisplay = Utils.findRequiredViewAsType(source, R.id.heading, "field 'headingDisplay'", TextView.class);
    target.iqamahDisplay = Utils.findRequiredViewAsType(source, R.id.iqamahDisp, "field 'iqamahDisplay'", TextView.class);
    target.fajrStart = Utils.findRequiredViewAsType(source, R.id.fajr_start, "field 'fajrStart'", TextView.class);
    target.fajrIqama = Utils.findRequiredViewAsType(source, R.id.fajr_iqama, "field 'fajrIqama'", TextView.class);
    target.sunriseStart = Utils.findRequiredViewAsType(source, R.id.sunrise_start, "field 'sunriseStart'", TextView.class);
    target.sunriseIqama = Utils.findRequiredViewAsType(source, R.id.sunrise_iqama, "field 'sunriseIqama'", TextView.class);
    target.dhuhrStart = Utils.findRequiredViewAsType(source, R.id.dhuhr_start, "field 'dhuhrStart'", TextView.class);
    target.dhuhrIqama = Utils.findRequiredViewAsType(source, R.id.dhuhr_iqama, "field 'dhuhrIqama'", TextView.class);
    target.asrStart = Utils.findRequiredViewAsType(source, R.id.asr_start, "field 'asrStart'", TextView.class);
    target.asrIqama = Utils.findRequiredViewAsType(source, R.id.asr_iqama, "field 'asrIqama'", TextView.class);
    target.maghribStart = Utils.findRequiredViewAsType(source, R.id.maghrib_start, "field 'maghribStart'", TextView.class);
    target.maghribIqama = Utils.findRequiredViewAsType(source, R.id.maghrib_iqama, "field 'maghribIqama'", TextView.class);
    target.ishaStart = Utils.findRequiredViewAsType(source, R.id.isha_start, "field 'ishaStart'", TextView.class);
    target.ishaIqama = Utils.findRequiredViewAsType(source, R.id.isha_iqama, "field 'ishaIqama'", TextView.class);
    target.friday1Start = Utils.findRequiredViewAsType(source, R.id.friday1_start, "field 'friday1Start'", TextView.class);
    target.friday1Iqama = Utils.findRequiredViewAsType(source, R.id.friday1_iqama, "field 'friday1Iqama'", TextView.class);
    target.friday2Start = Utils.findRequiredViewAsType(source, R.id.friday2_start, "field 'friday2Start'", TextView.class);
    target.friday2Iqama = Utils.findRequiredViewAsType(source, R.id.friday2_iqama, "field 'friday2Iqama'", TextView.class);
    target.hijriDate = Utils.findRequiredViewAsType(source, R.id.hijri_date, "field 'hijriDate'", TextView.class);
    target.marqueeText = Utils.findRequiredViewAsType(source, R.id.marquee, "field 'marqueeText'", TextView.class);
    target.mixlrPlayer = Utils.findRequiredViewAsType(source, R.id.mixlrPlayer, "field 'mixlrPlayer'", Button.class);
  }

  @Override
  public void unbind() {
    MasjidFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the old view hierarchy; the fragment
    // must not touch these views afterwards.
    target.headingDisplay = null;
    target.iqamahDisplay = null;
    target.fajrStart = null;
    target.fajrIqama = null;
    target.sunriseStart = null;
    target.sunriseIqama = null;
    target.dhuhrStart = null;
    target.dhuhrIqama = null;
    target.asrStart = null;
    target.asrIqama = null;
    target.maghribStart = null;
    target.maghribIqama = null;
    target.ishaStart = null;
    target.ishaIqama = null;
    target.friday1Start = null;
    target.friday1Iqama = null;
    target.friday2Start = null;
    target.friday2Iqama = null;
    target.hijriDate = null;
    target.marqueeText = null;
    target.mixlrPlayer = null;
  }
}
