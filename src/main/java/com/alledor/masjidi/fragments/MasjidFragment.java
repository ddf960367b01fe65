/*
 * Shows one mosque's prayer start and iqamah times, Friday times, Hijri date and announcement,
 * taken from a Masjid stored as JSON in shared preferences. The mosque key goes from newInstance
 * through the argument bundle to onCreate, which loads the Masjid before onCreateView binds the
 * views and fills them with populateTimings. The created_view flag keeps the first onResume after
 * view creation from filling them again. The heading opens MapActivity, the iqamah header opens
 * AlertTimes only for the mosque at position 0, and times with a pending change open a popup built
 * by showIqmahChange.
 */
package com.alledor.masjidi.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.R;
import com.alledor.masjidi.activities.AlertTimes;
import com.alledor.masjidi.activities.MapActivity;
import com.alledor.masjidi.rest.model.Masjid;

public class MasjidFragment extends Fragment {

    /**
     * Mosque key from the arguments; it is the suffix of the preferences key, the argument to
     * mManager.getPosition and the extra passed to MapActivity and AlertTimes.
     */
    private String fragment_masjid = "";

    /**
     * Argument bundle; onCreate reads it without a null check, so the fragment must be created
     * through newInstance, which is what sets it.
     */
    Bundle data;
    /**
     * ButterKnife fills these in onCreateView through MasjidFragment_ViewBinding, which assigns
     * the fields directly, so they cannot be private; they are null until binding.
     */
    @BindView(R.id.heading)
    TextView headingDisplay;
    @BindView(R.id.iqamahDisp)
    TextView iqamahDisplay;

    @BindView(R.id.fajr_start)
    TextView fajrStart;
    @BindView(R.id.fajr_iqama)
    TextView fajrIqama;

    @BindView(R.id.sunrise_start)
    TextView sunriseStart;
    @BindView(R.id.sunrise_iqama)
    TextView sunriseIqama;

    @BindView(R.id.dhuhr_start)
    TextView dhuhrStart;
    @BindView(R.id.dhuhr_iqama)
    TextView dhuhrIqama;

    @BindView(R.id.asr_start)
    TextView asrStart;
    @BindView(R.id.asr_iqama)
    TextView asrIqama;

    @BindView(R.id.maghrib_start)
    TextView maghribStart;
    @BindView(R.id.maghrib_iqama)
    TextView maghribIqama;

    @BindView(R.id.isha_start)
    TextView ishaStart;
    @BindView(R.id.isha_iqama)
    TextView ishaIqama;

    @BindView(R.id.friday1_start)
    TextView friday1Start;
    @BindView(R.id.friday1_iqama)
    TextView friday1Iqama;

    @BindView(R.id.friday2_start)
    TextView friday2Start;
    @BindView(R.id.friday2_iqama)
    TextView friday2Iqama;

    @BindView(R.id.hijri_date)
    TextView hijriDate;

    @BindView(R.id.marquee)
    TextView marqueeText;
    /**
     * Not bound by ButterKnife; populateTimings looks it up in v each time it runs.
     */
    RelativeLayout marqueeHolder;
    /**
     * Null when no stored JSON could be read; populateTimings dereferences it freely, so both of
     * its callers check it first.
     */
    Masjid masjid;
    @BindView(R.id.mixlrPlayer)
    Button mixlrPlayer;
    /**
     * Root view from onCreateView, kept so populateTimings can find the unbound Hijri row and
     * marquee holder.
     */
    private View v;
    /**
     * Supplies the mosque's position; position 0 alone keeps the iqamah header's drawables and
     * gets the reminder click.
     */
    private MasjidPreferencesManager mManager;
    SharedPreferences mPrefs;
    /**
     * True from the end of onCreateView until the next onResume, which then skips filling the
     * views because onCreateView already did.
     */
    boolean created_view = false;


