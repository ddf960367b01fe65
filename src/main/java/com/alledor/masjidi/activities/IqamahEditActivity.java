/*
 * Lets a user edit one masjid's daily iqamah times and its two Friday azan and iqamah times, then
 * post the changes. onCreate loads the stored user and masjid from shared preferences, and
 * onResume fills every row from Salah. Tapping a row opens a time picker seeded from the masjid's
 * stored times; tapping its clear button asks for confirmation. Both paths end in updateTime,
 * which writes into the shared masjid object and the view and raises postTimes when a value
 * changes. postTimes then shows the save menu item and makes leaving ask to save, and saveTimes
 * posts through RestClient, signing in first over the event bus when no user is stored.
 */
package com.alledor.masjidi.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.TimePickerDialog;
import com.squareup.otto.Subscribe;
import com.alledor.masjidi.MyApplication;
import com.alledor.masjidi.R;
import com.alledor.masjidi.events.AuthTokenAvailable;
import com.alledor.masjidi.events.IqamahTimesAvailable;
import com.alledor.masjidi.model.Salah;
import com.alledor.masjidi.rest.RestClient;
import com.alledor.masjidi.rest.model.Masjid;
import com.alledor.masjidi.rest.model.MasjidiUser;
import com.alledor.masjidi.utils.TextUtils;
import com.alledor.masjidi.utils.URLS;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IqamahEditActivity extends AppCompatActivity {


    /**
     * Id taken from the FOCUSSED_MASJID extra, or empty when there is none; it is handed to Salah
     * and passed back to ViewPagerFragmentActivity on exit.
     */
    String current_masjid = "";
    Context mContext;
    String LOG_TAG = "IqamahEdit";
    /**
     * Parsed from the "MasjidiUser" preference; when it is null, saveTimes signs in before
     * posting.
     */
    MasjidiUser thisUser;
    /**
     * Kept from onCreateOptionsMenu so updateTime can reveal the save item later; it is null until
     * the menu has been created.
     */
    Menu thisMenu;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.fajr_iqama_edit)
    TextView fajr_edit;
    @BindView(R.id.fajr_clear)
    ImageButton fajr_clear;
    @BindView(R.id.dhuhr_iqama_edit)
    TextView dhuhr_edit;
    @BindView(R.id.dhuhr_clear)
    ImageButton dhuhr_clear;
    @BindView(R.id.asr_iqama_edit)
    TextView asr_edit;
    @BindView(R.id.asr_clear)
    ImageButton asr_clear;
    @BindView(R.id.isha_iqama_edit)
    TextView isha_edit;
    @BindView(R.id.isha_clear)
    ImageButton isha_clear;
    @BindView(R.id.friday1_azan_edit)
    TextView friday1_azan_edit;
    @BindView(R.id.friday1_iqama_edit)
    TextView friday1_edit;
    @BindView(R.id.friday1_clear)
    ImageButton friday1_clear;
    @BindView(R.id.friday2_azan_edit)
    TextView friday2_azan_edit;
    @BindView(R.id.friday2_iqama_edit)
    TextView friday2_edit;
    @BindView(R.id.friday2_clear)
    ImageButton friday2_clear;
    /**
     * Shows the masjid's time_for value, rewritten each time a picker opens or a time is updated.
     */
    @BindView(R.id.time_date)
    TextView time_date;

    /**
     * Working copy that every edit is written into; updateTime compares new values against it, and
     * it is the object that gets posted.
     */
    Masjid masjid;
    SharedPreferences prefs;
    /**
     * True once any updateTime call brings a value that differs from the one stored; it blocks the
     * onResume refill, shows the save item and triggers the save prompt, and only exit resets it.
     */
    boolean postTimes;

    /**
     * Maps each row's view id to a position code that getNewTime and updateTime share: 0 fajr, 2
     * zuhr, 3 asr, 5 isha, 6 and 7 Friday iqamahs, 8 and 9 Friday azans. Codes 1 and 4 have no row
     * here.
     */
    @OnClick
    public void submit(View view)
    {
        switch(view.getId()){
            case R.id.fajr_iqama:
                getNewTime(0);
                break;
            case R.id.dhuhr_iqama:
                getNewTime(2);
                break;
            case R.id.asr_iqama:
                getNewTime(3);
                break;
            case R.id.isha_iqama:
                getNewTime(5);
                break;
            case R.id.friday1_azan:
                getNewTime(8);
                break;
            case R.id.friday2_azan:
                getNewTime(9);
                break;
            case R.id.friday1_iqama:
                getNewTime(6);
                break;
            case R.id.friday2_iqama:
                getNewTime(7);
                break;
        }
    }

    /**
     * Uses the same position codes as submit, so each clear button empties the same field its row
     * edits.
     */
    @OnClick
    public void clear(View view)
    {
        switch(view.getId()){
            case R.id.fajr_clear:
                clearTime(0);
                break;
            case R.id.dhuhr_clear:
                clearTime(2);
                break;
            case R.id.asr_clear:
                clearTime(3);
                break;
            case R.id.isha_clear:
                clearTime(5);
                break;
            case R.id.friday1_azan_clear:
                clearTime(8);
                break;
            case R.id.friday2_azan_clear:
                clearTime(9);
                break;
            case R.id.friday1_clear:
                clearTime(6);
                break;
            case R.id.friday2_clear:
                clearTime(7);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.layout_salahtimes);
        FlurryAgent.logEvent("Event_Edit_Screen");
        setupWindowAnimations();

        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Same preferences file that the user and per-masjid JSON are read from below.
        prefs = getSharedPreferences("com.alledor.masjidi", MODE_PRIVATE);
        Gson gson = new Gson();

        // Defaults to an empty string when no user is stored; the same string is the fallback for
        // the masjid lookup below.
        String userJson = prefs.getString("MasjidiUser","");
        thisUser = gson.fromJson(userJson, MasjidiUser.class);
        // Starts with nothing pending, so the first onResume fills the screen from Salah.
        postTimes = false;

        mToolbar.setBackgroundColor(getResources().getColor(R.color.primary));
        // Kept for the time picker and toasts, which are built inside listeners where this refers
        // to the listener.
        mContext=this;

        //get the current_masjid id
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String masjid_id = extras.getString("FOCUSSED_MASJID");
            // The masjid is read only when the extra is present. The key is "Masjid" plus the id,
            // so id "42" reads "Masjid42"; when that entry is missing, the stored user JSON is
            // parsed as the masjid instead.
            if(masjid_id!= null) {
                String masjidString = "Masjid" + masjid_id;
                String masjidJson;
                masjidJson = prefs.getString(masjidString, userJson);
                current_masjid = masjid_id;
                masjid = gson.fromJson(masjidJson, Masjid.class);
            }
        }
    }

    /**
     * Opens a time picker for one position, seeded from the masjid's current value for it. The OK
     * listener converts the picked time and hands it to updateTime for the same position.
     */
    public void getNewTime(final int positionClicked) {
        // Replaces null time fields with a single space, so the length checks below do not throw;
        // a space has length 1, so that field fails the 8-character test and the code falls back.
        checkNull(masjid);
        time_date.setText(masjid.getTime_for());
        // Stored in the field so the picker's listeners, which run later, know which row to
        // update.
        this.positionClicked = positionClicked;
        int hour;
        int minute;
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR);
        minute = c.get(Calendar.MINUTE);
        TextUtils textUtils = new TextUtils();

        switch(positionClicked) {
            // Uses the iqamah time when it has the full 8-character form such as "07:05 pm", else
            // the azan (start) time, else "12:00 am".
            case 0: // FAJR IQAMAH
                if(masjid.getFajr_iqama_time().length()==8 && !masjid.getFajr_iqama_time().isEmpty()){
                    textUtils.setTimeString(masjid.getFajr_iqama_time());
                } else if(masjid.getFajr_start_time().length() == 8 && !masjid.getFajr_start_time().isEmpty()){
                    textUtils.setTimeString(masjid.getFajr_start_time());
                } else{ //AZAN TIME ALSO N/A
                    textUtils.setTimeString("12:00 am");
                }
                break;
            case 2: // ZUHR IQAMAH
                if(masjid.getZuhr_iqama_time().length()==8 && !masjid.getZuhr_iqama_time().isEmpty()){
                    textUtils.setTimeString(masjid.getZuhr_iqama_time());
                } else if(masjid.getZuhr_start_time().length()==8 && !masjid.getZuhr_start_time().isEmpty()){
                    textUtils.setTimeString(masjid.getZuhr_start_time());
                } else { //AZAN TIME ALSO N/A
                    textUtils.setTimeString("12:00 am");
                }
                break;
            case 3:
                if(masjid.getAsr_iqama_time().length()==8 && !masjid.getAsr_iqama_time().isEmpty()){
                    textUtils.setTimeString(masjid.getAsr_iqama_time());
                } else if(masjid.getAsr_start_time().length()==8 && !masjid.getAsr_start_time().isEmpty()){
                    textUtils.setTimeString(masjid.getAsr_start_time());
                } else { //AZAN TIME ALSO N/A
                    textUtils.setTimeString("12:00 am");
                }
                break;
            // Seeds from the maghrib start time only, since there is no maghrib iqamah field.
            case 4:
                if(masjid.getMagrib_start_time().length()==8 && !masjid.getMagrib_start_time().isEmpty()){
                    textUtils.setTimeString(masjid.getMagrib_start_time());
                } else { //AZAN TIME ALSO N/A
                    textUtils.setTimeString("12:00 am");
                }
                break;
            case 5:
                if(masjid.getIsha_iqama_time().length()==8 && !masjid.getIsha_iqama_time().isEmpty()){
                    textUtils.setTimeString(masjid.getIsha_iqama_time());
                } else if(masjid.getIsha_start_time().length()==8 && !masjid.getIsha_start_time().isEmpty()){
                    textUtils.setTimeString(masjid.getIsha_start_time());
                } else { //AZAN TIME ALSO N/A
                    textUtils.setTimeString("12:00 am");
                }
                break;
            case 6: // FRIDAY I  IQAMAH
                if(masjid.getJumma1_iqama().length()==8 && !masjid.getJumma1_iqama().isEmpty()){
                    textUtils.setTimeString(masjid.getJumma1_iqama());
                } else if(masjid.getJumma1_azan().length()==8 && !masjid.getJumma1_azan().isEmpty()){
                    textUtils.setTimeString(masjid.getJumma1_azan());
                } else { //AZAN TIME ALSO N/A
                    textUtils.setTimeString("12:00 am");
                }
                break;
            case 7: // FRIDAY II IQAMAH
                if(masjid.getJumma2_iqama().length()==8 && !masjid.getJumma2_iqama().isEmpty()){
                    textUtils.setTimeString(masjid.getJumma2_iqama());
                } else if(masjid.getJumma2_azan().length()==8 && !masjid.getJumma2_azan().isEmpty()){
                    textUtils.setTimeString(masjid.getJumma2_azan());
                } else { //AZAN TIME ALSO N/A
                    textUtils.setTimeString("12:00 am");
                }
                break;
            // The Friday azan rows fall back straight to "12:00 am", since there is no earlier
            // time to borrow.
            case 8: // FRIDAY I Azan
                if(masjid.getJumma1_azan().length()==8 && !masjid.getJumma1_azan().isEmpty()){
                    textUtils.setTimeString(masjid.getJumma1_azan());
                } else { //AZAN TIME ALSO N/A
                    textUtils.setTimeString("12:00 am");
                }
                break;
            case 9: // FRIDAY II Azan
                if(masjid.getJumma2_azan().length()==8 && !masjid.getJumma2_azan().isEmpty()){
                    textUtils.setTimeString(masjid.getJumma2_azan());
                } else { //AZAN TIME ALSO N/A
                    textUtils.setTimeString("12:00 am");
                }
                break;
        }

        Log.d("parser", "hour " + textUtils.getHour() + " minute " + textUtils.getMinute());

        final TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, R.style.Material_App_Dialog_TimePicker_Light);
        timePickerDialog.positiveAction("OK").negativeAction("CANCEL");
        timePickerDialog.setTitle("Adjust Iqamah Time");
        // The picker starts at the hour and minute that TextUtils parsed from the chosen string.
        timePickerDialog.hour(textUtils.getHour());
        timePickerDialog.minute(textUtils.getMinute());
        //following pertains to the OK on the Time Picker
        timePickerDialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats the picked time in a fixed US pattern, lowercases it and converts it
                // with stringToDisplayTime before storing it for positionClicked.
                final TextUtils mTextUtils = new TextUtils();
                // "hh:mm aa" yields 8 characters, e.g. "07:05 PM", lowercased before conversion to
                // the stored display form; US digits and AM/PM whatever the device's language.
                SimpleDateFormat simpleDateFormatHrMinAMPM = new SimpleDateFormat("hh:mm aa", Locale.US);
                String formattedTime = timePickerDialog.getFormattedTime(simpleDateFormatHrMinAMPM);
                Log.e("TIMESET", formattedTime);
                updateTime(IqamahEditActivity.this.positionClicked,mTextUtils.stringToDisplayTime(formattedTime.toLowerCase()));
                Log.e("tapppping", "tapppaaang" + IqamahEditActivity.this.positionClicked
                        + " hour " + timePickerDialog.getHour()
                        + " minte " + timePickerDialog.getMinute());
                timePickerDialog.dismiss();
            }
        });

        // Cancel only closes the dialog; the masjid and postTimes stay as they were.
        timePickerDialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("tapppping","tapppaaang patanggggg" + IqamahEditActivity.this.positionClicked);
                timePickerDialog.dismiss();
            }
        });
        timePickerDialog.setOwnerActivity(this);
        timePickerDialog.show();
    }

    /**
     * Mutates the given masjid in place, setting each null time string to " ", and returns the
     * same object.
     */
    private Masjid checkNull(Masjid m){
        if(m.getFajr_start_time() == null){
            m.setFajr_start_time(" ");
        }
        if(m.getFajr_iqama_time() == null){
            m.setFajr_iqama_time(" ");
        }

        if(m.getZuhr_start_time() == null){
            m.setZuhr_start_time(" ");
        }
        if(m.getZuhr_iqama_time() == null){
            m.setZuhr_iqama_time(" ");
        }
        if(m.getAsr_start_time() == null){
            m.setAsr_start_time(" ");
        }
        if(m.getAsr_iqama_time() == null){
            m.setAsr_iqama_time(" ");
        }
        if(m.getMagrib_start_time() == null){
            m.setMagrib_start_time(" ");
        }

        if(m.getIsha_start_time() == null){
            m.setIsha_start_time(" ");
        }
        if(m.getIsha_iqama_time() == null){
            m.setIsha_iqama_time(" ");
        }
        if(m.getJumma1_azan() == null){
            m.setJumma1_azan(" ");
        }
        if(m.getJumma1_iqama() == null){
            m.setJumma1_iqama(" ");
        }
        if(m.getJumma2_azan() == null){
            m.setJumma2_azan(" ");
        }
        if(m.getJumma2_iqama() == null){
            m.setJumma2_iqama(" ");
        }
        return m;

    }
    /**
     * Asks for confirmation before clearing one position. OK passes an empty string to updateTime,
     * which differs from any stored time and so marks changes as pending. It also logs which
     * position was cleared and the masjid.
     */
    private void clearTime(final int positionClicked){
        // Stored in the field for the dialog callback, as in getNewTime.
        this.positionClicked = positionClicked;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                updateTime(IqamahEditActivity.this.positionClicked, "");
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("Time changed for", "pos: " +  IqamahEditActivity.this.positionClicked );
                eventParams.put("Time changed for Object", masjid.toString());
                FlurryAgent.logEvent("Event_Edit_Time", eventParams);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        // Names the masjid in the prompt, so masjid must already have been loaded in onCreate.
        builder.message("Clear the Iqamah time for " + masjid.getTitle() + " ?")
                .title("Clear time")
                .positiveAction("OK")
                .negativeAction("CANCEL");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);

    }

    /**
     * Refills every field from Salah each time the screen resumes, unless values picked but not
     * yet saved are pending (postTimes), which stay as they are.
     */
    @Override
    public void onResume() {
        super.onResume();

        //call Salah and call the populate functions
        Salah salahTimes = new Salah(current_masjid, mContext, LOG_TAG);
        //populate the screen
        if (!postTimes) refreshSalahTimes(salahTimes);
        // Runs after the refresh, so the header replaces the blank title that updateTime sets when
        // a refreshed value differs.
        getSupportActionBar().setTitle("Times for " + salahTimes.getHeader());
    }
    /**
     * Fills each row through updateTime, so any value that differs from the masjid's also raises
     * postTimes. Iqamah indices 0 to 7 match the position codes. The Friday azans (positions 8 and
     * 9) come from start-time indices 6 and 7.
     */
    private void refreshSalahTimes(Salah current_salah) {

        Log.e("NA ISSUE", current_salah.getSalahIqama()[0]);
        updateTime(0, current_salah.getSalahIqama()[0]);
        updateTime(2, current_salah.getSalahIqama()[2]);
        updateTime(3, current_salah.getSalahIqama()[3]);
        updateTime(5, current_salah.getSalahIqama()[5]);
        updateTime(6, current_salah.getSalahIqama()[6]);
        updateTime(7, current_salah.getSalahIqama()[7]);
        updateTime(8, current_salah.getSalahStart()[6]);
        updateTime(9, current_salah.getSalahStart()[7]);
    }
    /**
     * Single place where a time reaches both the view and the masjid; the check for changes runs
     * before the setter overwrites the old value.
     */
    private void updateTime(int position, String newTime) {
        // General Time nav
        // azan fajr = 0,sunrise =1, zuhr=2, asr =3, 4 maghrib, 5 Isha, 6 = Friday 1, 7 = Friday2
        Log.d(LOG_TAG, "in updateTime");
        Log.d("UPDATE TIM","position " + position);
        Log.d("UPDATE TIM","time " + newTime);
        // Pads a one-digit hour to the 8-character form, e.g. "7:05 pm" becomes "07:05 pm", so it
        // matches the length test in getNewTime. An empty string passes through unchanged.
        if(newTime.length()==7){
            newTime = "0"+newTime;
        }
        Log.d("UPDATE TIM","time after" + newTime);
        time_date.setText(masjid.getTime_for());
        Log.d("TIMEFOR", "timefor" + masjid.getTime_for());
        switch (position) {
            case 0:
                // Compared before the setter below, so even a refresh that brings a different
                // value marks the screen as changed.
                if(!newTime.equals(masjid.getFajr_iqama_time())){
                    Log.e("Iqamah Edit","POST TIMES " + newTime +" fajr original " + masjid.getFajr_iqama_time());
                    postTimes = true;
                }
                fajr_edit.setText(newTime);
                masjid.setFajr_iqama_time(newTime);
                break;
            case 2:
                if(!newTime.equals(masjid.getZuhr_iqama_time())){
                    Log.e("Iqamah Edit","POST TIMES " + newTime +" zuhr original " + masjid.getZuhr_iqama_time());
                    postTimes = true;
                }
                dhuhr_edit.setText(newTime);
                masjid.setZuhr_iqama_time(newTime);
                break;
            case 3:
                if(!newTime.equals(masjid.getAsr_iqama_time())){
                    Log.e("Iqamah Edit","POST TIMES " + newTime +" asr original " + masjid.getAsr_iqama_time());
                    postTimes = true;
                }
                asr_edit.setText(newTime);
                masjid.setAsr_iqama_time(newTime);
                break;
            case 5:
                if(!newTime.equals(masjid.getIsha_iqama_time())){
                    Log.e("Iqamah Edit","POST TIMES " + newTime +" isha original " + masjid.getIsha_iqama_time());
                    postTimes = true;
                }
                isha_edit.setText(newTime);
                masjid.setIsha_iqama_time(newTime);
                break;
            case 6:
                if(!newTime.equals(masjid.getJumma1_iqama())){
                    Log.e("Iqamah Edit","POST TIMES " + newTime +" j1 original " + masjid.getJumma1_iqama());
                    postTimes = true;
                }
                friday1_edit.setText(newTime);
                masjid.setJumma1_iqama(newTime);
                break;
            case 7:
                if(!newTime.equals(masjid.getJumma2_iqama())){
                    Log.e("Iqamah Edit","POST TIMES " + newTime +" j2 original " + masjid.getJumma2_iqama());
                    postTimes = true;
                }
                friday2_edit.setText(newTime);
                masjid.setJumma2_iqama(newTime);
                break;
            case 8:
                if(!newTime.equals(masjid.getJumma1_azan())){
                    Log.e("Iqamah Edit","POST TIMES " + newTime +" j1 azan original " + masjid.getJumma1_azan());
                    postTimes = true;
                }
                friday1_azan_edit.setText(newTime);
                masjid.setJumma1_azan(newTime);
                break;
            case 9:
                if(!newTime.equals(masjid.getJumma2_azan())){
                    Log.e("Iqamah Edit","POST TIMES " + newTime +" j2 azan original " + masjid.getJumma2_azan());
                    postTimes = true;
                }
                friday2_azan_edit.setText(newTime);
                masjid.setJumma2_azan(newTime);
                break;
        }
        // Blanks the title and shows the save item. If the menu is not created yet,
        // onCreateOptionsMenu applies postTimes when it runs.
        if(postTimes){
            getSupportActionBar().setTitle(" ");
            if(thisMenu !=  null){
                thisMenu.getItem(0).setVisible(postTimes);
            }
        }
    }

    /**
     * Does not call super, so the back key always goes through finishThis and its possible save
     * prompt.
     */
    @Override
    public void onBackPressed(){
        Log.d(LOG_TAG, "in OnBackPressed");
        finishThis();
    }

    /**
     * With nothing pending it exits at once. Otherwise SAVE calls saveTimes, which exits itself,
     * and DISCARD shows a toast and exits without posting.
     */
    private void finishThis(){
        Log.d(LOG_TAG, "in finishThis");
        if(postTimes){

            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    // To be used to handle positive button event.
                    saveTimes();

                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    Toast.makeText(IqamahEditActivity.this, "Changes discarded", Toast.LENGTH_SHORT).show();
                    super.onNegativeActionClicked(fragment);
                    exit();
                }
            };

            builder.message("Save the updated Iqamah times for " + masjid.getTitle() + " ?")
                    .title("Save changes")
                    .positiveAction("SAVE")
                    .negativeAction("DISCARD");

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), null);
        } else {
            exit();
        }
    }

    /**
     * The flags bring an existing ViewPagerFragmentActivity instance in the task to the front and
     * remove this activity above it, rather than stacking a new copy. The masjid id goes back so
     * that screen stays focused on it.
     */
    private void exit(){
        Log.d(LOG_TAG, "in exit");
        Intent myIntent = new Intent(IqamahEditActivity.this, ViewPagerFragmentActivity.class);
        myIntent.putExtra("FOCUSSED_MASJID", current_masjid);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(myIntent);
        // Cleared so that a later resume of this activity refills from Salah again.
        postTimes = false;
    }

    /**
     * Starts the post and exits at once without waiting for a reply. With no stored user, the post
     * happens later in onAuthTokenAvailable.
     */
    private void saveTimes(){
        Log.d(LOG_TAG, "in saveTimes");
        if (thisUser == null) {
            // No saved user: sign in with the device account's email; onAuthTokenAvailable then
            // saves the user and posts.
            thisUser = new MasjidiUser();
            thisUser.setEmail(Uri.decode(new URLS(this, LOG_TAG).getEmailId()));
            ((MyApplication) getApplication()).getBusInstance().register(this);
            new RestClient(this).signIn(thisUser);
        } else {
            // Posts the whole working masjid, including unchanged fields and any cleared ones as
            // empty strings.
            new RestClient(this).postIqamah(masjid, thisUser);
        }
        toast("Saving updated times...");
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("Time saved for Object", masjid.serialize());
        FlurryAgent.logEvent("Event_Edit_Screen_Send_Update", eventParams);
        exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_iqamah, menu);

        // Item 0 is shown only while postTimes is true; updateTime toggles it later through
        // thisMenu.
        this.thisMenu = menu;
        menu.getItem(0).setVisible(postTimes);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(LOG_TAG, "in onOptionsItemSelected");

        int id = item.getItemId();

        switch(id){
            // The up arrow takes the same save-or-discard path as the back key.
            case android.R.id.home:
                Log.d(LOG_TAG, "in onOptionsItemSelected - HOME BUTTON");
                finishThis();
                return true;
            // Saves directly with no confirmation dialog, unlike back and up.
            case R.id.iqamah_save:
                Log.d(LOG_TAG, "in onOptionsItemSelected - IQAMAH SAVE");
                saveTimes();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toast(String message){
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    private void setupWindowAnimations() {
    }

    // Called on the event bus when sign-in gives a token: saves it and posts the times.
    @Subscribe
    public void onAuthTokenAvailable(AuthTokenAvailable event) {
        ((MyApplication) getApplication()).getBusInstance().unregister(this);
        // Fills in the token on the user that saveTimes created, then stores it so later saves
        // skip sign-in.
        thisUser.setAuth_token(event.getToken());
        ((MyApplication) getApplication()).saveThisUser(thisUser);
        new RestClient(this).postIqamah(masjid, thisUser);
    }

    @Subscribe
    public void onIqamahTimesAvailable(IqamahTimesAvailable event){

        //TODO: implement
        event.getReturnCode();
        throw null;
    }

    /**
     * Last position chosen by getNewTime or clearTime, read by their dialog callbacks. Only one
     * pending dialog's position is kept.
     */
    int positionClicked;
}
