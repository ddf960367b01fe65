/*
 * Runs the app's main screen: a ViewPager with one page for each saved masjid slot, a navigation
 * drawer listing the same masjids, and a floating action menu plus options menu that open sharing,
 * donation, audio broadcast, Iqamah editing and the masjid list. On resume it can refetch salah
 * times for every non-empty slot over HTTP, write each response into one private SharedPreferences
 * file under keys built from the masjid id, and then refresh the pager and drawer.
 * initialisePaging and houseKeeping do the background work: they set AlarmManager alarms for a
 * daily 03:00 sync and for the next prayer reminder, refresh home-screen widgets, add a geofence
 * and count launches for the review dialog. The created flag, session_start_time and a
 * changed-config preference decide when a refetch happens. The Otto bus delivers TimesChanged
 * events only between the register call in onResume and the unregister call in onPause.
 */
package com.alledor.masjidi.activities;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.flurry.android.FlurryAgent;
import com.github.ag.floatingactionmenu.OptionsFabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.LibsConfiguration;
import com.mikepenz.aboutlibraries.entity.Library;
import com.rey.material.app.Dialog;
import com.rey.material.widget.ProgressView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.alledor.masjidi.GeofenceHelper;
import com.alledor.masjidi.IqamahTime;
import com.alledor.masjidi.MasjidPreferencesManager;
import com.alledor.masjidi.MyApplication;
import com.alledor.masjidi.R;
import com.alledor.masjidi.AlleDorApiClient;
import com.alledor.masjidi.adapters.NavAdapter;
import com.alledor.masjidi.adapters.PagerAdapter;
import com.alledor.masjidi.events.TimesChanged;
import com.alledor.masjidi.model.Salah;
import com.alledor.masjidi.receivers.FetchLatestTimes;
import com.alledor.masjidi.receivers.MyAlarmReceiver;
import com.alledor.masjidi.rest.model.Masjid;
import com.alledor.masjidi.utils.Constants;
import com.alledor.masjidi.utils.EmptyCheckTypeAdapterFactory;
import com.alledor.masjidi.widgets.FiveTimesJamaahWidget;
import com.alledor.masjidi.widgets.FiveTimesSalahWidget;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPagerFragmentActivity extends AppCompatActivity implements OnPermissionCallback, DrawerLayout.DrawerListener {

    /**
     * Drawer list footer that holds the compass, manage, travel mode and about links; onCreate
     * inflates it and wires its clicks.
     */
    ViewGroup footer;
    @BindView(R.id.banner)
    ImageView banner;
    MyApplication mApplication;
    /**
     * Bus taken from MyApplication; this activity is subscribed to it only while resumed.
     */
    Bus mBus;
    private Context mContext;
    private OptionsFabLayout fabWithOptions;
    private ListView mDrawerList;
    /**
     * Handles the WRITE_EXTERNAL_STORAGE request for screenshot sharing; results come back through
     * the OnPermissionCallback methods further down.
     */
    PermissionHelper permissionHelper;
    private CirclePageIndicator titleIndicator;
    private MasjidPreferencesManager mManager;
    private ViewPager pager;
    private PagerAdapter mPagerAdapter;
    /**
     * Page last selected in PageListener; onTimesChanged returns the pager to it after a refresh.
     */
    int pager_current_item;
    /**
     * Static copy of the id in slot 0, taken in onCreate; it is read only for the analytics event
     * sent when page 0 is selected.
     */
    private static  String home_id;
    /**
     * True until the first loadNavItems call, which checks the row for page 0; later calls check
     * the row that matches the pager's current page.
     */
    boolean focus_home = true;
    DrawerLayout mDrawerLayout;

    /**
     * Appears only in the onResume log message.
     */
    private int last_launch;
    private ProgressView progressBarTry;
    ImageView userPic;
    private NavAdapter mAdapter;
    /**
     * Count of GetSalahTime requests in flight. fetchTimes resets it to zero, it goes up once for
     * each request sent, and it goes down in onSuccess only.
     */
    int thread_count = 0;
    /**
     * Copy of the "numRun" preference after houseKeeping increments it; showReviewDialog tests it.
     */
    int launch_count = 0;
    /**
     * Passed through as the argument of decrementThreadCount.
     */
    boolean reset_focus = false;
    /**
     * Selects which message variant IqamahTime builds for the reminder alarm; this class only
     * reads it.
     */
    boolean supported_masjid =  false;
    SharedPreferences prefs;
    /**
     * Id of the masjid on the page PageListener saw last.
     */
    String focussedMasjid = " ";
    /**
     * Cleared when either button of the review or update dialog dismisses it.
     */
    boolean dialog_is_showing;
    /**
     * Drawer titles, compacted so that filled slots come first; loadNavItems resets all five
     * entries to "" before filling them.
     */
    String[] mItems = {"", "", "",
            "", ""};
    /**
     * Masjid ids in the same order as mItems; the drawer click handler maps a row back to a pager
     * page through these.
     */
    String[] mItemsId = {"", "", "",
            "", ""};

    /**
     * Wall-clock time at onCreate. onResume marks data stale once 15 minutes have passed since
     * then, and nothing resets it later.
     */
    private Long session_start_time;
    boolean data_stale = false;
    private boolean toasted = false;
    /**
     * Replaced by a five-element array in onCreate before fetchTimes writes slots 0 to 4 into it.
     */
    private String[] current_masjid = {};
    /**
     * Scratch buffers for the 8 salah rows (Fajr, Shuruq, Zuhr, Asr, Maghrib, Isha, Jumma 1, Jumma
     * 2), overwritten for each masjid that saveResponseGSON handles.
     */
    private String[] salah_start = {" ", " ", " ", " ", " ", " ", " ", " "};
    private String[] salah_iqama = {" ", " ", " ", " ", " ", " ", " ", " "};

    /**
     * Returns a uniform value in [min, max], both ends included. For example, min 0 and max 5 give
     * nextInt(6), which yields 0 to 5. If max is below min the bound is not positive and
     * Random.nextInt throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {

        // Usually this can be a field rather than a method variable
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
    /**
     * Builds the screen and its listeners, migrates the legacy home id, and sets created so that
     * the first onResume fetches times. setContentView has to run before any findViewById,
     * ButterKnife.bind or initFabActionMenu call, because each of them looks up views in this
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ViewPagerFragActivity", "In onCreate");
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.layout_viewpager);

        setupWindowAnimations();

        permissionHelper = PermissionHelper.getInstance(this);


        // Android 8 and later will not post a notification without a channel; calling again with
        // the same id does not add a second channel, so running this on every launch is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            Log.d("ViewPagerFragActivity", "Creating Notification Channel");
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Looks up fab_l, so it depends on the content view set above.
        initFabActionMenu();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null){
            extras.getString("FOCUSSED_MASJID");
        }
        // Fills the @BindView banner field from the inflated layout.
        ButterKnife.bind(this);
        mContext = getApplicationContext(); //initialize context
        // Every preference key this class reads or writes lives in this one private file.
        prefs = this.getSharedPreferences(
                "com.alledor.masjidi", Context.MODE_PRIVATE);

        mApplication = (MyApplication) getApplicationContext();
        mBus = mApplication.getBusInstance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Ties the toolbar's home button to the drawer; syncState below draws the icon to match
        // whether the drawer is open or closed.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(this);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        // Alpha 0 makes the toolbar background fully transparent over the pager.
        toolbar.getBackground().setAlpha(0);
        mDrawerToggle.syncState();
        mDrawerList = findViewById(R.id.navList);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.nav_header, mDrawerList,false);

        footer = (ViewGroup)inflater.inflate(R.layout.nav_footer, mDrawerList,false);
        // The header and footer are added as non-selectable. The header takes list position 0,
        // which is why drawer positions are offset by one from pager pages and mItemsId indexes.
        mDrawerList.addHeaderView(header, null, false);
        mDrawerList.addFooterView(footer, null, false);

        userPic = header.findViewById(R.id.circleView);

        // An empty stored URL means no download happens, and onPostExecute falls back to the
        // launcher icon.
        new LoadProfileImage(userPic).execute(prefs.getString("com.alledor.masjidiuser_pic", ""));

        TextView user_email = header.findViewById(R.id.user_email);
        user_email.setText(prefs.getString("com.alledor.masjidiuser_email", ""));
        TextView display_name = header.findViewById(R.id.display_name);
        display_name.setText(prefs.getString("com.alledor.masjidiuser_profile", ""));
        TextView compass_txt = footer.findViewById(R.id.nav_compass);
        compass_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDrawerLayout.closeDrawers();
                Log.e("BUG","Clicked");
                Intent compass_intent = new Intent(mContext, CompassActivity.class);
                startActivity(compass_intent);
            }
        });
        TextView manage_txt = footer.findViewById(R.id.nav_manage);
        manage_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Starting the next screen 250 ms later lets the drawer begin closing first;
                // travel mode below does the same.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, MasajidManager.class);
                        startActivity(intent);
                    }
                }, 250);

                mDrawerLayout.closeDrawers();

            }
        });
        TextView travel_mode = footer.findViewById(R.id.nav_travel_mode);
        travel_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, TravelMapActivity.class);
                        startActivity(intent);
                    }
                }, 250);
                mDrawerLayout.closeDrawers();
            }
        });
        TextView about = footer.findViewById(R.id.nav_about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDrawerLayout.closeDrawers();
                launchAbout();

            }
        });

        mManager = new MasjidPreferencesManager(this);
        session_start_time = System.currentTimeMillis();
        progressBarTry = findViewById(R.id.progressBarFetch);
        titleIndicator = findViewById(R.id.indicator);
        current_masjid = new String[5];
        // A single id stored under the old key is copied into slot 0 whenever it holds anything
        // other than the "legacy" default. The key is not removed, so setHome runs on every
        // onCreate while the key exists.
        String key = "com.alledor.masjidimasjid_id";
        String masjid_id_old = prefs.getString(key, "legacy");
        if (!masjid_id_old.equals("legacy")) {
            mManager.setHome(masjid_id_old);
        }

        home_id = mManager.getMasjid(0);

        // Read and then cleared by the next onResume, which forces a fetch and an extra
        // houseKeeping run right after creation.
        created = true;
        pager = (ViewPager) super.findViewById(R.id.viewpager);
        mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), mContext);
        pager.setAdapter(mPagerAdapter);
        // The page listener goes on the indicator rather than on the pager, because the indicator
        // takes the pager's page-change callbacks and forwards them.
        titleIndicator.setViewPager(pager);

        final PageListener listener = new PageListener();
        titleIndicator.setOnPageChangeListener(listener);

        // The update dialog is shown on every onCreate with no condition attached.
        showNewAppDialog();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fab_menu, menu);
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Handles the same item ids as the floating menu's mini fabs. Each handled id returns true,
     * and any other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.fab_add_masjid) {
            this.launchMasajidList();
            return true;
        } else if (id == R.id.fab_audio_broadcast) {
            this.launch_audio_broadcast_url();
            return true;
        } else if (id == R.id.fab_share_masjidi){
            this.tell_friends_masjidi();
            return true;
        } else if (id == R.id.fab_donate){
            this.launch_donate_page();
            return true;
        } else if (id == R.id.fab_edit_iqamah){
            this.launchIqamahEdit();
            return true;
        }  else if (id == R.id.fab_share_iqamah){

            // The screenshot is taken right away only if storage permission is already held.
            // Otherwise the request goes out, and onPermissionGranted takes the screenshot once
            // the user accepts.
            if (permissionHelper.isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                takeScreenShot();

            } else {
                permissionHelper.setForceAccepting(false).request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs houseKeeping on every resume, subscribes to the bus, refreshes the pager and drawer,
     * and then decides whether to refetch times from the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        sendAlert(this, true, "string 1", "Sting 3");
        this.houseKeeping();
        mBus.register(this);
        Log.d("Drawable", "here");
        // The constant states are compared to tell whether the launcher placeholder is still
        // showing, which means an earlier image load failed or had no URL. A reload is tried only
        // when an auth token is stored, that is, when it differs from the " " default.
        if(userPic.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_launcher).getConstantState()) {
            if(!prefs.getString("com.alledor.masjidiuser_auth_token", " ").equals(" ")) {
                new LoadProfileImage(userPic).execute(prefs.getString("com.alledor.masjidiuser_pic", ""));
            }
        }

        mPagerAdapter.notifyDataSetChanged();

        this.loadNavItems();

        // Marks the activity as in the foreground; onPause writes "NO".
        prefs.edit().putString("appLaunch","YES").apply();

        // Integer minutes since onCreate. For example, 16 minutes and 10 seconds is 970000 ms, and
        // 970000 / 60000 = 16, which is at least 15, so the data is stale.
        if((int) ((System.currentTimeMillis() - session_start_time) / (60 * 1000)) >= 15){
            data_stale = true;
        }else{
            data_stale = false;
        }

        Log.d("ViewPagerFragActivity", "APP FLOW RESUMED MAIN" +
                " LAST LAUNCH DIFF" + last_launch + " IS DATA STALE " + data_stale);

        // Refetches when the data is stale, on the first resume after onCreate, or when another
        // screen has set the changed_config flag.
        if(data_stale || created || prefs.getBoolean("com.alledor.masjidichanged_config", false)) {

            // fetchTimes returns true only when all five slots are empty; in that case, if the
            // device is online, the masjid list opens so the user can add one.
            if (fetchTimes(true)) {
                if (isConnectionAvailable()) {
                    this.launchMasajidList();
                }
            }
            data_stale = false;

            // On the first resume after onCreate, houseKeeping therefore runs twice, and the
            // "numRun" counter goes up by two.
            if (created) {
                houseKeeping();
            }
            created = false;
            // Cleared here so that one config change causes exactly one refetch.
            prefs.edit().putBoolean("com.alledor.masjidichanged_config", false).apply();
        }

        Log.d("ViewPagerFragActivity", "APP FLOW END RESUMED MAIN");

    }

    /**
     * Unregisters from the bus to pair with the register call in onResume, and clears the newly
     * added masjid so that initialisePaging jumps to it only once.
     */
    @Override
    public void onPause() {

        Log.w("ViewPagerFragActivity", "APP FLOW PAUSING");
        super.onPause();
        mBus.unregister(this);
        mManager.clearMasjidAdded();
        prefs.edit().putString("appLaunch","NO").apply();

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    @Override
    public void onDestroy() {
        Log.w("ViewPagerFragActivity", "APP FLOW DESTROYED");
        // Cancels outstanding API requests tied to this context before the activity goes away.
        AlleDorApiClient.cancelALL(this, true);
        super.onDestroy();
    }

    /**
     * Rebuilds the drawer from the five manager slots and skips empty ones. For example, if slots
     * 0 and 2 are filled, mItems = {title0, title2, "", "", ""} and pos_holder = {0, 2, 9, 9, 9}.
     * Titles come from the "title"+id keys that saveResponseGSON writes, so a title stays "" until
     * that masjid has been fetched once.
     */
    private void loadNavItems() {

        for (int w = 0; w < 5; w++) {
            pos_holder[w] = 9;
            mItems[w] = "";
            mItemsId[w] = "";
        }

        int[] mIcons_resources = new int[]{R.drawable.masjid_icon1,
                R.drawable.masjid_icon1, R.drawable.masjid_icon1,R.drawable.masjid_icon1, R.drawable.masjid_icon1};
        int counter = 0;
        for (int i = 0; i < 5; i++) {
            if (!mManager.getMasjid(i).equals("com.alledor.masjidiempty")) {
                prefs = getSharedPreferences(
                        "com.alledor.masjidi", Context.MODE_PRIVATE);
                            mItems[counter] = prefs.getString("com.alledor.masjidititle" +
                                    mManager.getMasjid(i), "");
                mItemsId[counter] = mManager.getMasjid(i);
                pos_holder[counter] = i;
                Log.e("NAV ITEM CLICKED","Counter for nav pos " + counter + "and viewpager i is " + i);
                counter++;
            }

        }

        mAdapter = new NavAdapter(this, mItems, mIcons_resources);
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Row 1 is the first masjid because row 0 is the header.
        if (focus_home) {
            mDrawerList.setItemChecked(1, true);
            focus_home = false;
        } else {
            mDrawerList.setItemChecked(pager.getCurrentItem() + 1, true);
        }

        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());


    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerView.bringToFront();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }


    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {

        /**
         * position counts the header as row 0, so position - 1 indexes the compacted mItemsId.
         * getPosition then turns that id back into a pager page.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Log.e("NAV ITEM","clicked " + position + " mItemsId[position-1] " + mItemsId[position - 1]);
            mDrawerLayout.closeDrawers();
            pager.setCurrentItem(mManager.getPosition(mItemsId[position - 1]));

            // The manual row highlight is applied only before Honeycomb; on later versions the
            // single-choice checked state is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

                if (mDrawerList.isItemChecked(position)) {
                    view.findViewById(R.id.nav_holder).setBackgroundColor(mContext.getResources().getColor(R.color.cardview_shadow_end_color));
                } else {
                    view.findViewById(R.id.nav_holder).setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                }
            }
        }
    }

    /**
     * Original slot index for each compacted drawer row; 9 marks a row with no masjid.
     */
    private int[] pos_holder = new int[]{9, 9, 9, 9, 9};

    /**
     * Calls initialisePaging first, so the reminder and widgets are refreshed from saved times
     * before any network reply arrives. It then sends one request for each non-empty slot, or
     * shows one toast for each non-empty slot when offline. It returns the refresh argument only
     * when every slot was empty, and false otherwise, whether or not the device is online.
     */
    private boolean fetchTimes(boolean refresh) {

        thread_count = 0;
        initialisePaging(false);


        for (int i = 0; i < 5; i++) {
            current_masjid[i] = mManager.getMasjid(i);

            if (!current_masjid[i].equals("com.alledor.masjidiempty")) {

                if (this.isConnectionAvailable()) {
                    // Counted before the request is issued, so that a fast reply cannot decrement
                    // first.
                    incrementThreadCount();

                    RequestParams params = new RequestParams();
                    params.put("masjid_id", current_masjid[i]);
                    AlleDorApiClient.setTimeOut();
                    Log.d("ViewPagerFragActivity", "About to call GetSalahTime.php for MasjidID:" + current_masjid[i]);
                    // The handler's callbacks touch views directly (the progress bar and the pager
                    // adapter).
                    AlleDorApiClient.get("GetSalahTime.php?", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // called before request is started
                            progressBarTry.setVisibility(View.VISIBLE);
                            Log.d("ViewPagerFragActivity", "APP FLOW STARTING CALLS");

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            progressBarTry.setVisibility(View.INVISIBLE);
                            Log.e("ViewPagerFragActivity", "Eror Fetching Times - Status Code:" + statusCode);
                            if(errorResponse != null){
                                Log.e("ViewPagerFragActivity", "Eror Fetching Times: - JSONObject:" + errorResponse);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            Log.d("ViewPagerFragActivity", "APP FLOW RESUMED BACKGROUND CALL DONE " + response);
                            Log.d("ViewPagerFragActivity", "APP FLOW RESUMED BACKGROUND CALL DONE " + response);
                            saveResponseGSON(response);
                          decrementThreadCount(reset_focus);

                        }

                    });

                } else {

                    showSnackBar("Network unavailable. Listing saved timings");


                }

                // Set for every non-empty slot whether or not a request could be sent.
                refresh =  false;

            }
        }
        return refresh;
    }

    /**
     * Synchronized together with decrementThreadCount so that both read and write the counter
     * under the activity's monitor.
     */
    synchronized void incrementThreadCount() {

        thread_count++;
    }

    /**
     * Refreshes the pager after every completed request, not only the last one; reaching zero adds
     * only a log line. An IllegalStateException from the adapter refresh is logged and swallowed.
     */
    synchronized void decrementThreadCount(boolean reset_focus) {

        thread_count--;
        Log.d("ViewPagerFragActivity", "APP FLOW RESUMED BACKGROUND CALL DONE THREAD COUNT " + thread_count);
        if (thread_count <= 0) {
            Log.w("ViewPagerFragActivity", "APP FLOW RESUMED BACKGROUND CALL DONE INITIALISING" + thread_count);
        }
        progressBarTry.setVisibility(View.INVISIBLE);
        try{
            mPagerAdapter.notifyDataSetChanged();
        }catch(IllegalStateException e){
            Log.e("error:", e.toString());

        }

    }

    private boolean created = false;

    /**
     * Register the home masjid's next reminder, refresh the widgets
     * and move the pager to a newly added masjid.
     */
    private void initialisePaging(boolean reset_focus) {

        progressBarTry.setVisibility(View.VISIBLE);
        Log.d("ViewPagerFragActivity", "APP FLOW PAGING START");

        if (reset_focus) {
            mManager.resetFocus();
        }
        if (!mManager.getMasjid(0).equals
                ("com.alledor.masjidiempty")) {

            // Builds the home masjid's times from saved data in slot 0 so that the next-prayer
            // alarm can be scheduled without network access.
            Salah homeSalah = new Salah(mManager.getMasjid(0), this, "Masjidi");
            registerReminder(homeSalah.getCurrentTimes());

        }
        progressBarTry.setVisibility(View.INVISIBLE);
        Log.d("ViewPagerFragActivity", "APP FLOW HOUSEKEEPING START");

        if (isConnectionAvailable()) {

            if (reset_focus) {
                houseKeeping();
            }
        }
        this.updateNextJamaahWidget();
        this.updateNextSalahWidget();


        Log.e("ADDED", mManager.getMasjidAdded());
        if (!mManager.getMasjidAdded().equals("null")) {
            pager.setCurrentItem(mManager.getMasjidPagerPosition(mManager.getMasjidAdded()));
        }




    }



    /**
     * The message/rfc822 type makes the chooser offer mail apps; any exception, including no app
     * to handle it, is printed and ignored.
     */
    private void sendEmail(String address, String subject, Spannable text) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(i, "Email:"));
        } catch (Exception e) {
            e.printStackTrace();

        }

    }



    /**
     * Check if connection can be made
     *
     * @return true if connection is available else return false.
     */
    private boolean isConnectionAvailable() {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }
        } catch (Exception e) {
            Log.w("Connection Error", e.toString());

        }
        return connected;

    }

    /**
     * Save response with GSON Object (easy conversion)
     *
     * @param response of all masajids added (JSONArray)
     */
    private void saveResponseGSON(JSONArray response) {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        gsonb.registerTypeAdapterFactory(new EmptyCheckTypeAdapterFactory());
        Gson gson = gsonb.create();
        Masjid masjid_list[] = gson.fromJson(response.toString(), Masjid[].class);

        String masjid_json = " ";
        int array_count = 0;
        String masjid_id;
        for (int i = 0; i < masjid_list.length; i++) {

            masjid_json = gson.toJson(masjid_list[i]);
            // Each put uses its own editor and apply call, so every key is committed separately
            // and in the background.
            prefs.edit().putString("Masjid" + masjid_list[i].getMasjid_id(), masjid_json).apply();
            String keyTitle = "com.alledor.masjidititle";
            masjid_id = masjid_list[i].getMasjid_id();
            prefs.edit().putString(keyTitle + masjid_id, masjid_list[i].getTitle()).apply();
            try {

                // The "hijri" key holds the last_updated value; the try only prints an exception
                // and moves on to the next fields.
                prefs.edit().putString("com.alledor.masjidihijri" + masjid_id, masjid_list[i].getLast_updated()).apply();

            } catch (Exception e) {

                e.printStackTrace();
            }
            prefs.edit().putString("com.alledor.masjidiaddress" + masjid_id, masjid_list[i].getAddress()).apply();
            prefs.edit().putString("com.alledor.masjidicity" + masjid_id, masjid_list[i].getCity()).apply();
            prefs.edit().putString("com.alledor.masjidistate" + masjid_id, masjid_list[i].getState()).apply();
            prefs.edit().putString("com.alledor.masjidizip" + masjid_id, masjid_list[i].getZip()).apply();
            prefs.edit().putString("com.alledor.masjidiphone_number" + masjid_id, masjid_list[i].getPhone_number()).apply();
            prefs.edit().putString("com.alledor.masjidicontact_email" + masjid_id, masjid_list[i].getContact_email()).apply();
            prefs.edit().putString("com.alledor.masjidiweb_url" + masjid_id, masjid_list[i].getWeb_url()).apply();
            prefs.edit().putString("com.alledor.masjidilatitude" + masjid_id, masjid_list[i].getLatitude()).apply();
            prefs.edit().putString("com.alledor.masjidilongitude" + masjid_id, masjid_list[i].getLongitude()).apply();
            prefs.edit().putString("com.alledor.masjidisupported" + masjid_id, masjid_list[i].getSupported()).apply();
            prefs.edit().putString("com.alledor.masjidiannouncement" + masjid_id, masjid_list[i].getAnnouncement()).apply();

            // A masjid counts as supported only when the field is exactly "1".
            boolean supported = masjid_list[i].getSupported().equals("1");

            Log.d("ViewPagerFragActivity", "Assigning Iqamah and Start Time to arrays");
            array_count = 0;
            // Maps loop index k to one salah row; Shuruq (1) and Maghrib (4) have no iqama, so
            // their iqama entry starts as "".
            while (array_count < 8) {
                switch (array_count) {
                    case 0:
                        salah_start[array_count] = masjid_list[i].getFajr_start_time();
                        salah_iqama[array_count] = masjid_list[i].getFajr_iqama_time();
                        break;
                    case 1:
                        salah_start[array_count] = masjid_list[i].getShuruq();
                        salah_iqama[array_count] = "";
                        break;
                    case 2:
                        salah_start[array_count] = masjid_list[i].getZuhr_start_time();
                        salah_iqama[array_count] = masjid_list[i].getZuhr_iqama_time();
                        break;
                    case 3:
                        salah_start[array_count] = masjid_list[i].getAsr_start_time();
                        salah_iqama[array_count] = masjid_list[i].getAsr_iqama_time();
                        break;
                    case 4:
                        salah_start[array_count] = masjid_list[i].getMagrib_start_time();
                        salah_iqama[array_count] = "";
                        break;
                    case 5:
                        salah_start[array_count] = masjid_list[i].getIsha_start_time();
                        salah_iqama[array_count] = masjid_list[i].getIsha_iqama_time();
                        break;
                    case 6:
                        salah_start[array_count] = masjid_list[i].getJumma1_azan();
                        salah_iqama[array_count] = masjid_list[i].getJumma1_iqama();
                        break;
                    case 7:
                        salah_start[array_count] = masjid_list[i].getJumma2_azan();
                        salah_iqama[array_count] = masjid_list[i].getJumma2_iqama();
                        break;
                    default:
                        break;
                }
                // Keys take the form "com.alledor.masjidi" + id + Constants.namesSalah[k] +
                // "Start" or "Iqama". Constants.namesSalah must therefore have at least 8 entries.
                String key_prefix = "com.alledor.masjidi" + masjid_list[i].getMasjid_id();
                String key_start = key_prefix + (Constants.namesSalah[array_count])
                        + "Start";
                String key_iqama = key_prefix + (Constants.namesSalah[array_count])
                        + "Iqama";
                // Both branches apply the same rule: a value of "null" or "" is stored as a single
                // space, so " " marks a missing time in preferences.
                if(supported) {
                        if (salah_start[array_count].equals("null")) {
                            salah_start[array_count] = " ";
                        }
                        if (salah_start[array_count].equals("")) {
                            salah_start[array_count] = " ";
                        }
                        if (salah_iqama[array_count].equals("null")) {
                            salah_iqama[array_count] = " ";
                        }
                        if (salah_iqama[array_count].equals("")) {
                            salah_iqama[array_count] = " ";
                        }

                }else{

                    if (salah_start[array_count].equals("null")) {
                        salah_start[array_count] = " ";
                    }
                    if (salah_start[array_count].equals("")) {
                        salah_start[array_count] = " ";
                    }
                    if (salah_iqama[array_count].equals("null")) {
                        salah_iqama[array_count] = " ";
                    }
                    if (salah_iqama[array_count].equals("")) {
                        salah_iqama[array_count] = " ";
                    }
                }

                prefs.edit().putString(key_start, salah_start[array_count]).apply();
                prefs.edit().putString(key_iqama, salah_iqama[array_count]).apply();

                array_count++;

            }
        }




    }

    /**
     * Shows the review dialog only while "nev" is still "false" and the launch count is a multiple
     * of 15. For example, a stored numRun of 14 becomes 15 in houseKeeping, and 15 % 15 == 0, so
     * the dialog shows. Pressing OK sets "nev" to "true", which stops the dialog for good.
     */
    private void showReviewDialog(int launch_count){

        String app_launch = prefs.getString("nev","false");
        Log.d("ViewPagerFragActivity", "APP FLOW BEFORE IF REVIEW POPUP "+ app_launch+" AND COUNT "+ launch_count);
        if((app_launch.equals("false")) && (launch_count % 15 == 0)) {

            Log.d("ViewPagerFragActivity", "APP FLOW AFTER IF REVIEW POPUP "+ app_launch+" AND COUNT "+ launch_count);
            final Dialog dialog = new Dialog(this, R.style.SimpleDialogLight);
            dialog.setCancelable(true);
            dialog.setTitle("Leave a review");
            // Uses the same layout and button ids as the update dialog in showNewAppDialog.
            dialog.setContentView(R.layout.dialog_app_review);
            Button okay = dialog.findViewById(R.id.button_review_ok);
            Button later = dialog.findViewById(R.id.button_review_later);

            okay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    prefs.edit().putString("nev", "true").apply();
                    try {
                        FlurryAgent.logEvent("Event_Reviewed");
                        launchMarket();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog_is_showing = false;
                    dialog.dismiss();
                }
            });

            later.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    FlurryAgent.logEvent("Event_Review_Later");

                    dialog_is_showing = false;
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Opens this app's own store entry through the market: scheme; when no app handles it,
     * ActivityNotFoundException is caught and a toast is shown.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showSnackBar("Unable to find app");
        }
    }
    /**
     * Shown on every onCreate. Its OK button also sets "nev" to "true", so accepting the update
     * prompt turns off the review prompt as well.
     */
    private void showNewAppDialog(){


            final Dialog dialog = new Dialog(this, R.style.SimpleDialogLight);
            dialog.setCancelable(true);
            dialog.setTitle("Masjidi App Update!");
            dialog.setContentView(R.layout.dialog_app_review);
            Button okay = dialog.findViewById(R.id.button_review_ok);
            Button later = dialog.findViewById(R.id.button_review_later);

            okay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    prefs.edit().putString("nev", "true").apply();
                    try {

                        launchMarketNew();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog_is_showing = false;
                    dialog.dismiss();
                }
            });

            later.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {


                    dialog_is_showing = false;
                    dialog.dismiss();

                }
            });
            dialog.show();

    }

    /**
     * Opens a fixed web store listing for a package name other than getPackageName(), and uses the
     * same fallback toast.
     */
    private void launchMarketNew() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.masjidiapp&hl=en");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showSnackBar("Unable to find app");
        }
    }
    /**
     * Schedule the daily sync, register the home masjid's geofence
     * and count launches for the review prompt.
     */
    private void houseKeeping() {

        // Reschedules the 03:00 sync on every call.
        registerDailySyncService();



        if (!mManager.getMasjid(0).equals
                ("com.alledor.masjidiempty")) {

            // The "GCM" counter goes up on each call for a non-empty home slot, but only when Play
            // services are reported installed.
            if(mApplication.isPlayInstalled()) {
                GCMRegister(mManager.getMasjid(0));
                int count = prefs.getInt("com.alledor.masjidiGCM", 0);
                count++;
                prefs.edit().putInt("com.alledor.masjidiGCM", count).apply();
                Log.d("Masjidi", "GCM MODULO" + count);
            }
            // An empty stored string makes Gson return null, so the geofence is skipped until the
            // home masjid has been fetched once. The coordinates are parsed with
            // Double.parseDouble, which throws on a non-numeric value.
            Masjid masjid_struct = new Gson().fromJson(prefs.getString("Masjid" +
                    mManager.getMasjid(0), ""), Masjid.class);
            if(masjid_struct!=null){
                GeofenceHelper geo_helper = new GeofenceHelper(ViewPagerFragmentActivity.this, masjid_struct.getMasjid_id(), Double.parseDouble(masjid_struct.getLongitude()), Double.parseDouble(masjid_struct.getLatitude()), 100.0F);
                geo_helper.addGeofence();
            }
        }else{
            Log.d("Masjidi", "GCM here" + mManager.getMasjid(0));
        }
        // With the default of 1, the first call stores 2.
        launch_count = prefs.getInt("numRun", 1);
        launch_count++;
        prefs.edit().putInt("numRun", launch_count).apply();
        showReviewDialog(launch_count);




    }

    /**
     * Example: at 14:20 the alarm goes to 03:00 the next day; at 01:10 it goes to 03:00 today.
     */
    private void registerDailySyncService() {
        Calendar time_and_date = Calendar.getInstance();
        int now = time_and_date.get(Calendar.HOUR_OF_DAY);
        // From 03:00 onward the sync moves to tomorrow at 03:00; before it, the target is today at
        // 03:00.
        if (now >= 3) {

            //advance to next day
            time_and_date.add(Calendar.DAY_OF_MONTH, 1);
        }
        time_and_date.set(Calendar.HOUR_OF_DAY, 3);
        time_and_date.set(Calendar.MINUTE, 0);
        time_and_date.set(Calendar.SECOND, 0);
        time_and_date.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(this, FetchLatestTimes.class);
        // The PendingIntent uses request code 0 with the same intent each time, and
        // AlarmManager.set replaces an alarm that has an equal PendingIntent, so at most one sync
        // alarm is pending.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // On API 19 and later, set is inexact, so the system may deliver the alarm somewhat after
        // 03:00.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time_and_date.getTimeInMillis(), sender);


        Log.d("Masjidi", "Sync Salah Times: Next alarm set for FetchScheduled" +
                new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(time_and_date.getTime()));
    }

    /**
     * Schedule an alarm for the next prayer of the given times.
     */
    private void registerReminder(int[] currentTimes) {

        Log.d("ViewPagerFragActivity","registerReminder Called");

        IqamahTime iqamahAt = new IqamahTime(currentTimes, this);
        int offset = iqamahAt.getOffsets();

        Log.d("ViewPagerFragActivity","NextPrayer " + iqamahAt.getNextPrayerName());
        if(!toasted){

            toasted = true;

        }
        int[] next_time = iqamahAt.getNextPrayerTime();
        if (next_time[0] > 0) {
            Intent intent = new Intent(this, MyAlarmReceiver.class);
            intent.putExtra("message1", iqamahAt.getMessage1(supported_masjid));
            intent.putExtra("message2", iqamahAt.getMessage2(supported_masjid));
            intent.putExtra("afterPrayerName", iqamahAt.getNextPrayerName());
            if (offset > 0) {
                intent.putExtra("afterPrayer", "yesAfter");
            } else {
                intent.putExtra("afterPrayer", "noAfter");
            }
            // FLAG_UPDATE_CURRENT swaps the messages in an earlier pending reminder. It shares
            // request code 0 with the sync alarm but targets a different receiver, so the two
            // intents are not equal and neither alarm replaces the other.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar alarm_time = Calendar.getInstance();
            // Seconds and milliseconds are zeroed after the date and time fields are copied in, so
            // the alarm fires on the exact minute before the offset is added.
            alarm_time.setTimeInMillis(System.currentTimeMillis());
            alarm_time.set(Calendar.YEAR, iqamahAt.getNextPrayerTime_time().year);
            alarm_time.set(Calendar.MONTH, iqamahAt.getNextPrayerTime_time().month);
            // The date is the next prayer's own: tomorrow for the Fajr after Isha.
            alarm_time.set(Calendar.DAY_OF_MONTH, iqamahAt.getNextPrayerTime_time().monthDay);
            alarm_time.set(Calendar.HOUR_OF_DAY, iqamahAt.getNextPrayerTime_time().hour);
            alarm_time.set(Calendar.MINUTE, iqamahAt.getNextPrayerTime_time().minute);

            alarm_time.set(Calendar.SECOND, 0);
            alarm_time.set(Calendar.MILLISECOND, 0);
            alarm_time.add(Calendar.MINUTE, offset);

            Log.d("ViewPagerFragActivity", "Salah Times: Next alarm set for MyAlarmReceiver " +
                    new SimpleDateFormat("yyyy MMM dd:: hh mm").format(alarm_time.getTime()));
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarm_time.getTimeInMillis(), sender);

        }
    }


    /**
     * Launch {@link MasajidList} activity
     */
    private void launchMasajidList() {

        Log.w("Masjidi", "APP FLOW Main UI 1 launching list ");
        Intent masajidi_list = new Intent(this, MasajidList.class);
        startActivity(masajidi_list);

    }

    /**
     * Launch {@link IqamahEditActivity} for the masjid on the current page
     */
    private void launchIqamahEdit() {
        // The pager index is used directly as the manager slot index, the same mapping
        // PageListener uses with getMasjid(position).
        Intent edit = new Intent(this, IqamahEditActivity.class);
        edit.putExtra("FOCUSSED_MASJID", mManager.getMasjid(pager.getCurrentItem()));
        startActivity(edit);
    }

    /**
     * Update Jamaah Widget with latest
     * Next Jamaah Times
     */
    private void updateNextJamaahWidget() {

        // Calls the provider's onUpdate directly with every placed widget id instead of sending a
        // broadcast; when no widget is placed, nothing happens.
        Log.d("Masjidi", "Updating next jamah widget");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
        ComponentName thisWidget = new ComponentName(this, FiveTimesJamaahWidget.class);

        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (allWidgetIds.length > 0) {
            // Update the widget
            FiveTimesJamaahWidget mWidget = new FiveTimesJamaahWidget();
            mWidget.onUpdate(this, appWidgetManager, allWidgetIds);

        }


    }

    /**
     * Update Salah Widget with latest
     * Next Salah Time
     */
    private void updateNextSalahWidget() {

        // Same direct onUpdate call as the Jamaah widget, for the salah-times widget.
        Log.d("Masjidi", "Updating next salah widget");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
        ComponentName thisWidget = new ComponentName(this, FiveTimesSalahWidget.class);

        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (allWidgetIds.length > 0) {
            // Update the widget
            FiveTimesSalahWidget mWidget = new FiveTimesSalahWidget();
            mWidget.onUpdate(this, appWidgetManager, allWidgetIds);

        }

    }

    @Override
    public void onBackPressed() {

        if (fabWithOptions.isOptionsMenuOpened()) {
            // When the menu is open, the back button only closes the menu

            fabWithOptions.closeOptionsMenu();

        } else {
            super.onBackPressed();
        }

    }

    private void GCMRegister(String masjid_id) {




    }

    /**
     * On each page change it checks the matching drawer row (page + 1 because of the header), logs
     * an analytics event for page 0 only, reloads the saved JSON for that slot, and may run the
     * iqamah check.
     */
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

            mDrawerList.setItemChecked(position + 1, true);
            Log.i("ViewPagerFragActivity", "page selected " + position);
            Map<String, String> eventParams = new HashMap<>();

            if(position == 0){

                 eventParams.put("Masjid_" + position, home_id);
                 FlurryAgent.logEvent("Event_Home_Screen", eventParams);
                }
            focussedMasjid = mManager.getMasjid(position);
            // Kept so a refresh after a times change returns to this page.
            pager_current_item = position;
            Masjid masjid_struct = new Gson().fromJson(prefs.getString("Masjid" +
                    focussedMasjid, ""), Masjid.class);
            if(masjid_struct!=null){
                Log.e("Support", "not Supported " + masjid_struct.getTitle() + " " + masjid_struct.getSupported());
            }
            // randInt(0, 5) has six outcomes, so iqamahNotAvailable runs on about one page change
            // in six.
            promptUser(0, 5, masjid_struct);
        }

    }

    private void sendAlert(Context context, boolean log_enabled, String custom_msg, String default_msg){
    }

    private void setupWindowAnimations() {
    }

    private void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the text as a long Toast.
     */
    private void showSnackBar(String text) {
        Log.e("SNAAACKSSS","COME AND GET ME!!!");
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();

    }
    /**
     * Opens the library credits screen, with its metadata read from R.string fields. Tapping the
     * icon starts a support email with an empty body; every other listener callback returns false,
     * so the library handles those taps itself.
     */
    private void launchAbout(){

        new LibsBuilder()
                .withFields(R.string.class.getFields())

                .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                .withAboutIconShown(true)
                .withAboutVersionShown(true)
                .withListener(new LibsConfiguration.LibsListener() {
                    @Override
                    public void onIconClicked(View v) {
                        try {
                            SpannableStringBuilder body = new SpannableStringBuilder();
                            FlurryAgent.logEvent("Event_Contact_Us");
                            body.append("");
                            String support_email = getResources().getString(R.string.support_email);
                            String support_subject = getResources().getString(R.string.support_subject);
                            sendEmail(support_email, support_subject, body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onIconLongClicked(View v) {
                        return false;
                    }

                    @Override
                    public boolean onLibraryAuthorClicked(View v, Library library) {
                        return false;
                    }

                    @Override
                    public boolean onLibraryAuthorLongClicked(View v, Library library) {
                        return false;
                    }

                    @Override
                    public boolean onLibraryContentClicked(View v, Library library) {
                        return false;
                    }

                    @Override
                    public boolean onLibraryContentLongClicked(View v, Library library) {
                        return false;
                    }

                    @Override
                    public boolean onLibraryBottomClicked(View v, Library library) {
                        return false;
                    }

                    @Override
                    public boolean onLibraryBottomLongClicked(View v, Library library) {
                        return false;
                    }

                    @Override
                    public boolean onExtraClicked(View v, Libs.SpecialButton specialButton) {
                        return false;
                    }
                })
                .withAboutDescription("Iqamah times, anywhere! <br> <b>Tap the icon to get in touch. <br/> <a href=\"https://prayer-times.example/privacy.html\">Privacy Policy</a></b> ")
                //start the activity
                .start(this);
    }
    /**
     * Bus subscriber, active only between onResume and onPause. Return code 200 starts a full
     * refetch; any other code means the edit was refused. The pager is then returned to the page
     * PageListener recorded, because fetchTimes can move it to a newly added masjid.
     */
    @Subscribe
    public void onTimesChanged(TimesChanged event) {

        Log.d("Timechanged", " Main" + event.getReturnCode());
        if(event.getReturnCode() == 200) {
            toast("Refreshing...");
            fetchTimes(true);
        }else{
            toast("The Masjid Admin has restricted Iqamah Updates for this masjid.");
        }

        pager.setCurrentItem(pager_current_item);

    }

    /**
     * Plays the shake animation on the given view.
     */
    public void shake(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));

    }

    public void promptUser(int min, int max, Masjid focussed) {
        int randomNum = randInt(min, max);

        if (randomNum == 0) {
            iqamahNotAvailable(focussed);
        }

    }
    /**
     * Returns true when the masjid is non-null and each of the four daily iqama times and the four
     * Jumma fields is shorter than 8 characters. A stored " " counts as missing, while any value
     * of 8 or more characters makes the result false. Shuruq and Maghrib are not checked.
     */
    private boolean iqamahNotAvailable(Masjid masjid) {

        return masjid != null && (masjid.getFajr_iqama_time().length() < 8 &&
                masjid.getZuhr_iqama_time().length() < 8 &&
                masjid.getAsr_iqama_time().length() < 8 &&
                masjid.getIsha_iqama_time().length() < 8 &&
                masjid.getJumma1_azan().length() < 8 &&
                masjid.getJumma2_azan().length() < 8 &&
                masjid.getJumma1_iqama().length() < 8 &&
                masjid.getJumma2_iqama().length() < 8);

    }

    /**
     * Downloads the profile picture on a background thread, but only if the URL text contains
     * "http"; otherwise, or when the download fails, the result is null and onPostExecute shows
     * the launcher icon on the UI thread.
     */
    private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public LoadProfileImage(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap picture = null;
            try {
                if(urldisplay != null && urldisplay.contains("http")){
                    InputStream in = new URL(urldisplay).openStream();
                    picture = BitmapFactory.decodeStream(in);
                    in.close();
                }

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return picture;
        }

        protected void onPostExecute(Bitmap result) {
            Log.e("Error","here");
            if(result == null){
                Log.e("Error","null");
                bmImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
            }else {
                bmImage.setImageBitmap(result);
            }
        }
    }
    /**
     * Hands the system result to PermissionHelper, which calls back into the OnPermissionCallback
     * methods below.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        takeScreenShot();
    }

    /**
     * Every outcome except a grant or pre-grant shows the same explanation dialog, and its Request
     * button asks again through requestAfterExplanation.
     */
    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {

        showAlertDialog("Access to Device Storage", "We need your permission to access your phone's storage to store and share screenshots", android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }


    @Override
    public void onPermissionPreGranted(String permissionsName) {
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        showAlertDialog("Access to Device Storage", "We need your permission to access your phone's storage to store and share screenshots", android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        showAlertDialog("Access to Device Storage", "We need your permission to access your phone's storage to store and share screenshots", android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onNoPermissionNeeded() {
        showAlertDialog("Access to Device Storage", "We need your permission to access your phone's storage to store and share screenshots", android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showAlertDialog(@NonNull String title, @NonNull String msg, @NonNull final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Request", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The drawing cache is copied into a new Bitmap before caching is turned off, because turning
     * it off frees the cached bitmap.
     */
    private void takeScreenShot() {
        // create bitmap screen capture
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);


        // compress writes PNG data into the .jpg-named file, and the PNG format ignores the
        // quality value 85.
        store(bitmap, "Masjidi" + System.currentTimeMillis() + ".jpg");
    }


    private void store(Bitmap bm, String fileName){
        // Files go to a Screenshots folder at the root of external storage; the result of mkdirs
        // is not checked.
        final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
        File dir = new File(dirPath);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dirPath, fileName);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
            // Shared only once the file is written.
            shareImage(file);
        } catch (Exception e) {
            e.printStackTrace();
            toast("Could not save the screenshot");
        }
    }

    private void shareImage(File file){
        Toast.makeText(this, "Share Salah Times with friends and family!", Toast.LENGTH_LONG).show();
        // The authority has to match the FileProvider declared for the app.
        Uri uri = FileProvider.getUriForFile(this, "com.alledor.masjidi.GenericFileProvider", file);


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Lets the receiving app read the content URI for the duration of the share.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT,"");
        intent.putExtra(Intent.EXTRA_TEXT,"");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ViewPagerFragmentActivity.this, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Gives all six mini fabs the same color. The main button's own click listener does nothing.
     * Choosing a mini fab closes the menu first and then runs the same action as the options-menu
     * item with that id.
     */
    private void initFabActionMenu(){
        fabWithOptions = findViewById(R.id.fab_l);
        fabWithOptions.setMiniFabsColors(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary);
        fabWithOptions.setMainFabOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        fabWithOptions.setMiniFabSelectedListener(new OptionsFabLayout.OnMiniFabSelectedListener() {
            @Override
            public void onMiniFabSelected(MenuItem fabItem) {
                fabWithOptions.closeOptionsMenu();

                switch (fabItem.getItemId()) {
                    case R.id.fab_share_iqamah: {
                        if (permissionHelper.isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                            takeScreenShot();

                        } else {
                            permissionHelper.setForceAccepting(false).request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        break;
                    }
                    case R.id.fab_add_masjid: {
                        launchMasajidList();
                        break;
                    }
                    case R.id.fab_audio_broadcast: {
                        launch_audio_broadcast_url();
                        break;
                    }
                    case R.id.fab_donate: {

                        launch_donate_page();
                        break;
                    }
                    case R.id.fab_share_masjidi: {
                        tell_friends_masjidi();
                        break;
                    }
                    case R.id.fab_edit_iqamah: {
                        launchIqamahEdit();
                        break;
                    }

                }


            }
        });
    }

    /**
     * Shares a fixed subject and link as plain text through the system chooser.
     */
    private void tell_friends_masjidi() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Masjidi by Crescent Labs");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.prayer-times.example/home.php");
        startActivity(Intent.createChooser(sendIntent, "Tell Friends and Family about Masjidi"));
    }

    /**
     * Reads the saved JSON for the masjid on the current page and opens its donation URL in a
     * Custom Tab; when the preferences exist but have no URL, a toast is shown instead.
     */
    private void launch_donate_page() {

        Gson gson = new Gson();
        String masjid_json = prefs.getString("Masjid"+mManager.getMasjid(pager.getCurrentItem()),"");
        Log.e("Launch","frag "+ masjid_json);
        Masjid masjid = gson.fromJson(masjid_json, Masjid.class);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        builder.setToolbarColor(getResources().getColor(R.color.primary));


        // Nothing happens, not even a message, when the masjid's data is not saved yet or it has no
        // preferences object.
        if(masjid != null && masjid.getMasjid_preferences()!= null ){
            if(masjid.getMasjid_preferences().getDonateUrl() != null){
                Uri uri = Uri.parse(masjid.getMasjid_preferences().getDonateUrl());

                customTabsIntent.launchUrl(mContext, uri);
            }else{
                toast("Please contact your admin to add the Donation URL to Masjidi");
            }
        }
    }

    /**
     * Same steps as launch_donate_page, but for the masjid's live broadcast page.
     */
    private void launch_audio_broadcast_url() {

        Gson gson = new Gson();
        String masjid_json = prefs.getString("Masjid"+mManager.getMasjid(pager.getCurrentItem()),"");
        Log.e("Launch","frag "+ masjid_json);
        Masjid masjid = gson.fromJson(masjid_json, Masjid.class);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        builder.setToolbarColor(getResources().getColor(R.color.primary));


        // This follows the same rule as donate: there is no feedback when the masjid or its
        // preferences are absent, and a toast appears only when the URL is missing.
        if(masjid != null && masjid.getMasjid_preferences()!= null ){
            if(masjid.getMasjid_preferences().getLiveBroadcastPage() != null){
                Uri uri = Uri.parse(masjid.getMasjid_preferences().getLiveBroadcastPage());

                customTabsIntent.launchUrl(mContext, uri);
            }else{
                toast("Please contact your admin to add the Audio Broadcast URL to Masjidi");
            }
        }
    }
}
