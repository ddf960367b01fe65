/*
 * Edits eight alert offsets, in minutes, and eight on/off flags, all kept in one private
 * preferences file. onCreate binds the views, sets up the toolbar, and reads each stored offset
 * into a field and its label. onResume moves each slider to the stored value, clears the ping
 * flag, and loads the switch states through registerAlertSettings. Only after that does it attach
 * the slider listeners. Every slider move goes through alertMinutes, which rewrites the label,
 * stores the offset and raises the changed_config flag, while every switch click stores the switch
 * state directly.
 */
package com.alledor.masjidi.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;
import com.alledor.masjidi.R;

/**
 * Screen of per-prayer alert offsets and on/off switches, all stored in the
 * "com.alledor.masjidi" preferences file, which is read here and written on every slider or
 * switch change.
 */
public class AlertTimes extends AppCompatActivity {

    /**
     * Each slider pairs with one label below and one offset key, and all three follow the same
     * order, 0 to 7, as alertPrefs.
     */
    @BindView(R.id.sliderFajr) Slider fajr_slider;
    @BindView(R.id.sliderSunrise) Slider sunrise_slider;
    @BindView(R.id.sliderDhuhr) Slider dhuhr_slider;
    @BindView(R.id.sliderAsr) Slider asr_slider;
    @BindView(R.id.sliderMaghrib) Slider maghrib_slider;
    @BindView(R.id.sliderIsha) Slider isha_slider;
    @BindView(R.id.sliderFriday1) Slider friday1_slider;
    @BindView(R.id.sliderFriday2) Slider friday2_slider;

    /**
     * Labels show each offset as text such as "-15 min". They are set from storage in onCreate and
     * from the slider's new value in alertMinutes.
     */
    @BindView(R.id.alertFajrValue) TextView fajr_value;
    @BindView(R.id.alertSunriseValue) TextView sunrise_value;
    @BindView(R.id.alertDhuhrValue) TextView dhuhr_value;
    @BindView(R.id.alertAsrValue) TextView asr_value;
    @BindView(R.id.alertMaghribValue) TextView maghrib_value;
    @BindView(R.id.alertIshaValue) TextView isha_value;
    @BindView(R.id.alertFriday1Value) TextView friday1_value;
    @BindView(R.id.alertFriday2Value) TextView friday2_value;

    @BindView(R.id.toolbar) Toolbar mToolbar;



    /**
     * Opened in onCreate; onResume, alertMinutes and the switch listeners all depend on it having
     * been set first.
     */
    SharedPreferences prefs;

    /**
     * Offset keys indexed by prayerCount: 0 Fajr, 1 sunrise, 2 Dhuhr, 3 Asr, 4 Maghrib, 5 Isha, 6
     * and 7 the two Friday entries. Each key is also written out literally in onCreate, onResume
     * and the listeners, so renaming one means changing every copy.
     */
    final String[] alertPrefs = { "com.alledor.masjidifAdj", "com.alledor.masjidisRAdj", "com.alledor.masjididAdj", "com.alledor.masjidiaAdj", "com.alledor.masjidimAdj", "com.alledor.masjidiiAdj", "com.alledor.masjidij1Adj", "com.alledor.masjidij2Adj" };

    //default alert offsets in minutes
    int fajrAlertMinutes = -15;
    /**
     * Sunrise is the only offset with a positive default (+10). The same defaults are repeated as
     * getInt fallbacks in onCreate, so the two must change together.
     */
    int sunriseAlertMinutes = 10;
    int dhuhrAlertMinutes = -15;
    int asrAlertMinutes = -15;
    int maghribAlertMinutes = -15;
    int ishaAlertMinutes = -15;
    int friday1AlertMinutes = -15;
    int friday2AlertMinutes = -15;

    /**
     * Identity table in which prayerCount[i] is just i; it serves only as the index into
     * alertPrefs passed to alertMinutes.
     */
    final int[] prayerCount = { 0,1,2,3,4,5,6,7 };