    /**
     * The argument key written here must match the one onCreate reads, or fragment_masjid comes
     * back null.
     */
    public static MasjidFragment newInstance(String fragment_masjid) {
        MasjidFragment fragment = new MasjidFragment();
        Bundle args = new Bundle();
        args.putString("com.alledor.masjidicurrent_fragment_masjid", fragment_masjid);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before onCreateView, so masjid is ready when the views are filled. The JSON is read
     * from the com.alledor.masjidi preferences under "Masjid" plus the key, so key 12 reads
     * "Masjid12", with an empty default when the entry is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = new MasjidPreferencesManager(getActivity().getApplicationContext());
        Log.d("MasjidFragment", "APP FLOW CREATED MAIN FRAGMENT");
        data = getArguments();
        fragment_masjid = data.getString("com.alledor.masjidicurrent_fragment_masjid");


        mPrefs = getActivity().getSharedPreferences("com.alledor.masjidi", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonObject = mPrefs.getString("Masjid" + fragment_masjid, "");
        Log.e("Launch", "frag " + jsonObject);
        // Gson builds the Masjid here once; later resumes reuse this same object rather than
        // rereading preferences.
        masjid = gson.fromJson(jsonObject, Masjid.class);
        Log.d("jsonObject", "OBJECT FRAG" + jsonObject);

        if (masjid == null) Log.e("Launch", "NULLLLL");
        else Log.e("Launch", "not  NULLLLL");

        Log.d("MasjidFragment", "APP FLOW END CREATED MAIN FRAGMENT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d("MasjidFragment", "APP FLOW VIEW CREATED START FRAGMENT");
        // Without a container nothing is inflated or bound, and created_view stays false.
        if (container == null) {
            return null;
        }
        v = inflater.inflate(R.layout.layout_masjid_fragment, container, false);
        // Binding must come before any @BindView field is touched below; the fields stay null
        // otherwise.
        ButterKnife.bind(this, v);

        // For any position other than 0 the header loses its compound drawables, matching the
        // reminder listener below that is attached only at position 0.
        if (mManager.getPosition(fragment_masjid) != 0) {
            iqamahDisplay.setCompoundDrawables(null, null, null, null);
        }


        headingDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MapActivity.class);
                intent.putExtra("com.alledor.masjidifragment_masjid_id", fragment_masjid);
                Log.e("Launching MapActivity", " with id " + fragment_masjid);
                startActivity(intent);
            }
        });

        if (mManager.getPosition(fragment_masjid) == 0) {
            iqamahDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), AlertTimes.class);
                    intent.putExtra("com.alledor.masjidifragment_masjid_id", fragment_masjid);
                    FlurryAgent.logEvent("Event_Set_Iqama_Reminder");
                    startActivity(intent);
                }
            });
        }

        Log.d("MasjidFragment", "APP FLOW END CREATED VIEW FRAGMENT");

        // With no Masjid the layout's own texts stay and the player button gets no click listener.
        if (masjid != null) {
            populateTimings();
            // Opens a fixed web page in a Custom Tab.
            mixlrPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    CustomTabsIntent customTabsIntent = builder.build();

                    // The built intent is the builder's own, so the toolbar colour set after build()
                    // still reaches it.
                    builder.setToolbarColor(getResources().getColor(R.color.primary));
                    customTabsIntent.launchUrl(getContext(), Uri.parse("https://play.google.com/store/apps/details?id=com.masjidiapp"));
                }
            });
        }
        // Set last, so the onResume that follows this creation sees it and skips a second
        // populateTimings.
        created_view = true;
        return v;
    }


    /**
     * On a later resume, such as returning from MapActivity or AlertTimes, the views are filled
     * again from the Masjid loaded in onCreate, so data stored since then shows only once the
     * fragment is created anew.
     */
    @Override
    public void onResume() {
        Log.d("MasjidFragment", "APP FLOW ONRESUME FRAGMENT" + fragment_masjid);
        super.onResume();
        // First resume after onCreateView: skip and reset the flag, so the next resume fills the
        // views.
        if (!created_view) {
            if (masjid != null) populateTimings();
        }
        else created_view = false;
        Log.d("MasjidFragment", "APP FLOW END ONRESUME FRAGMENT" + fragment_masjid);
    }

    /**
     * Needs a non-null masjid and bound views, so it runs only after onCreateView. It writes the
     * Masjid's strings into the start and iqamah columns, adds change listeners and highlights,
     * then handles the Hijri row and announcement.
     */
    public void populateTimings() {
        Log.d("MasjidFragment", "APP FLOW POPULATE START FRAGMENT" + fragment_masjid);
        String last_updated = masjid.getLast_updated();
        String title = masjid.getTitle();


        // Titles longer than 30 characters use 14 and others 18; a 31-character title gets 14, a
        // 30-character one 18. The size is in sp, TextView's default unit.
        if (title.length() > 30) headingDisplay.setTextSize(14);
        else headingDisplay.setTextSize(18);

        headingDisplay.setText(title);


        fajrStart.setText(masjid.getFajr_start_time());
        sunriseStart.setText(masjid.getShuruq());
        dhuhrStart.setText(masjid.getZuhr_start_time());
        asrStart.setText(masjid.getAsr_start_time());
        maghribStart.setText(masjid.getMagrib_start_time());
        ishaStart.setText(masjid.getIsha_start_time());
        friday1Start.setText(masjid.getJumma1_azan());
        friday2Start.setText(masjid.getJumma2_azan());


        // Iqamah column; sunrise has no iqamah, so its cell is blanked.
        fajrIqama.setText(masjid.getFajr_iqama_time());
        sunriseIqama.setText("");
        dhuhrIqama.setText(masjid.getZuhr_iqama_time());
        asrIqama.setText(masjid.getAsr_iqama_time());
        maghribIqama.setText(masjid.getMagrib_iqama_time());
        ishaIqama.setText(masjid.getIsha_iqama_time());
        friday1Iqama.setText(masjid.getJumma1_iqama());
        friday2Iqama.setText(masjid.getJumma2_iqama());

        // next_iqamah_change is read as a JSON object whose get returns null for an absent key;
        // only a present change_date makes the iqamah and Friday cells clickable and lets the
        // highlights below apply. Maghrib's cell gets no listener or highlight here.
        if (masjid.next_iqamah_change.get("change_date") != null) {
            fajrIqama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIqmahChange();
                }
            });
            dhuhrIqama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIqmahChange();
                }
            });
            asrIqama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIqmahChange();
                }
            });
            ishaIqama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIqmahChange();
                }
            });
            friday1Start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIqmahChange();
                }
            });
            friday1Iqama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIqmahChange();
                }
            });
            friday2Start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIqmahChange();
                }
            });
            friday2Iqama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIqmahChange();
                }
            });


            // Each time flagged as changing is drawn bold in primary_dark, the same style the
            // popup gives it.
            if (masjid.isFajrChanging()) {
                fajrIqama.setTextColor(getResources().getColor(R.color.primary_dark));
                fajrIqama.setTypeface(null, Typeface.BOLD);
            }
            if (masjid.isZuhrChanging()) {
                dhuhrIqama.setTextColor(getResources().getColor(R.color.primary_dark));
                dhuhrIqama.setTypeface(null, Typeface.BOLD);
            }
            if (masjid.isAsrChanging()) {
                asrIqama.setTextColor(getResources().getColor(R.color.primary_dark));
                asrIqama.setTypeface(null, Typeface.BOLD);
            }
            if (masjid.isIshaChanging()) {

                ishaIqama.setTextColor(getResources().getColor(R.color.primary_dark));
                ishaIqama.setTypeface(null, Typeface.BOLD);
            }
            if (masjid.isJumma1AzanChanging()) {
                friday1Start.setTextColor(getResources().getColor(R.color.primary_dark));
                friday1Start.setTypeface(null, Typeface.BOLD);
            }
            if (masjid.isJumma1IqamahChanging()) {
                friday1Iqama.setTextColor(getResources().getColor(R.color.primary_dark));
                friday1Iqama.setTypeface(null, Typeface.BOLD);
            }
            if (masjid.isJumma2AzanChanging()) {
                friday2Start.setTextColor(getResources().getColor(R.color.primary_dark));
                friday2Start.setTypeface(null, Typeface.BOLD);
            }
            if (masjid.isJumma2IqamahChanging()) {
                friday2Iqama.setTextColor(getResources().getColor(R.color.primary_dark));
                friday2Iqama.setTypeface(null, Typeface.BOLD);
            }
        }

        hijriDate.setText(masjid.getHijri_date());
        // The player button ends up visible for every mosque, whichever branch runs below.
        mixlrPlayer.setVisibility(View.VISIBLE);
        if (masjid.getMasjid_id().equals("3443")) {

            mixlrPlayer.setVisibility(View.VISIBLE);
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            builder.setToolbarColor(getResources().getColor(R.color.primary));
        } else {
            mixlrPlayer.setVisibility(View.VISIBLE);

        }


        iqamahNotAvailable(masjid);

        // The Hijri row is shown only when last_updated is non-empty; otherwise it keeps the
        // layout's visibility.
        if (!last_updated.equals("")) {
            TableRow tablerow2 = (TableRow) v.findViewById(R.id.tableRowHijri);
            tablerow2.setVisibility(View.VISIBLE);
        }

        // Looked up in v rather than bound, and assigned again on every call.
        marqueeHolder = (RelativeLayout) v.findViewById(R.id.marqueeHolder);
        // With an announcement, the holder is shown and the text set selected, which a TextView
        // needs for its marquee to scroll; the text holds the announcement three times, separated
        // by runs of spaces.
        if (!masjid.getAnnouncement().equals("")) {
            marqueeHolder.setVisibility(View.VISIBLE);
            marqueeText.setSelected(true);
            marqueeText.setText(
                    masjid.getAnnouncement() + "          "
                            + masjid.getAnnouncement() + "          "
                            + masjid.getAnnouncement());
        }
        Log.d("MasjidFragment", "APP FLOW POPULATE END" + fragment_masjid);
    }

    /**
     * True only when all eight strings are shorter than 8 characters; with every field empty it is
     * true, while one value such as "12:30 pm", 8 characters, makes it false. The Friday azan
     * strings count alongside the iqamah ones, and a null string would throw.
     */
    private boolean iqamahNotAvailable(Masjid masjid) {
        return masjid.getFajr_iqama_time().length() < 8
                && masjid.getZuhr_iqama_time().length() < 8
                && masjid.getAsr_iqama_time().length() < 8
                && masjid.getIsha_iqama_time().length() < 8
                && masjid.getJumma1_azan().length() < 8
                && masjid.getJumma2_azan().length() < 8
                && masjid.getJumma1_iqama().length() < 8
                && masjid.getJumma2_iqama().length() < 8;
    }

    /**
     * Builds and shows a popup with the mosque title, the change date and the new times; it relies
     * on change_date being present, which populateTimings checks before attaching the listeners
     * that call it.
     */
    private void showIqmahChange() {
        // toString of a JSON string keeps its quotes, so substring(1, 11) drops the opening quote
        // and takes the ten characters after it; a shorter value throws.
        String date = masjid.next_iqamah_change.get("change_date").toString().substring(1, 11);
        Log.d("change", date);

        // Reorders a year-month-day prefix into day/month/year: characters 8-10 give the day, 5-7
        // the month and 0-4 the year, so "YYYY-MM-DD" becomes "DD/MM/YYYY".
        String title = "Iqamah Times from " + date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent; the popup's own width and height set its size.
        View view = inflater.inflate(R.layout.layout_iqamah_changes, null);
        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Full width, height fitted to the content.
        final PopupWindow popupWindow = new PopupWindow(view, width, height);

        TextView iw_title_masjid = (TextView) view.findViewById(R.id.iw_title_masjid);
        TextView iw_title_change = (TextView) view.findViewById(R.id.iw_title_change);
        TextView iw_fajr_time = (TextView) view.findViewById(R.id.iw_fajr_time);
        TextView iw_dhuhr_time = (TextView) view.findViewById(R.id.iw_dhuhr_time);
        TextView iw_asr_time = (TextView) view.findViewById(R.id.iw_asr_time);
        TextView iw_isha_time = (TextView) view.findViewById(R.id.iw_isha_time);
        TextView iw_j1_azan = (TextView) view.findViewById(R.id.iw_j1_azan);
        TextView iw_j1_iqamah = (TextView) view.findViewById(R.id.iw_j1_iqamah);
        TextView iw_j2_azan = (TextView) view.findViewById(R.id.iw_j2_azan);
        TextView iw_j2_iqamah = (TextView) view.findViewById(R.id.iw_j2_iqamah);
        // Each new time is shown as its plain text, and only when the change holds it.

        iw_title_masjid.setText(masjid.getTitle());
        iw_title_change.setText(title);

        // The style follows the changing flag alone, while the text also needs the Masjid's
        // validity check, so a cell can be highlighted yet keep the layout's text.
        if (masjid.isFajrChanging()) {
            iw_fajr_time.setTextColor(getResources().getColor(R.color.primary_dark));
            iw_fajr_time.setTypeface(null, Typeface.BOLD);
        }
        if (masjid.isFajrIValid() && masjid.next_iqamah_change.has("fajr_iqama_time"))
            iw_fajr_time.setText(masjid.next_iqamah_change.get("fajr_iqama_time").getAsString().toLowerCase());


        if (masjid.isZuhrChanging()) {
            iw_dhuhr_time.setTextColor(getResources().getColor(R.color.primary_dark));
            iw_dhuhr_time.setTypeface(null, Typeface.BOLD);
        }
        if (masjid.isZuhrIValid() && masjid.next_iqamah_change.has("zuhr_iqama_time"))
            iw_dhuhr_time.setText(masjid.next_iqamah_change.get("zuhr_iqama_time").getAsString());


        if (masjid.isAsrChanging()) {
            iw_asr_time.setTextColor(getResources().getColor(R.color.primary_dark));
            iw_asr_time.setTypeface(null, Typeface.BOLD);
        }
        if (masjid.isAsrIValid() && masjid.next_iqamah_change.has("asr_iqama_time"))
            iw_asr_time.setText(masjid.next_iqamah_change.get("asr_iqama_time").getAsString());


        if (masjid.isIshaChanging()) {
            iw_isha_time.setTextColor(getResources().getColor(R.color.primary_dark));
            iw_isha_time.setTypeface(null, Typeface.BOLD);
        }
        if (masjid.isIshaIValid() && masjid.next_iqamah_change.has("isha_iqama_time"))
            iw_isha_time.setText(masjid.next_iqamah_change.get("isha_iqama_time").getAsString());


        if (masjid.isJumma1AzanChanging()) {
            iw_j1_azan.setTextColor(getResources().getColor(R.color.primary_dark));
            iw_j1_azan.setTypeface(null, Typeface.BOLD);
        }
        if (masjid.isJ1AValid() && masjid.next_iqamah_change.has("jumma1_azan"))
            iw_j1_azan.setText(masjid.next_iqamah_change.get("jumma1_azan").getAsString());


        if (masjid.isJumma1IqamahChanging()) {
            iw_j1_iqamah.setTextColor(getResources().getColor(R.color.primary_dark));
            iw_j1_iqamah.setTypeface(null, Typeface.BOLD);
        }
        if (masjid.isJ1IValid() && masjid.next_iqamah_change.has("jumma1_iqama"))
            iw_j1_iqamah.setText(masjid.next_iqamah_change.get("jumma1_iqama").getAsString());


        if (masjid.isJumma2AzanChanging()) {
            iw_j2_azan.setTextColor(getResources().getColor(R.color.primary_dark));
            iw_j2_azan.setTypeface(null, Typeface.BOLD);
        }
        if (masjid.isJ2AValid() && masjid.next_iqamah_change.has("jumma2_azan"))
            iw_j2_azan.setText(masjid.next_iqamah_change.get("jumma2_azan").getAsString());


        if (masjid.isJumma2IqamahChanging()) {
            iw_j2_iqamah.setTextColor(getResources().getColor(R.color.primary_dark));
            iw_j2_iqamah.setTypeface(null, Typeface.BOLD);
        }
        if (masjid.isJ2IValid() && masjid.next_iqamah_change.has("jumma2_iqama"))
            iw_j2_iqamah.setText(masjid.next_iqamah_change.get("jumma2_iqama").getAsString());


        // popupWindow is final so this listener can close it; this code makes no other dismiss
        // call.
        Button buttonDismiss = (Button) view.findViewById(R.id.iw_dismiss_button);
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // display the popup window
        popupWindow.showAtLocation(view, Gravity.TOP, 10, 10);
    }
}
