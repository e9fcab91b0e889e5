/*
 * Runs the driver's home screen: a tabbed ViewPager of fragments with a side drawer, plus two
 * dialog flows driven by the server. onCreate requests any missing runtime permissions, and only
 * after they are settled does initViews build the drawer, tabs and pages, choosing layouts from
 * the stored user type, registration state and the Utility login flag. GetSurveySwapTask fetches
 * the latest swap, then ShowSurveyDialog, GetMessageDisplay, GetLevelQn and collectFeeedback lead
 * the driver through a rating and its question pages one level at a time. Those steps share
 * levelindex, level, qnsmap and the answer arrays, and GetSurveySwapSubmitTask posts the result. A
 * first-login video plays through showVideo with a per-second countdown, and UpdateDriverLogonTask
 * reports when it has been watched. Two broadcast receivers re-run the survey check and re-apply
 * the chosen language.
 */
package com.dorsavio.smartbatterydriver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dorsavio.smartbatterydriver.adapter.MenuAdapter;
import com.dorsavio.smartbatterydriver.adapter.SuveyQnsListAdapter;
import com.dorsavio.smartbatterydriver.ble.BleHomeFragment;
import com.dorsavio.smartbatterydriver.fragment.DCODriverFragment;
import com.dorsavio.smartbatterydriver.fragment.NearbyStationsFragment;
import com.dorsavio.smartbatterydriver.fragment.RefferelFragment;
import com.dorsavio.smartbatterydriver.fragment.SubscriptionHistoryFragment;
import com.dorsavio.smartbatterydriver.fragment.WalletBalanceFragment;
import com.dorsavio.smartbatterydriver.fragment.WalletStatementFragment;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.settings.SmartBatteryApplication;
import com.dorsavio.smartbatterydriver.util.NonScrollListView;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Drawer icon resources, index-parallel to mMenuItemArray; initViews picks the registered or
     * unregistered set.
     */
    int[] mMenuIconArray;
    /**
     * Drawer entry titles. Their count also sets the number of pager pages through
     * MyAdapter.getCount, so drawer row i and pager page i line up, which the drawer click
     * listener relies on.
     */
    String[] mMenuItemArray;
    DrawerLayout mDrawerLayout;
    public MenuAdapter mMenuAdapter;
    NonScrollListView mListView;
    ActionBarDrawerToggle mDrawerToggle;
    View rootView;
    TabLayout tabLayout;
    ViewPager viewPager;
    int int_items = 6;
    ProgressBar progressBar;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    /**
     * Filled from the survey fetch reply together with the other swap fields.
     */
    String companyId;
    /**
     * Question list of the rating the driver picked, taken from the matching rating entry in
     * GetMessageDisplay and passed to GetLevelQn.
     */
    JSONArray questionMasters = null;
    /**
     * False only between a Skip and the reply to its submission, so the success toast appears for
     * real answers but not for skips; every path through GetSurveySwapSubmitTask.onPostExecute
     * sets it back to true.
     */
    boolean showFeedback = true;

    TextView companyCodeTextView;

    ImageView vehicleTypeimage;
    ScrollView listViewLayout;
    TextView versionNumberText, logoutText, contactText, termsText, privacyText, txthelp;
    /**
     * Read from the launching intent in initViews; false when the extra is absent.
     */
    boolean isNeedToStart;
    /**
     * Page fragments are stored here by MyAdapter.getItem as the pager creates them. They stay
     * null until then, which is why onPageSelected null-checks walletBalance and bleHomeFragment
     * before asking them to refresh.
     */
    RefferelFragment refferelFragment;
    WalletBalanceFragment walletBalance;
    WalletStatementFragment walletStatement;
    SubscriptionHistoryFragment subscriptionHistoryFragment;
    BleHomeFragment bleHomeFragment;
    NearbyStationsFragment mapFragment;
    DCODriverFragment dcoDriverFragment;
    /**
     * Position in the sorted level list of the next question page. GetMessageDisplay resets it to
     * 0 for a new rating and collectFeeedback adds one each time a page opens, so with levels [1,
     * 2, 3] it reads 1, 2 and 3 after the three pages open.
     */
    int levelindex = 0;
    /**
     * Distinct levelId values of the current rating's questions, sorted ascending by GetLevelQn;
     * its size decides which page is the last.
     */
    List<Integer> level = new ArrayList<>();
    /**
     * Maps each levelId to the questions at that level. Rebuilt when GetLevelQn gets a question
     * list and reused as is when it gets null on Next.
     */
    HashMap<Integer, JSONArray> qnsmap = new HashMap<>();
    /**
     * Gathers the question objects of every page the driver leaves by Next or Submit; sent as
     * responseList on the final submit. GetMessageDisplay replaces it with an empty array for each
     * new rating.
     */
    JSONArray totalAnswerArray = new JSONArray();
    /**
     * The question array of the page now on screen. onAnswerChanged writes answers into it by row
     * position. It is the same object that collectFeeedback receives as qnsArrayTotal, so the
     * page's Next and Submit handlers see those answers without copying.
     */
    JSONArray finalqnsArrayTotal;

    /**
     * True from the moment the rating dialog opens until the submit reply arrives.
     * GetSurveySwapTask.onPostExecute checks it, so a repeated fetch from onResume or the
     * broadcast does not open a second survey over the first.
     */
    boolean collectingFb = false;
    /**
     * Request code given to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Non-null only while the video popup is open; onPause and onResume use this check to decide
     * whether there is playback to pause or resume, and both dialog listeners release it and set
     * it back to null.
     */
    SimpleExoPlayer player = null;
    /**
     * Swap details written by GetSurveySwapTask on its worker thread and read on the main thread
     * by ShowSurveyDialog and the submit handlers; txnidentifier is sent as txnId with every
     * survey submission.
     */
    String vehicleFleetType, swapTime, stationId, txnType, vehicleId, txnidentifier, swapTxnId;
    /**
     * The video popup; onDestroy and UpdateDriverLogon dismiss it.
     */
    Dialog dialog = null;
    /**
     * Blocking "Loading..." dialog shown while GetDriverLogonTask runs; its onPostExecute
     * dismisses it.
     */
    ProgressDialog progressDialog = null;
    /**
     * Support menu item cached by onPrepareOptionsMenu so showHideVideo can toggle it after the
     * server reply.
     */
    MenuItem menuIcon = null;
    /**
     * Whether the video popup is in its portrait layout; the fullscreen icon flips it and
     * showVideo resets it to true.
     */
    boolean portrait = true;
    /**
     * Created in showVideo on the main thread and used only to post and cancel the countdown
     * Runnable.
     */
    Handler mHandler = null;
    /**
     * Countdown label inside the video popup; showVideo rebinds it each time the popup is built.
     */
    TextView mTextView = null;
    /**
     * Remaining playback time in milliseconds.
     */
    long videoTimeLeft = 0;

    /**
     * Playback position in milliseconds saved by onPause and sought back to by onResume.
     */
    long position;

    // Refreshes the remaining video time once per second
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread through mHandler. updateProgress reposts this same Runnable,
            // so removeCallbacks with it is what ends the loop.
            updateProgress();
        }
    };


    /**
     * Parses the string as epoch milliseconds and formats it in the device's default time zone.
     * Text that is not a number is caught, its stack trace printed, and null returned.
     */
    public static String getDate(String milliSeconds) {

        String dateFormat = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat = formatter.format(Long.parseLong(milliSeconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateFormat;
    }

    /**
     * Builds zero-padded minutes and seconds: 125 gives 2 minutes and 5 seconds, so "02:05".
     * Minutes are not capped, so 6000 gives "100:00".
     */
    public static String formatSeconds(int timeInSeconds) {
        int minutes = timeInSeconds / 60;
        int seconds = timeInSeconds - minutes * 60;

        String formattedTime = "";

        if (minutes < 10)
            formattedTime += "0";
        formattedTime += minutes + ":";

        if (seconds < 10)
            formattedTime += "0";
        formattedTime += seconds + "";

        return formattedTime;
    }

    /**
     * Drops whole hours before formatting, so 3665 keeps 65 seconds and returns "01:05"; a clip
     * longer than an hour shows only the part beyond full hours. Used for the video countdown.
     */
    public static String formatSecond(int timeInSeconds) {

// example value input 3665
        int seconds = timeInSeconds % 3600;
        int secondRes = seconds % 60; // 5
        int minuteRes = (int) Math.floor(seconds / 60);// 1
        String ret = "";
        if (minuteRes < 10)
            ret += "0";
        ret += minuteRes + ":";
        if (secondRes < 10)
            ret += "0";
        ret += secondRes;

        return ret;
    }

    /**
     * Receivers are registered before the permission check so they are live even while the
     * permission prompt is up; onDestroy unregisters both. When permissions are missing, initViews
     * is deferred to onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);

        registerReceiver(receiverUpdate, new IntentFilter("notifyfeedback"));
        registerReceiver(langauagereceiverUpdate, new IntentFilter("notifylangauage"));


        if (shouldAskPermissions()) {
            if (checkAndRequestPermissions()) {
                initViews();
            }
        } else
            initViews();
    }

    /**
     * Runtime permission prompts exist from API 23; on older versions permissions are granted at
     * install, so initViews runs at once.
     */
    protected boolean shouldAskPermissions() {
        return (Build.VERSION.SDK_INT > 22);
    }

    /**
     * Builds the views whatever the user answered; a denied permission is not rechecked here, so
     * each page must cope without it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        initViews();
    }

    /**
     * Collects every permission not yet granted. Returns true only when none are missing;
     * otherwise it opens the system prompt for the whole list and returns false, leaving initViews
     * to the result callback.
     */
    private boolean checkAndRequestPermissions() {
        int externalStoragePermissionw = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int externalStoragePermissionread = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (externalStoragePermissionw != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (externalStoragePermissionread != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        int locationPermissioncs = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (locationPermissioncs != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        int locationPermissionBluetooth = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);
        if (locationPermissionBluetooth != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH);
        }
        int locationPermissionBluetoothads = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN);
        if (locationPermissionBluetoothads != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        int blescan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        if (blescan != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        int blescanConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        if (blescanConnect != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        // The prompt's answer arrives later in onRequestPermissionsResult, so a false return tells
        // onCreate not to build views yet.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Builds the whole screen inside one try block, so any failure, such as a missing view, is
     * logged and the steps after it are skipped. The adapter must be set before the posted tab
     * setup, and the survey and video checks start last, once the views they use exist.
     */
    private void initViews() {
        try {
            companyCodeTextView = findViewById(R.id.company_code);
            // The company_code label shows the stored vehicle VIN.
            companyCodeTextView.setText(BatterySharedPreference.getVehicleVin());


            vehicleTypeimage = findViewById(R.id.image);
            vehicleTypeimage.setImageDrawable(Utility.getVehicleTypeImage(BatterySharedPreference.getVehicleType(), this));

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mListView = (NonScrollListView) findViewById(R.id.listview);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);

            // Set Shadow
            mDrawerLayout.setDrawerShadow(null, Gravity.START);
            // unlock the drawer
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerLayout.setFocusableInTouchMode(false);
            // ActionBarDrawerToggle
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
            // Title of item array
            if (BatterySharedPreference.getDriverRegistered()) {
                mMenuItemArray = Utility.getMenuItemArray(this);
                // Icon array for item array
                mMenuIconArray = Utility.getMenuIconArray();
            } else {
                mMenuItemArray = Utility.getMenuItemArrayUR(this);
                // Icon array for item array
                mMenuIconArray = Utility.getMenuIconArrayUR();
            }
            // Drawer MenuAdapter
            mMenuAdapter = new MenuAdapter(this, mMenuItemArray, mMenuIconArray);
            // Set MenuAdapter to mListView
            mListView.setAdapter(mMenuAdapter);
            // The toolbar must become the action bar before the getSupportActionBar calls below,
            // which would otherwise not reach it.
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
            rootView = appBarLayout;
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // Toggles the drawer from the navigation icon. listViewLayout is assigned further down
            // in this method, before any click can arrive.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("cek", "home selected");
                    if (mDrawerLayout.isDrawerOpen(listViewLayout)) {
                        mDrawerLayout.closeDrawer(listViewLayout);
                    } else {
                        mDrawerLayout.openDrawer(listViewLayout);
                    }
                }
            });


            Intent intent = getIntent();
            isNeedToStart = intent.getBooleanExtra("isNeedToStart", false);


            listViewLayout = (ScrollView) findViewById(R.id.listview_layout);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            getSupportActionBar().setElevation(0);


            // Set after the drawer toggle is created, so this icon replaces the toggle's default
            // drawable.
            toolbar.setNavigationIcon(R.mipmap.menu);


            tabLayout.setBackgroundColor(getResources().getColor(R.color.bottom_bar_bg));
            tabLayout.setTabTextColors(getResources().getColor(R.color.light_gray), getResources().getColor(R.color.distance_to_empty));


            // On each page change the selected tab gets its blue icon and the others grey ones.
            // There are four layouts, chosen by whether the user type is "Owner" and by the
            // Utility login flag, and each has its own tab order.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Unregistered drivers have only two tabs, handled in the else branch further
                    // down.
                    if (BatterySharedPreference.getDriverRegistered()) {

                        // Owner with the login flag set: tabs 0 to 3 are dashboard, map, statement
                        // and driver. The dashboard page is a WalletBalanceFragment here, so
                        // selecting it refreshes walletBalance.
                        if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
                            if (Utility.isBajajLogin() == true) {
                                if (i == 0) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.dashboard_blue);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.payment_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.graygroup);
                                    if (walletBalance != null) {
                                        walletBalance.CheckVehicleBalance();
                                    }


                                } else if (i == 1) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.qis_blue);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.payment_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.graygroup);
                                } else if (i == 2) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.payment_blue);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.graygroup);
                                } else if (i == 3) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.group);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.payment_grey);
                                }
                            } else {
                                if (i == 0) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.dashboard_blue);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                    tabLayout.getTabAt(4).setIcon(R.mipmap.graygroup);
                                    if (bleHomeFragment != null) {
                                        bleHomeFragment.CheckVehicleBalance();
                                    }


                                } else if (i == 1) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.qis_blue);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                    tabLayout.getTabAt(4).setIcon(R.mipmap.graygroup);
                                } else if (i == 2) {
                                    // The wallet page at index 2 refreshes its balance each time
                                    // it is selected.
                                    if (walletBalance != null) {
                                        walletBalance.CheckVehicleBalance();
                                    }

                                    if (tabLayout != null) {
                                        if (tabLayout.getTabAt(i) != null) {
                                            tabLayout.getTabAt(i).setIcon(R.mipmap.energy_blue);
                                            tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                            tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);

                                            tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                            tabLayout.getTabAt(4).setIcon(R.mipmap.graygroup);
                                        }
                                    }
                                } else if (i == 3) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.payment_blue);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                                    tabLayout.getTabAt(4).setIcon(R.mipmap.graygroup);
                                } else if (i == 4) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.group);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                } else if (i == 5) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.group);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                    tabLayout.getTabAt(4).setIcon(R.mipmap.graygroup);
                                }
                            }

                        } else {
                            if (Utility.isBajajLogin() == true) {
                                if (i == 0) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.dashboard_blue);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.payment_grey);
                                    if (walletBalance != null) {
                                        walletBalance.CheckVehicleBalance();
                                    }


                                } else if (i == 1) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.qis_blue);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.payment_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                } else if (i == 2) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.payment_blue);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                } else if (i == 3) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.group);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.payment_grey);
                                }
                            } else {
                                if (i == 0) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.dashboard_blue);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                    if (bleHomeFragment != null) {
                                        bleHomeFragment.CheckVehicleBalance();
                                    }

                                } else if (i == 1) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.qis_blue);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                } else if (i == 2) {
                                    if (walletBalance != null) {
                                        walletBalance.CheckVehicleBalance();
                                    }
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.energy_blue);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                } else if (i == 3) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.payment_blue);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                                } else if (i == 4) {
                                    tabLayout.getTabAt(i).setIcon(R.mipmap.group);
                                    tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);
                                    tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                                    tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                                    tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                                }
                            }

                        }

                        // After every selection a trailing tab is hidden again by index: 4 or 5
                        // for owners and 3 or 4 for others, depending on the login flag.
                        // requireNonNull throws when that tab does not exist, and the catch only
                        // logs it.
                        try {
                            if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
                                if (Utility.isBajajLogin() == true) {
                                    Objects.requireNonNull(tabLayout.getTabAt(4)).view.setVisibility(View.GONE);
                                } else {
                                    Objects.requireNonNull(tabLayout.getTabAt(5)).view.setVisibility(View.GONE);
                                }
                            } else {
                                if (Utility.isBajajLogin() == true) {
                                    Objects.requireNonNull(tabLayout.getTabAt(3)).view.setVisibility(View.GONE);
                                } else {
                                    Objects.requireNonNull(tabLayout.getTabAt(4)).view.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Unregistered layout: only tabs 0 and 1 are recolored.
                        if (i == 0) {
                            tabLayout.getTabAt(i).setIcon(R.mipmap.dashboard_blue);
                            tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);

                        } else if (i == 1) {
                            tabLayout.getTabAt(i).setIcon(R.mipmap.qis_blue);
                            tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_grey);

                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });


            // The adapter is created once; its page count comes from mMenuItemArray, so it must
            // already be filled above.
            viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

            // Deferred with post until the tab bar is attached. setupWithViewPager rebuilds the
            // tabs from the page titles and drops any icons, so the icons and the hiding of the
            // two trailing tabs have to come after it. For example, an owner without the login
            // flag gets tabs 5 and 6 hidden.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);

                    if (BatterySharedPreference.getDriverRegistered()) {
                        setupTabIcons();
                        try {
                            if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
                                if (Utility.isBajajLogin() == true) {
                                    Objects.requireNonNull(tabLayout.getTabAt(4)).view.setVisibility(View.GONE);
                                    Objects.requireNonNull(tabLayout.getTabAt(5)).view.setVisibility(View.GONE);
                                } else {
                                    Objects.requireNonNull(tabLayout.getTabAt(5)).view.setVisibility(View.GONE);
                                    Objects.requireNonNull(tabLayout.getTabAt(6)).view.setVisibility(View.GONE);
                                }
                            } else {
                                if (Utility.isBajajLogin() == true) {
                                    Objects.requireNonNull(tabLayout.getTabAt(3)).view.setVisibility(View.GONE);
                                    Objects.requireNonNull(tabLayout.getTabAt(4)).view.setVisibility(View.GONE);
                                } else {
                                    Objects.requireNonNull(tabLayout.getTabAt(4)).view.setVisibility(View.GONE);
                                    Objects.requireNonNull(tabLayout.getTabAt(5)).view.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Unregistered drivers start with the dashboard tab highlighted and the
                        // second tab grey.
                        tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_blue);
                        tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                    }
                }
            });
            // Drawer row i opens pager page i and then closes the drawer.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    viewPager.setCurrentItem(i);
                    mDrawerLayout.closeDrawer(listViewLayout);
                }
            });

            // Reads this app's own version name; the NameNotFoundException is only declared by the
            // API and is logged if thrown.
            try {
                versionNumberText = (TextView) findViewById(R.id.versionNumber);
                String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                versionNumberText.setText(getResources().getString(R.string.VERSION_NO) + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            logoutText = (TextView) findViewById(R.id.txtlogout);
            // Logout always asks for confirmation first.
            logoutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowLogoutDialog();
                }
            });

            contactText = (TextView) findViewById(R.id.txtContact);
            // Each footer link hands its URL to whichever app handles ACTION_VIEW.
            contactText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActivity("http://www.company.example/");
                }
            });
            termsText = (TextView) findViewById(R.id.txtTerms);
            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActivity("http://company.example/tou.html");
                }
            });
            privacyText = (TextView) findViewById(R.id.txtPrivacy);
            privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActivity("http://www.company-global.example/privacy.html");
                }
            });

            txthelp = (TextView) findViewById(R.id.txthelp);
            txthelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActivity("http://www.company.example/helpcentre.html");
                }
            });

            // Checks for a pending swap survey. onResume runs the same check right after, so two
            // replies may arrive; the second finds collectingFb already set by the first dialog
            // and returns.
            if (BatterySharedPreference.getSuryveyenabled()) {
                new GetSurveySwapTask().execute();
            }

            // While the video has not been seen, a non-cancelable progress dialog blocks the
            // screen until GetDriverLogonTask's reply decides whether to play it.
            if (!BatterySharedPreference.getVideoSeen()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new GetDriverLogonTask().execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showActivity(String link) {
        // A null link is ignored rather than passed to Uri.parse.
        if (link != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        }
    }

    /**
     * Initial icons with the dashboard highlighted, in the same four layouts as onPageSelected; it
     * must run after setupWithViewPager, which recreates the tabs.
     */
    private void setupTabIcons() {
        if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
            if (Utility.isBajajLogin() == true) {
                tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_blue);
                tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                tabLayout.getTabAt(2).setIcon(R.mipmap.payment_grey);
                tabLayout.getTabAt(3).setIcon(R.mipmap.graygroup);
            } else {
                tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_blue);
                tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
                tabLayout.getTabAt(4).setIcon(R.mipmap.graygroup);
            }
        } else {
            if (Utility.isBajajLogin() == true) {
                tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_blue);
                tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                tabLayout.getTabAt(2).setIcon(R.mipmap.payment_grey);
            } else {
                tabLayout.getTabAt(0).setIcon(R.mipmap.dashboard_blue);
                tabLayout.getTabAt(1).setIcon(R.mipmap.qis_grey);
                tabLayout.getTabAt(2).setIcon(R.mipmap.energy_grey);
                tabLayout.getTabAt(3).setIcon(R.mipmap.payment_grey);
            }
        }
    }

    /**
     * Yes clears the login flag and all stored preferences, starts LoginActivity, finishes this
     * screen and kills the process, so no in-memory state survives into the next login. No just
     * closes the prompt.
     */
    private void ShowLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.LOGOUT_CNF);
        builder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                BatterySharedPreference.setLoginStatus(false);
                BatterySharedPreference.clearPreference();

                Intent myIntent = new Intent(MainActivity.this, LoginActivity.class);
                // NEW_TASK lets LoginActivity start in a task of its own, since this process ends
                // right after.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(myIntent);
                MainActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Back never returns to an earlier screen: Yes finishes, moves the task back and ends the
     * process; No cancels the prompt and stays.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.EXIT_CONFIRM_APP));
        builder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
                MainActivity.this.moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the two receivers registered in onCreate, since a receiver left registered
        // would outlive the activity.
        super.onDestroy();
        unregisterReceiver(receiverUpdate);
        unregisterReceiver(langauagereceiverUpdate);
        try {
            // Dismisses the video popup so its window does not outlive the activity; any exception
            // from the dismissal is ignored.
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Opens the first survey screen: a five-face rating with a language picker and the station and
     * time of the last swap. Setting collectingFb first blocks further fetches from opening
     * another survey until the submit reply.
     */
    public void ShowSurveyDialog() {

        collectingFb = true;
        String date = "";
        // A swapTime with a "T" keeps the date before it and the first eight characters after it
        // (hours, minutes and seconds); any other value is read as epoch milliseconds through
        // getDate.
        if (swapTime.contains("T")) {
            String[] dtArray = swapTime.split("T");
            String dt = dtArray[0];
            String tmArr = dtArray[1];
            tmArr = tmArr.substring(0, 8);
            date = dt + " " + tmArr;
        } else {
            date = getDate(swapTime);
        }

        String str_msg = getResources().getString(R.string.SVC_LAST_SWAP) + stationId + getResources().getString(R.string.AT) + date;
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setCancelable(false);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = getLayoutInflater();
        GradientDrawable grad = new GradientDrawable();
        grad.setShape(GradientDrawable.RECTANGLE);
        grad.setColor(Color.WHITE);
        grad.setCornerRadius(15);

        View dialoglayout = inflater.inflate(R.layout.layout, null);
        alertDialog.setView(dialoglayout);
        final Spinner spinner_lang = (Spinner) dialoglayout.findViewById(R.id.langlist);
        // The spinner's selected label is passed as the language to GetMessageDisplay when a face
        // is tapped.
        String[] lang_list = Utility.GetLanguages();
        spinner_lang.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, lang_list));

        ImageView veryPoor = (ImageView) dialoglayout.findViewById(R.id.vprid);
        ImageView poor = (ImageView) dialoglayout.findViewById(R.id.poorid);
        ImageView avg = (ImageView) dialoglayout.findViewById(R.id.avgid);
        ImageView good = (ImageView) dialoglayout.findViewById(R.id.goodid);
        ImageView excellent = (ImageView) dialoglayout.findViewById(R.id.excid);

        TextView msgidInfo = (TextView) dialoglayout.findViewById(R.id.msgid_info);
        Button skp_btn = (Button) dialoglayout.findViewById(R.id.skip_btn);

        msgidInfo.setText(str_msg);


        // The five faces pass rating ids 1 to 5. Each opens the question flow through
        // GetMessageDisplay and then fires the hidden negative button, whose listener only closes
        // this rating dialog.
        veryPoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String language = spinner_lang.getSelectedItem().toString();
                GetMessageDisplay(1, language);
                // The dialog buttons are given empty labels and are reached only through
                // callOnClick; getButton returns them only after show, which has run by the time
                // any face can be tapped.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).callOnClick();
            }
        });

        poor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String language = spinner_lang.getSelectedItem().toString();
                GetMessageDisplay(2, language);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).callOnClick();
            }
        });

        avg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String language = spinner_lang.getSelectedItem().toString();
                GetMessageDisplay(3, language);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).callOnClick();
            }
        });

        good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String language = spinner_lang.getSelectedItem().toString();
                GetMessageDisplay(4, language);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).callOnClick();
            }
        });

        excellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String language = spinner_lang.getSelectedItem().toString();
                GetMessageDisplay(5, language);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).callOnClick();
            }
        });


        // Skip fires the hidden positive button, which posts the skipped status.
        skp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).callOnClick();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A skip posts ratingId 0 with status SKIPPED for the current txnidentifier. showFeedback
        // is cleared before the task starts, so its reply shows no success toast.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ratingId", 0);
                    jsonObject.put("ratingStatus", "SKIPPED");
                    jsonObject.put("lastUpdateUser", "SMAdmin");
                    jsonObject.put("txnId", txnidentifier);
                    showFeedback = false;
                    new GetSurveySwapSubmitTask().execute(jsonObject);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // Closes only this rating dialog; the question dialog opened by GetMessageDisplay stays.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Finds the rating entry whose ratingId equals id, picks its label and first question text in
     * the chosen language, clears the per-rating state and shows the first question page through
     * GetLevelQn. If no entry matches, nothing is shown.
     */
    public void GetMessageDisplay(int id, String language) {
        try {

            JSONObject jp, qns = null;
            String values = "";
            String ratingLabel = "";
            String suffix = "";
            String question = "";
            String type = "";
            int ratingId = 0;
            // Questions come from Utility first and fall back to the JSON saved in preferences;
            // unreadable saved text throws a JSONException, which the outer catch logs.
            JSONArray jsonArray = Utility.getSurveyQns();
            if (jsonArray == null) {
                jsonArray = new JSONArray(BatterySharedPreference.getQuestionDetail());
            }
            if (jsonArray != null) {


                // Linear search by ratingId. qns is set back to null on each mismatch, so after a
                // loop with no match it is null and the block below is skipped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    qns = jsonArray.getJSONObject(i);
                    if (qns.getInt("ratingId") == id) {
                        jp = qns;
                        ratingId = qns.getInt("ratingId");
                        break;
                    } else {
                        qns = null;
                    }
                }

                // The spinner label is mapped to a language name; any name other than the five
                // handled leaves ratingLabel empty.
                String l = Utility.getlang(language);
                if (qns != null) {
                    // The first question master supplies the prompt texts; an empty list makes
                    // getJSONObject(0) throw, and the catch ends the method without opening a
                    // page.
                    questionMasters = qns.getJSONArray("questionMasters");
                    jp = questionMasters.getJSONObject(0);
                    if (l.equals("English")) {
                        ratingLabel = qns.getString("ratingLabelEnglish");
                        question = jp.getString("questionEnglish");
                    } else if (l.equals("Hindi")) {
                        ratingLabel = qns.getString("ratingLabelHindi");
                        question = jp.getString("questionHindi");
                    } else if (l.equals("Kanada")) {
                        ratingLabel = qns.getString("ratingLabelKanada");
                        question = jp.getString("questionKanada");
                    } else if (l.equals("Malayalam")) {
                        ratingLabel = qns.getString("ratingLabelMalayalam");
                        question = jp.getString("questionMalayalam");
                    } else if (l.equals("Tamil")) {
                        ratingLabel = qns.getString("ratingLabelTamil");
                        question = jp.getString("questionTamil");
                    }


                    if (jp.has("type")) {
                        type = jp.getString("type");
                    }
                    if (jp.has("values")) {
                        values = jp.getString("values");
                    }
                    if (jp.has("suffix")) {
                        suffix = jp.getString("suffix");
                    }
                    // Clears the previous rating's page and answers before starting, so Back
                    // followed by a new rating starts with nothing collected.
                    levelindex = 0;
                    finalqnsArrayTotal = new JSONArray();
                    totalAnswerArray = new JSONArray();
                    GetLevelQn(questionMasters, l, ratingLabel, ratingId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the question page for level[levelindex]. With a question list it first regroups the
     * questions by levelId; with null, as on Next, it reuses the groups from the previous call.
     */
    public JSONArray GetLevelQn(JSONArray qustionsArray, String l, String ratingLabel, int ratingIdnew) {
        JSONArray qnsArrayTotal = new JSONArray();
        try {
            if (qustionsArray != null) {
                level = new ArrayList<>();
                qnsmap = new HashMap<>();
                // Each question joins the array of its levelId in qnsmap, and level records each
                // levelId the first time it appears.
                for (int i = 0; i < qustionsArray.length(); i++) {
                    JSONObject qns = qustionsArray.getJSONObject(i);
                    int levelId = qns.getInt("levelId");
                    if (level.size() > 0) {
                        boolean isLevelExist = false;
                        for (int j = 0; j < level.size(); j++) {
                            if (levelId == level.get(j)) {
                                isLevelExist = true;
                                break;
                            }
                        }
                        if (!isLevelExist) {
                            JSONArray jq = new JSONArray();
                            jq.put(qns);
                            level.add(qns.getInt("levelId"));
                            qnsmap.put(qns.getInt("levelId"), jq);
                        } else {
                            JSONArray jsonArray = qnsmap.get(qns.getInt("levelId"));
                            jsonArray.put(qns);
                            qnsmap.put(qns.getInt("levelId"), jsonArray);
                        }
                    } else {
                        // level is empty only on the first pass, when i is 0, so this branch seeds
                        // the first group.
                        if (i == 0) {
                            level.add(qns.getInt("levelId"));
                            JSONArray jq = new JSONArray();
                            jq.put(qns);
                            qnsmap.put(qns.getInt("levelId"), jq);
                        }
                    }
                }
                // Sorts levels ascending, so levelIds 3, 1, 3, 2 give level [1, 2, 3], and the two
                // questions at level 3 share one array in qnsmap.
                Collections.sort(level);
                // levelindex is 0 here for a new rating, since GetMessageDisplay resets it just
                // before the call.
                int levelIdK = level.get(levelindex);
                JSONArray returnj = qnsmap.get(levelIdK);
                // SortList orders the page by sequence and keeps at most four questions.
                returnj = SortList(returnj);
                // If the page holds any question of type TEXT_50, the page is cut down to that
                // question alone.
                for (int i = 0; i < returnj.length(); i++) {
                    JSONObject obj = returnj.getJSONObject(i);
                    String type1 = obj.getString("type");
                    if (type1.equals("TEXT_50")) {
                        returnj = new JSONArray();
                        returnj.put(obj);
                        break;
                    }
                }
                // The last flag is worked out before collectFeeedback adds one to levelindex. With
                // three levels, the third page has levelindex 2 and 3 == 2 + 1, so it shows Submit
                // instead of Next.
                collectFeeedback(returnj, l, ratingLabel, ratingIdnew, level.size() == levelindex + 1);

            } else {
                // Reached on Next. Next is offered only on a page that was not the last, so
                // levelindex is still below level.size() here.
                int levelId = level.get(levelindex);
                JSONArray returnj = qnsmap.get(levelId);
                returnj = SortList(returnj);
                for (int i = 0; i < returnj.length(); i++) {
                    JSONObject obj = returnj.getJSONObject(i);
                    String type = obj.getString("type");
                    if (type.equals("TEXT_50")) {
                        returnj = new JSONArray();
                        returnj.put(obj);
                        break;
                    }
                }
                collectFeeedback(returnj, l, ratingLabel, ratingIdnew, level.size() == levelindex + 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qnsArrayTotal;
    }

    /**
     * Copies the objects into a list, sorts them by sequence and returns at most four of them; a
     * failure is logged and whatever was copied so far is returned.
     */
    public JSONArray SortList(JSONArray data) {
        JSONArray sortedJsonArray = new JSONArray();

        try {

            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < data.length(); i++) {
                jsonValues.add(data.getJSONObject(i));
            }


            // Sort by the textual form of "sequence"
            Collections.sort(jsonValues, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    String lid = new String();
                    String rid = new String();
                    // When an object lacks an integer sequence, its key stays the empty string,
                    // which orders before any other text.
                    try {
                        lid = String.valueOf(lhs.getInt("sequence"));
                        rid = String.valueOf(rhs.getInt("sequence"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return lid.compareTo(rid);

                }
            });

            // With more than four entries only the first four after sorting are kept; six
            // questions give four.
            if (jsonValues.size() > 4) {
                for (int k = 0; k < jsonValues.size(); k++) {

                    if (sortedJsonArray.length() < 4) {
                        sortedJsonArray.put(jsonValues.get(k));
                    }
                }
            } else {
                for (int k = 0; k < jsonValues.size(); k++) {
                    sortedJsonArray.put(jsonValues.get(k));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return sortedJsonArray;
    }

    /**
     * Shows one question page. qnsArrayTotal is stored in finalqnsArrayTotal so onAnswerChanged
     * writes into it, and levelindex moves on for the next GetLevelQn call. The last page offers
     * Submit and the others Next; Back always returns to the rating picker.
     */
    public void collectFeeedback(JSONArray qnsArrayTotal, String l, String ratingLabel, int ratingIdnew, boolean last) {
        try {
            finalqnsArrayTotal = qnsArrayTotal;
            levelindex++;
            final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setCancelable(false);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = getLayoutInflater();
            GradientDrawable grad = new GradientDrawable();
            grad.setShape(GradientDrawable.RECTANGLE);
            grad.setColor(Color.WHITE);
            grad.setCornerRadius(15);

            final View dialoglayout = inflater.inflate(R.layout.verypoorlayout, null);
            alertDialog.setView(dialoglayout);
            ImageView img = (ImageView) dialoglayout.findViewById(R.id.img);
            // The header icon is chosen by rating id, so each face keeps its own picture on the
            // question pages.
            int drawbleID = SmartBatteryApplication.getSurveyIcon(ratingIdnew);
            img.setImageDrawable(getResources().getDrawable(drawbleID));
            TextView txtHdrText = (TextView) dialoglayout.findViewById(R.id.headerText);
            // Header shows the rating label with its id, for example a label followed by "(3)" for
            // rating 3.
            txtHdrText.setText(ratingLabel + "(" + ratingIdnew + ")");
            final ListView feedback_qns = (ListView) dialoglayout.findViewById(R.id.feedback_qns);
            // The adapter reports each answer through onAnswerChanged along with the row position.
            final SuveyQnsListAdapter suveyQnsListAdapter = new SuveyQnsListAdapter(this, qnsArrayTotal, this, l, (position, jsonObject, text) -> onAnswerChanged(position, jsonObject, text));
            feedback_qns.setAdapter(suveyQnsListAdapter);
            suveyQnsListAdapter.notifyDataSetChanged();

            // Runs after the list is laid out. Clearing the not-focusable flags lets the text
            // fields inside the dialog receive input, and the keyboard is then forced open.
            feedback_qns.post(new Runnable() {
                @Override
                public void run() {
                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(dialoglayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            });

            Button avg_submit = (Button) dialoglayout.findViewById(R.id.avg_submit);

            Button avg_next = (Button) dialoglayout.findViewById(R.id.avg_next);
            Button avg_back = (Button) dialoglayout.findViewById(R.id.avg_back);

            // Last page: only Submit is shown, and it fires the hidden negative button below.
            if (last) {
                avg_next.setVisibility(View.GONE);
                avg_submit.setVisibility(View.VISIBLE);
                // Appends this page's question objects to totalAnswerArray, answered or not, and
                // posts SUCCESS with the rating id, txnId and the full response list.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            //Transfer the current answer collected to the total answer
                            if (finalqnsArrayTotal.length() > 0) {
                                for (int i = 0; i < finalqnsArrayTotal.length(); i++) {
                                    totalAnswerArray.put(finalqnsArrayTotal.getJSONObject(i));
                                }
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ratingId", ratingIdnew);
                            jsonObject.put("ratingStatus", "SUCCESS");
                            jsonObject.put("lastUpdateUser", "SMAdmin");
                            jsonObject.put("txnId", txnidentifier);
                            jsonObject.put("responseList", totalAnswerArray);

                            new GetSurveySwapSubmitTask().execute(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        dialog.dismiss();
                    }
                });
            }


            // Back closes the page and reopens the rating picker. totalAnswerArray keeps what
            // earlier pages added until a rating is chosen again.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ShowSurveyDialog();

                }
            });

            // Not the last page: only Next is shown, and it fires the hidden positive button
            // below.
            if (!last) {
                avg_next.setVisibility(View.VISIBLE);
                avg_submit.setVisibility(View.GONE);

                // qnsArrayTotal here is the same array as finalqnsArrayTotal, so it already holds
                // the answers written by onAnswerChanged for this page.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            //Transfer the current answer collected to the total answer
                            if (qnsArrayTotal.length() > 0) {
                                for (int i = 0; i < qnsArrayTotal.length(); i++) {
                                    totalAnswerArray.put(qnsArrayTotal.getJSONObject(i));
                                }
                            }

                            // The page closes before the next one opens; GetLevelQn with null
                            // reuses the level grouping, and levelindex already points at the next
                            // level.
                            dialog.dismiss();
                            GetLevelQn(null, l, ratingLabel, ratingIdnew);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The layout's own buttons route to the hidden dialog buttons: Submit to negative,
            // Back to neutral, Next to positive.
            avg_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).callOnClick();
                }
            });

            avg_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).callOnClick();
                }
            });

            avg_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(qnsArrayTotal);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).callOnClick();
                }
            });

            // Shown last, so getButton in the click handlers above finds the buttons.
            alertDialog.show();
            alertDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the new answer under "Answer" in the question object, then puts that object back
     * at its row position in the current page array. A position beyond the array's length makes
     * put pad the gap with nulls.
     */
    private void onAnswerChanged(int position, JSONObject jsonObject, String answer) {
        try {
            System.out.println(answer);
            jsonObject.put("Answer", answer);
            // get throws for a position with no value in the array, and the catch then skips the
            // put on the next line.
            System.out.println(finalqnsArrayTotal.get(position));
            finalqnsArrayTotal.put(position, jsonObject);
            System.out.println(finalqnsArrayTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The survey check repeats on every resume, so a swap made while the app was in the
        // background can prompt on return.
        if (BatterySharedPreference.getSuryveyenabled()) {
            new GetSurveySwapTask().execute();
        }
        // Resumes the video at the position saved in onPause. mHandler is created in showVideo
        // together with the player, so it is set whenever player is.
        if(player!=null) {
            player.seekTo(position);
            player.setPlayWhenReady(true);
            mHandler.post(updateProgressAction);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the menu has no support item, and showHideVideo then does
        // nothing.
        menuIcon = menu.findItem(R.id.support_id);
        showHideVideo();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Remaining time is duration minus current position. For a 125000 ms clip at 20000 ms, 105000
     * ms remain, 105 seconds, shown as "01:45". It then reposts itself one second later.
     */
    private void updateProgress() {
        videoTimeLeft = (player.getDuration() - player.getCurrentPosition());
        mTextView.setText("Time left: " + formatSecond((int) (videoTimeLeft / 1000)));

        long delayMs = TimeUnit.SECONDS.toMillis(1);
        mHandler.postDelayed(updateProgressAction, delayMs);

    }


    /**
     * Builds the video popup and its player. First-time viewers get a non-cancelable popup with no
     * playback controls, so the clip cannot be closed or skipped; once the video is marked seen,
     * both are allowed.
     */
    public void showVideo() {
        portrait = true;
        dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(BatterySharedPreference.getVideoSeen());
        dialog.setContentView(R.layout.popup_video_view);

        // Fixed 750-pixel height in portrait; the fullscreen toggle switches between this and full
        // screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 750);
        dialog.show();

        // Releases the player and stops the countdown on any dismissal. player is set to null, so
        // onPause, onResume and the cancel listener all skip it afterwards.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismiss
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                    player.stop();
                    player.release();
                    player = null;
                }
                mTextView.setText("");
                mHandler.removeCallbacks(updateProgressAction);
            }
        });

        // Cancelling a dialog also dismisses it, so both listeners run; whichever runs second
        // finds player already null.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                    player.stop();
                    player.release();
                    player = null;
                }
                mTextView.setText("");
                mHandler.removeCallbacks(updateProgressAction);
            }
        });


        mTextView = (TextView) dialog.findViewById(R.id.timeLeft);

        final PlayerView simpleExoPlayerView = (PlayerView) dialog.findViewById(R.id.videoview);
        ImageView close_icon = (ImageView) dialog.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.exo_fullscreen_icon);

        // Each tap flips portrait, switches the requested screen orientation, resizes the popup
        // and swaps the icon between enter and exit fullscreen.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                portrait = !portrait;
                Drawable drawable = null;
                if (portrait) {
                    drawable = getResources().getDrawable(R.drawable.ic_baseline_fullscreen_24);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (simpleExoPlayerView != null) {
                        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    }
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 750);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if (simpleExoPlayerView != null) {
                        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    }
                    drawable = getResources().getDrawable(R.drawable.ic_baseline_fullscreen_exit_24);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                imageView.setImageDrawable(drawable);
            }
        });

        // The video URL comes from JSONParser and is played from HTTP progressively through
        // ExoPlayer.
        String smVideoUrl = JSONParser.getSmVideoUrl();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Log.v("Vidoe-URI", "" + smVideoUrl);
        player = new SimpleExoPlayer.Builder(getBaseContext()).build();
        Uri videoURI = Uri.parse(smVideoUrl);

        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("DriverApp");
        // Set a cookie, or pass a map of multiple cookies.
        dataSourceFactory.getDefaultRequestProperties().set("Cookie", "cookieValue");

        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoURI);
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.setUseController(BatterySharedPreference.getVideoSeen());
        // Prepares the source and starts at the beginning with autoplay on.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        player.seekTo(0, 0);
        // At the end of playback, a first-time viewer's progress is reported through
        // UpdateDriverLogon, which also closes the popup; otherwise the popup simply closes.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    System.out.println("Video Ended");
                    if (!BatterySharedPreference.getVideoSeen()) {
                        UpdateDriverLogon();
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });
        // Starts the once-per-second countdown; the dismiss and cancel listeners remove it.
        mHandler = new Handler();
        mHandler.post(updateProgressAction);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position and pauses only while a video is open; onResume seeks back to this
        // position.
        if(player!=null){
             position = player.getCurrentPosition();
            player.setPlayWhenReady(false);
            mHandler.removeCallbacks(updateProgressAction);
        }
    }
    /**
     * Posts that the video was seen, along with the stored registration, mobile number and user
     * name. The popup is closed at once, without waiting for the reply; the reply's handler is
     * what marks the video as seen.
     */
    private void UpdateDriverLogon() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("videoSeen", true);
            jsonObject.put("driverRegistered", BatterySharedPreference.getDriverRegistered());
            jsonObject.put("driverMobileNumber", BatterySharedPreference.getAdminmobilenumber());
            jsonObject.put("userName", BatterySharedPreference.getUsername());
            jsonObject.put("appName", "Retail");

            new UpdateDriverLogonTask().execute(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * The support item is shown only after the video is marked seen, and tapping it replays the
     * video. Otherwise it is hidden.
     */
    private void showHideVideo() {
        try {
            if (menuIcon != null) {
                if (BatterySharedPreference.getVideoSeen()) {
                    menuIcon.setVisible(true);
                    menuIcon.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                                            @Override
                                                            public boolean onMenuItemClick(MenuItem item) {
                                                                try {
                                                                    showVideo();
                                                                } catch (Exception e) {
                                                                }
                                                                return true;
                                                            }
                                                        }
                    );
                } else {
                    menuIcon.setVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the driver's logon record and decides whether the first-login video must play. Any
     * request or parse failure leaves jParent null, and onPostExecute then relies on the stored
     * flags.
     */
    class GetDriverLogonTask extends AsyncTask<JSONObject, Void, JSONObject> {

        JSONObject jParent = null;

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObject) {

            String postUrl = JSONParser.urlBaseHashlog + "GetDriverLogon?userId=SMAdmin&driverMobileNumber=" + BatterySharedPreference.getAdminmobilenumber() + "&driverRegistered="
                    + BatterySharedPreference.getDriverRegistered() + "&userName=" + BatterySharedPreference.getUsername() + "&appName=Retail";

            JSONParser jsonParser = new JSONParser();
            try {
                jParent = new JSONObject(jsonParser.getJSONStringSM(postUrl));
            } catch (Exception e) {
                Log.d("tag6", "exception" + new Date());
                System.out.println("inside exception :::: " + e);
            }
            return jParent;
        }


        @Override
        protected void onPostExecute(JSONObject jObj) {
            super.onPostExecute(jObj);
            try {
                // Dismissed first so the screen is released whatever the reply holds.
                progressDialog.dismiss();
                if (jObj != null) {
                    // status may come as a number or as text; either form of 200 counts as
                    // success.
                    if (jObj.getInt("status") == 200 || jObj.getString("status").equalsIgnoreCase("200")) {
                        //After Success
                        JSONObject jResult = jObj.getJSONObject("results");
                        if (jResult != null) {
                            // The server's videoSeen value overwrites the stored flag.
                            BatterySharedPreference.setVideoSeen(jResult.getBoolean("videoSeen"));
                            // firstLoginTime is parsed as date plus hours and minutes, then 30
                            // days are added and the result is stored as epoch milliseconds. That
                            // deadline bounds the period in which the video is forced: first login
                            // on day 0 means it plays up to day 30 but not on day 31.
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {
                                Date dateInURC = fmt.parse(jResult.getString("firstLoginTime"));
                                Calendar c = Calendar.getInstance();
                                if (dateInURC != null) {
                                    c.setTime(dateInURC);
                                }
                                c.add(Calendar.DATE, 30);
                                BatterySharedPreference.setDriverFirstLogin(c.getTime().getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // An unseen video plays only while a deadline is stored and still in the future;
                // after it passes nothing plays. A seen video only reveals the support menu item.
                if (!BatterySharedPreference.getVideoSeen()) {
                    long currentTime = System.currentTimeMillis();
                    if ((BatterySharedPreference.getDriverFirstLogin() != 0) && (BatterySharedPreference.getDriverFirstLogin() > currentTime)) {
                        showVideo();
                    }
                } else {
                    showHideVideo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the video-seen record. A null or failed reply leaves the stored flag unchanged, so the
     * video can be required again at the next start.
     */
    class UpdateDriverLogonTask extends AsyncTask<JSONObject, Void, JSONObject> {

        JSONObject jParent = null;

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObject) {

            String postUrl = JSONParser.urlBaseHashlog + "AddDriverLogon?userId=SMAdmin";

            JSONParser jsonParser = new JSONParser();
            try {
                String s = jsonObject[0].toString();
                System.out.println(s);
                jParent = new JSONObject(jsonParser.getJSONStringPOST(postUrl, s));
            } catch (Exception e) {
                Log.d("tag6", "exception" + new Date());
                System.out.println("inside exception :::: " + e);
            }
            return jParent;
        }


        @Override
        protected void onPostExecute(JSONObject jObj) {
            super.onPostExecute(jObj);
            try {
                if (jObj == null) {
                    return;
                }
                if (jObj.getInt("status") == 200 || jObj.getString("status").equalsIgnoreCase("200")) {
                    //After Success
                    System.out.println("Video seen status update success");
                    // Marks the video seen locally and reveals the support menu item to replay it.
                    BatterySharedPreference.setVideoSeen(true);
                    showHideVideo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a survey result, skipped or answered. The reply ends the collection phase and decides
     * whether to show the thank-you toast.
     */
    class GetSurveySwapSubmitTask extends AsyncTask<JSONObject, Void, JSONObject> {

        JSONObject jParent = null;

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObject) {

            String postUrl = JSONParser.urlBaseHashlog + "SubmitSurvey?userId=SMAdmin";

            JSONParser jsonParser = new JSONParser();
            try {
                String s = jsonObject[0].toString();
                System.out.println(s);
                jParent = new JSONObject(jsonParser.getJSONStringPOST(postUrl, s));
            } catch (Exception e) {
                Log.d("tag6", "exception" + new Date());
                System.out.println("inside exception :::: " + e);
            }
            return jParent;
        }


        @Override
        protected void onPostExecute(JSONObject jObj) {
            super.onPostExecute(jObj);
            try {
                // Cleared first, on every reply including failure, so the next survey fetch may
                // open a dialog again.
                collectingFb = false;

                if (jObj == null) {
                    showFeedback = true;
                    return;
                }
                if (jObj.getInt("status") == 200 || jObj.getString("status").equalsIgnoreCase("200")) {


                    // A real submission shows the success message; a skip shows nothing and only
                    // sets the flag back to true.
                    if (showFeedback) {
                        Popup.ShowSuccessMessageStr(MainActivity.this, getResources().getString(R.string.FEEDBACK), Toast.LENGTH_LONG);
                    } else {
                        if (!showFeedback) {
                            showFeedback = true;
                        }
                    }


                } else {
                    showFeedback = true;
                }
            } catch (Exception ex) {
                showFeedback = true;
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks the server for the latest swap of the stored vehicle. Returns true only when a results
     * object arrives with all eight swap fields, which are stored for ShowSurveyDialog.
     */
    class GetSurveySwapTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            String url = JSONParser.urlBaseHashlog + "GetSurveySwap?userId=SMAdmin&vehicleId=" + BatterySharedPreference.getVehicleId();
            JSONObject jParent;
            JSONParser jsonParser = new JSONParser();
            try {
                jParent = new JSONObject(jsonParser.getJSONStringSM(url));
                // A non-200 status means no survey.
                if (jParent.getInt("status") != 200) {
                    Log.d("tag3", "response error" + new Date());
                    return false;
                }
                // A results key holding null means no pending survey; a reply without the key
                // falls through to false at the end.
                if (jParent.has("results")) {
                    if (jParent.isNull("results")) {
                        Object obj = jParent.getString("results");
                        if (obj == null || obj == "null") {
                            return false;
                        }
                        return false;
                    }
                    Log.d("tag9", "response recieved" + new Date());

                    JSONObject jResult = jParent.getJSONObject("results");
                    if (jResult != null) {

                        // getString throws when any field is missing, and the catch turns that
                        // into false, so ShowSurveyDialog never runs on a partial swap.
                        txnidentifier = jResult.getString("txnidentifier");
                        txnType = jResult.getString("txnType");
                        companyId = jResult.getString("companyId");
                        vehicleId = jResult.getString("vehicleId");
                        vehicleFleetType = jResult.getString("vehicleFleetType");
                        swapTime = jResult.getString("swapTime");
                        stationId = jResult.getString("stationId");
                        swapTxnId = jResult.getString("swapTxnId");
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.d("tag6", "exception" + new Date());
                System.out.println("inside exception :::: " + e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                // Opens the survey only when the fetch succeeded and no survey is already being
                // collected.
                if (aBoolean) {
                    if (collectingFb) {
                        return;
                    }
                    ShowSurveyDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps pager positions to fragments and tab titles in the same four layouts as the tab icons.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * The pager calls this only when a page is first created; each new fragment is also stored
         * in its field so onPageSelected can ask it to refresh. A position outside the current
         * layout returns null.
         */
        @Override
        public Fragment getItem(int position) {
            if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
                if (Utility.isBajajLogin() == true) {
                    if (position == 0) {
                        walletBalance = new WalletBalanceFragment();
                        return walletBalance;
                    } else if (position == 1) {
                        mapFragment = new NearbyStationsFragment();
                        return mapFragment;
                    } else if (position == 2) {
                        walletStatement = new WalletStatementFragment();
                        return walletStatement;
                    } else if (position == 3) {
                        dcoDriverFragment = new DCODriverFragment();
                        return dcoDriverFragment;
                    } else if (position == 4) {
                        subscriptionHistoryFragment = new SubscriptionHistoryFragment();
                        return subscriptionHistoryFragment;
                    } else if (position == 5) {
                        refferelFragment = new RefferelFragment();
                        return refferelFragment;
                    }
                } else {
                    switch (position) {
                        case 0:
                            bleHomeFragment = new BleHomeFragment();
                            return bleHomeFragment;
                        case 1:
                            mapFragment = new NearbyStationsFragment();
                            return mapFragment;
                        case 2:
                            walletBalance = new WalletBalanceFragment();
                            return walletBalance;
                        case 3:
                            walletStatement = new WalletStatementFragment();
                            return walletStatement;
                        case 4:
                            dcoDriverFragment = new DCODriverFragment();
                            return dcoDriverFragment;
                        case 5:
                            subscriptionHistoryFragment = new SubscriptionHistoryFragment();
                            return subscriptionHistoryFragment;
                        case 6:
                            refferelFragment = new RefferelFragment();
                            return refferelFragment;
                    }
                }
            } else {
                if (Utility.isBajajLogin() == true) {
                    if (position == 0) {
                        walletBalance = new WalletBalanceFragment();
                        return walletBalance;
                    } else if (position == 1) {
                        mapFragment = new NearbyStationsFragment();
                        return mapFragment;
                    } else if (position == 2) {
                        walletStatement = new WalletStatementFragment();
                        return walletStatement;
                    } else if (position == 3) {
                        subscriptionHistoryFragment = new SubscriptionHistoryFragment();
                        return subscriptionHistoryFragment;
                    } else if (position == 4) {

                        refferelFragment = new RefferelFragment();
                        return refferelFragment;
                    }
                } else {
                    if (position == 0) {
                        bleHomeFragment = new BleHomeFragment();
                        return bleHomeFragment;
                    } else if (position == 1) {
                        mapFragment = new NearbyStationsFragment();
                        return mapFragment;
                    } else if (position == 2) {
                        walletBalance = new WalletBalanceFragment();
                        return walletBalance;
                    } else if (position == 3) {
                        walletStatement = new WalletStatementFragment();
                        return walletStatement;
                    } else if (position == 4) {
                        subscriptionHistoryFragment = new SubscriptionHistoryFragment();
                        return subscriptionHistoryFragment;
                    } else if (position == 5) {
                        refferelFragment = new RefferelFragment();
                        return refferelFragment;
                    }
                }

            }
            return null;
        }

        @Override
        public int getCount() {

            // The page count is the number of drawer entries, so the drawer and the pages stay the
            // same length.
            return mMenuItemArray.length;
        }

        /**
         * Titles follow the same position order as getItem in each layout; setupWithViewPager
         * turns them into the tab texts.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
                if (Utility.isBajajLogin() == true) {
                    if (position == 0)
                        return getResources().getString(R.string.DASHBOARD);
                    else if (position == 1)
                        return getResources().getString(R.string.MAP);
                    else if (position == 2)
                        return getResources().getString(R.string.STATEMENT);
                    else if (position == 3)
                        return getResources().getString(R.string.DRIVER);
                    else if (position == 4)
                        return getResources().getString(R.string.SUBSCRIPTIONS);
                    else if (position == 5)
                        return getString(R.string.REFERRAL);
                } else {
                    switch (position) {
                        case 0:
                            return getResources().getString(R.string.DASHBOARD);
                        case 1:
                            return getResources().getString(R.string.MAP);
                        case 2:
                            return getResources().getString(R.string.WALLET);
                        case 3:
                            return getResources().getString(R.string.STATEMENT);
                        case 4:
                            return getResources().getString(R.string.DRIVER);
                        case 5:
                            return getResources().getString(R.string.SUBSCRIPTIONS);
                        case 6:
                            return getString(R.string.REFERRAL);
                    }
                }
            } else {
                if (Utility.isBajajLogin() == true) {
                    if (position == 0)
                        return getResources().getString(R.string.DASHBOARD);
                    else if (position == 1)
                        return getResources().getString(R.string.MAP);
                    else if (position == 2)
                        return getResources().getString(R.string.STATEMENT);
                    else if (position == 3)
                        return getResources().getString(R.string.SUBSCRIPTIONS);
                    else if (position == 4)
                        return getString(R.string.REFERRAL);
                } else {
                    if (position == 0)
                        return getResources().getString(R.string.DASHBOARD);
                    else if (position == 1)
                        return getResources().getString(R.string.MAP);
                    else if (position == 2)
                        return getResources().getString(R.string.WALLET);
                    else if (position == 3)
                        return getResources().getString(R.string.STATEMENT);
                    else if (position == 4)
                        return getResources().getString(R.string.SUBSCRIPTIONS);
                    else if (position == 5)
                        return getString(R.string.REFERRAL);
                }
            }
            return null;
        }

    }


    /**
     * A "notifyfeedback" broadcast whose boolean extra "action" is true re-runs the survey fetch,
     * when surveys are enabled.
     */
    private BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            try {
                boolean action = intent.getBooleanExtra("action", false);
                if (action) {
                    if (BatterySharedPreference.getSuryveyenabled()) {
                        new GetSurveySwapTask().execute();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the "notifylangauage" broadcast: maps the stored language code to a locale tag,
     * applies it and re-reads the drawer and tab texts from resources built for that locale. The
     * tabposition extra is read but does not affect the result.
     */
    private BroadcastReceiver langauagereceiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            try {
                int action = intent.getIntExtra("tabposition", 0);
                String mLang = "0";
                // Codes "0" to "5" map to en, kn, hi, te, ta and ml; any other code leaves mLang
                // as "0".
                switch (BatterySharedPreference.getAppLanguage()) {
                    case "0":
                        mLang = "en";
                        break;
                    case "1":
                        mLang = "kn";
                        break;
                    case "2":
                        mLang = "hi";
                        break;
                    case "3":
                        mLang = "te";
                        break;
                    case "4":
                        mLang = "ta";
                        break;
                    case "5":
                        mLang = "ml";
                        break;
                    default:
                        break;
                }
                Utility.setLocale(MainActivity.this, mLang);


                // A separate Resources object with the new locale lets the strings below be read
                // in that language without recreating the activity.
                Configuration config = getResources().getConfiguration();
                config.locale = new Locale(mLang);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                Resources res = new Resources(getAssets(), dm, config);

                // These locals shadow the fields, so the field arrays, and with them
                // MyAdapter.getCount, keep their earlier values; only the drawer adapter is
                // replaced.
                String[] mMenuItemArray = null;
                int[] mMenuIconArray = null;
                if (BatterySharedPreference.getDriverRegistered()) {
                    mMenuItemArray = Utility.getMenuItemArray(MainActivity.this);
                    // Icon array for item array
                    mMenuIconArray = Utility.getMenuIconArray();
                } else {
                    mMenuItemArray = Utility.getMenuItemArrayUR(MainActivity.this);
                    // Icon array for item array
                    mMenuIconArray = Utility.getMenuIconArrayUR();
                }
                mMenuAdapter = new MenuAdapter(MainActivity.this, mMenuItemArray, mMenuIconArray);
                // Set MenuAdapter to mListView
                mListView.setAdapter(mMenuAdapter);
                privacyText.setText(res.getString(R.string.PRIVACY));
                termsText.setText(res.getString(R.string.TERMS_OF_USE));
                contactText.setText(res.getString(R.string.CONTACT_US));
                txthelp.setText(res.getString(R.string.HELP_CENTER));
                logoutText.setText(res.getString(R.string.LOGOUT));


                PackageManager manager = getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        getPackageName(), 0);
                String versionName = info.versionName;
                // Here a " : " separator sits between the label and the version, unlike the text
                // set in initViews.
                versionNumberText.setText(res.getString(R.string.VERSION_NO) + " : " + versionName);


                // The same titles are set on each pass of the loop. Owners get seven titles and
                // others six, and a missing tab makes getTabAt return null, whose exception the
                // catch logs.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
                        tabLayout.getTabAt(0).setText(res.getString(R.string.DASHBOARD));
                        tabLayout.getTabAt(1).setText(res.getString(R.string.MAP));
                        tabLayout.getTabAt(2).setText(res.getString(R.string.WALLET));
                        tabLayout.getTabAt(3).setText(res.getString(R.string.STATEMENT));
                        tabLayout.getTabAt(4).setText(res.getString(R.string.DRIVER));
                        tabLayout.getTabAt(5).setText(res.getString(R.string.SUBSCRIPTIONS));
                        tabLayout.getTabAt(6).setText(getString(R.string.REFERRAL));
                    } else {
                        tabLayout.getTabAt(0).setText(res.getString(R.string.DASHBOARD));
                        tabLayout.getTabAt(1).setText(res.getString(R.string.MAP));
                        tabLayout.getTabAt(2).setText(res.getString(R.string.WALLET));
                        tabLayout.getTabAt(3).setText(res.getString(R.string.STATEMENT));
                        tabLayout.getTabAt(4).setText(res.getString(R.string.SUBSCRIPTIONS));
                        tabLayout.getTabAt(5).setText(getString(R.string.REFERRAL));
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