    /**
     * Runs once per activity instance and sets up the toolbar and labels only; sliders and
     * switches are filled and wired in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be in place before ButterKnife.bind, because binding looks up every
        // annotated view in it.
        super.setContentView(R.layout.layout_salah_alerts);


        // Fills every @BindView field, and a required view missing from the layout makes this fail
        // here rather than at first use.
        ButterKnife.bind(this);

        //sets the toolBar
        setSupportActionBar(mToolbar);

        // Non-null because the toolbar was made the action bar on the line above. The Up arrow
        // this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Iqamah Alerts");

        mToolbar.setBackgroundColor(getResources().getColor(R.color.primary));

        // Every key this screen reads or writes lives in this one preferences file, opened in
        // private mode.
        prefs = getSharedPreferences("com.alledor.masjidi", MODE_PRIVATE);

        // Each stored offset, or its default when none was saved, goes into the field and its
        // label. For example, with nothing stored the Fajr label reads "-15 min". These fields
        // then serve as the getInt fallbacks in onResume.
        fajrAlertMinutes = prefs.getInt("com.alledor.masjidifAdj", -15);
        fajr_value.setText("" + fajrAlertMinutes + " min");

        sunriseAlertMinutes = prefs.getInt("com.alledor.masjidisRAdj", 10);
        sunrise_value.setText("" + sunriseAlertMinutes + " min");

        dhuhrAlertMinutes = prefs.getInt("com.alledor.masjididAdj", -15);
        dhuhr_value.setText("" + dhuhrAlertMinutes + " min");

        asrAlertMinutes = prefs.getInt("com.alledor.masjidiaAdj", -15);
        asr_value.setText("" + asrAlertMinutes + " min");

        maghribAlertMinutes = prefs.getInt("com.alledor.masjidimAdj", -15);
        maghrib_value.setText("" + maghribAlertMinutes + " min");

        ishaAlertMinutes = prefs.getInt("com.alledor.masjidiiAdj", -15);
        isha_value.setText("" + ishaAlertMinutes + " min");


        friday1AlertMinutes = prefs.getInt("com.alledor.masjidij1Adj", -15);
        friday1_value.setText("" + friday1AlertMinutes + " min");

        friday2AlertMinutes = prefs.getInt("com.alledor.masjidij2Adj", -15);
        friday2_value.setText("" + friday2AlertMinutes + " min");



    }


    /**
     * Runs on every return to the screen. On the first resume the sliders are positioned before
     * any listener is attached, so that initial move never reaches alertMinutes.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Sliders are restored from the stored offsets (the onCreate values are the defaults). On
        // a later resume the listeners are already attached, so this only writes back the same
        // values.
        fajr_slider.setValue(prefs.getInt("com.alledor.masjidifAdj", fajrAlertMinutes), true);
        sunrise_slider.setValue(prefs.getInt("com.alledor.masjidisRAdj", sunriseAlertMinutes), true);
        dhuhr_slider.setValue(prefs.getInt("com.alledor.masjididAdj", dhuhrAlertMinutes), true);

        asr_slider.setValue(prefs.getInt("com.alledor.masjidiaAdj", asrAlertMinutes), true);
        maghrib_slider.setValue(prefs.getInt("com.alledor.masjidimAdj", maghribAlertMinutes), true);

        isha_slider.setValue(prefs.getInt("com.alledor.masjidiiAdj", ishaAlertMinutes), true);
        friday1_slider.setValue(prefs.getInt("com.alledor.masjidij1Adj", friday1AlertMinutes), true);
        friday2_slider.setValue(prefs.getInt("com.alledor.masjidij2Adj", friday2AlertMinutes), true);

        //clear the ping flag
        prefs.edit().putBoolean("com.alledor.masjidiping", false).commit();

        //call to register on/off switches for each salah
        registerAlertSettings();


//method to set new Iqamah alert based on the slider for each salah
        fajr_slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            // Called once attached, for user drags and for later setValue calls alike. fromUser
            // tells these apart but is only logged.
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, final float oldPos, final float newPos, final int oldValue, final int newValue) {

                Log.d("SLIDER", "boolean "+fromUser+" float v"+oldPos+" float v1"+newPos+" int "+oldValue+" int "+newValue);
                // newValue, the slider's integer value, is stored unchanged as the offset in
                // minutes.
                alertMinutes(prayerCount[0], newValue, "com.alledor.masjidifAdj", fajr_value);
            }
        });
        sunrise_slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, final float oldPos, final float newPos, final int oldValue, final int newValue) {

                Log.d("SLIDER", "boolean "+fromUser+" float v"+oldPos+" float v1"+newPos+" int "+oldValue+" int "+newValue);
                alertMinutes(prayerCount[1], newValue, "com.alledor.masjidisRAdj", sunrise_value);
            }
        });
        dhuhr_slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, final float oldPos, final float newPos, final int oldValue, final int newValue) {

                Log.d("SLIDER", "boolean "+fromUser+" float v"+oldPos+" float v1"+newPos+" int "+oldValue+" int "+newValue);
                alertMinutes(prayerCount[2], newValue, "com.alledor.masjididAdj", dhuhr_value);
            }
        });
        asr_slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, final float oldPos, final float newPos, final int oldValue, final int newValue) {

                Log.d("SLIDER", "boolean "+fromUser+" float v"+oldPos+" float v1"+newPos+" int "+oldValue+" int "+newValue);
                alertMinutes(prayerCount[3], newValue, "com.alledor.masjidiaAdj", asr_value);
            }
        });
        maghrib_slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, final float oldPos, final float newPos, final int oldValue, final int newValue) {

                Log.d("SLIDER", "boolean "+fromUser+" float v"+oldPos+" float v1"+newPos+" int "+oldValue+" int "+newValue);
                alertMinutes(prayerCount[4], newValue, "com.alledor.masjidimAdj", maghrib_value);
            }
        });
        isha_slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, final float oldPos, final float newPos, final int oldValue, final int newValue) {

                Log.d("SLIDER", "boolean "+fromUser+" float v"+oldPos+" float v1"+newPos+" int "+oldValue+" int "+newValue);
                alertMinutes(prayerCount[5], newValue, "com.alledor.masjidiiAdj", isha_value);
            }
        });
        friday1_slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, final float oldPos, final float newPos, final int oldValue, final int newValue) {

                Log.d("SLIDER", "boolean "+fromUser+" float v"+oldPos+" float v1"+newPos+" int "+oldValue+" int "+newValue);
                alertMinutes(prayerCount[6], newValue, "com.alledor.masjidij1Adj", friday1_value);
            }
        });
        friday2_slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, final float oldPos, final float newPos, final int oldValue, final int newValue) {

                Log.d("SLIDER", "boolean "+fromUser+" float v"+oldPos+" float v1"+newPos+" int "+oldValue+" int "+newValue);
                alertMinutes(prayerCount[7], newValue, "com.alledor.masjidij2Adj", friday2_value);
            }
        });



    }
    /**
     * Applies one slider change: it shows newValue as "<n> min", stores it, then sets
     * changed_config. The parameter prayerCount shadows the field and picks a key from alertPrefs,
     * while prayerPref names a key directly. Every call in this class passes a matching pair, e.g.
     * 0 with the Fajr key, so both puts land on the same entry. Each commit is a separate
     * synchronous write on the UI thread, and its result is ignored.
     */
    private void alertMinutes(final int prayerCount, int newValue, String prayerPref, final TextView tV) {
        //common method to take action if there's a change

        //update text with time selected
        tV.setText(String.valueOf(newValue) + " min");
        //add/update preference
        prefs.edit().putInt(alertPrefs[prayerCount], newValue).commit();
        prefs.edit().putInt(prayerPref, newValue).commit();
        // The main screen refreshes on its next resume, which schedules the reminder again with
        // this offset.
        prefs.edit().putBoolean("com.alledor.masjidichanged_config", true).commit();

        Log.d("Masjidi", "AlertTimes new alerts " + alertPrefs[prayerCount] + " time " + newValue);

    }



    /**
     * Loads each of the eight on/off flags into its switch, defaulting to on when the flag was
     * never saved, and attaches a click listener that stores the switch's state. Because this runs
     * on every onResume, the switches are refreshed from storage and their listeners set again
     * each time the screen returns.
     */
    private void registerAlertSettings() {

            // The layout must contain this id: findViewById would otherwise return null and
            // setChecked would throw.
            final Switch fajr_TB = (Switch) findViewById(R.id.toggleButtonFajr);
            //get pref to set button status
            fajr_TB.setChecked(prefs.getBoolean("com.alledor.masjidifajr_alert", true));

            fajr_TB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isChecked is read when the click is handled, and the two branches store that
                    // same boolean as the flag.
                    if (fajr_TB.isChecked()) {
                        prefs.edit().putBoolean("com.alledor.masjidifajr_alert", true).commit();
                    } else {
                        prefs.edit().putBoolean("com.alledor.masjidifajr_alert", false).commit();
                    }
                    // The read-back uses a default of false, but after the commit above the key
                    // exists, so the log shows the value just stored.
                    Log.d("Masjidi", "AlertTimes am_i_on_fajr" + prefs.getBoolean("com.alledor.masjidifajr_alert", false));
                }
            });

            final Switch sunrise_TB = (Switch) findViewById(R.id.toggleButtonSunrise);
            sunrise_TB.setChecked(prefs.getBoolean("com.alledor.masjidisunrise_alert", true));

            sunrise_TB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (sunrise_TB.isChecked()) {
                        prefs.edit().putBoolean("com.alledor.masjidisunrise_alert", true).commit();
                    } else {
                        prefs.edit().putBoolean("com.alledor.masjidisunrise_alert", false).commit();
                    }
                    Log.d("Masjidi", "AlertTimes am_i_on_sunrise" + prefs.getBoolean("com.alledor.masjidisunrise_alert", false));
                }
            });

            final Switch dhuhr_TB = (Switch) findViewById(R.id.toggleButtonDhuhr);
            dhuhr_TB.setChecked(prefs.getBoolean("com.alledor.masjididhuhr_alert", true));

            dhuhr_TB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dhuhr_TB.isChecked()) {
                        prefs.edit().putBoolean("com.alledor.masjididhuhr_alert", true).commit();
                    } else {
                        prefs.edit().putBoolean("com.alledor.masjididhuhr_alert", false).commit();
                    }
                    Log.d("Masjidi", "AlertTimes am_i_on_dhuhr" + prefs.getBoolean("com.alledor.masjididhuhr_alert", false));
                }
            });


        final Switch asr_TB = (Switch) findViewById(R.id.toggleButtonAsr);
        asr_TB.setChecked(prefs.getBoolean("com.alledor.masjidiasr_alert", true));

        asr_TB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (asr_TB.isChecked()) {
                    prefs.edit().putBoolean("com.alledor.masjidiasr_alert", true).commit();
                } else {
                    prefs.edit().putBoolean("com.alledor.masjidiasr_alert", false).commit();
                }
                Log.d("Masjidi", "AlertTimes am_i_on_asr" + prefs.getBoolean("com.alledor.masjidiasr_alert", false));
            }
        });

        final Switch maghrib_TB = (Switch) findViewById(R.id.toggleButtonMaghrib);
        maghrib_TB.setChecked(prefs.getBoolean("com.alledor.masjidimaghrib_alert", true));

        maghrib_TB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (maghrib_TB.isChecked()) {
                    prefs.edit().putBoolean("com.alledor.masjidimaghrib_alert", true).commit();
                } else {
                    prefs.edit().putBoolean("com.alledor.masjidimaghrib_alert", false).commit();
                }
                Log.d("Masjidi", "AlertTimes am_i_on_maghrib" + prefs.getBoolean("com.alledor.masjidimaghrib_alert", false));
            }
        });

        final Switch isha_TB = (Switch) findViewById(R.id.toggleButtonIsha);
        isha_TB.setChecked(prefs.getBoolean("com.alledor.masjidiisha_alert", true));

        isha_TB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isha_TB.isChecked()) {
                    prefs.edit().putBoolean("com.alledor.masjidiisha_alert", true).commit();
                } else {
                    prefs.edit().putBoolean("com.alledor.masjidiisha_alert", false).commit();
                }
                Log.d("Masjidi", "AlertTimes am_i_on_isha" + prefs.getBoolean("com.alledor.masjidiisha_alert", false));
            }
        });



        // The first Friday switch uses the key friday_alert, with no number, while the second uses
        // friday2_alert.
        final Switch fridayI_TB = (Switch) findViewById(R.id.toggleButtonFriday1);
        fridayI_TB.setChecked(prefs.getBoolean("com.alledor.masjidifriday_alert", true));

        fridayI_TB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fridayI_TB.isChecked()) {
                    prefs.edit().putBoolean("com.alledor.masjidifriday_alert", true).commit();
                } else {
                    prefs.edit().putBoolean("com.alledor.masjidifriday_alert", false).commit();
                }
                Log.d("Masjidi", "AlertTimes am_i_on_fridayI" + prefs.getBoolean("com.alledor.masjidifriday_alert", false));
            }
        });

        final Switch fridayII_TB = (Switch) findViewById(R.id.toggleButtonFriday2);
        fridayII_TB.setChecked(prefs.getBoolean("com.alledor.masjidifriday2_alert", true));

        fridayII_TB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fridayII_TB.isChecked()) {
                    prefs.edit().putBoolean("com.alledor.masjidifriday2_alert", true).commit();
                } else {
                    prefs.edit().putBoolean("com.alledor.masjidifriday2_alert", false).commit();
                }
                Log.d("Masjidi", "AlertTimes am_i_on_fridayII" + prefs.getBoolean("com.alledor.masjidifriday2_alert", false));
            }
        });

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the Up arrow enabled in onCreate is handled here; every other item falls
            // through to the superclass.
            case android.R.id.home:
                // the Up button closes this screen
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
