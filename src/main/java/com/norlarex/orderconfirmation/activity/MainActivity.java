/*
 * Main screen of the order-confirmation app. It hosts the toolbar, the navigation drawer and the
 * nav graph, and it runs a background thread that polls the server for new orders. Each polling
 * cycle alternates between fetching the latest order in the confirmation status and, when the
 * branch allows it, fetching orders whose driver has started the task. Results come back through
 * ServiceListener callbacks on the UI thread, which open dialogs and play looping sounds. The
 * volatile flag waitLooping pauses fetching while such a dialog is open, and stopThread ends the
 * loop. The activity also shows the inactive-service banner, offers app updates from the view
 * model, places phone calls once permission is granted, and forwards printer and Bluetooth
 * activity results to EventBus.
 */
package com.norlarex.orderconfirmation.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.selnenix.core.model.ApplicationVersion;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Menu;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.ServiceListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lokalise.sdk.Lokalise;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.data.local.Prefs;
import com.norlarex.orderconfirmation.fragment.GoOfflineFragment;
import com.norlarex.orderconfirmation.fragment.SMSFragment;
import com.norlarex.orderconfirmation.object.MessageEvent;
import com.norlarex.orderconfirmation.print.AidlUtil;
import com.norlarex.orderconfirmation.print.Printer;
import com.norlarex.orderconfirmation.service.NewOrderCheckService;
import com.norlarex.orderconfirmation.ui.auth.SplashActivity;
import com.norlarex.orderconfirmation.ui.dialog.DriverOnTheWayDialog;
import com.norlarex.orderconfirmation.ui.dialog.LanguageDialog;
import com.norlarex.orderconfirmation.ui.dialog.OrderNewOrders;
import com.norlarex.orderconfirmation.ui.orders.OrdersFragment;
import com.norlarex.orderconfirmation.utils.CheckConnectInternet;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Besides the activity lifecycle, this class handles drawer item selection, receives banner show
 * and remove calls as the GoOfflineFragment callback, and receives the bind result for
 * NewOrderCheckService as a ServiceConnection.
 */
public class MainActivity
        extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoOfflineFragment.OrderServiceCallbackListener,
        ServiceConnection {

    /**
     * Intent action that makes onCreate or onNewIntent open the new-order dialog;
     * scheduleLoadListOrder sets it when it brings the activity to the front from the background.
     */
    public static final String SHOW_ORDER_NEW_ORDERS_DIALOG = "showOrderNewOrdersDialog";
    /**
     * Preference key that resetSharedPreferences removes from the default SharedPreferences on
     * logout.
     */
    public static final String ORDER_SERVICE_INACTIVE_MESSAGE = "order_service_inactive_message";

    /**
     * Request code for the CALL_PHONE permission; onRequestPermissionsResult checks for it before
     * placing the stored call.
     */
    public static final int REQUEST_CALL = 1;
    /**
     * Set to the most recently created activity in onCreate and returned by getInstance.
     */
    private static MainActivity instance;

    private ProgressDialog progressDialog;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private MainViewModel viewModel;
    /**
     * The polling thread; onResume and loopAgain start a new loop only while this is null.
     */
    private Thread thread;
    /**
     * Volatile so the polling thread sees writes made on the UI thread; once true, the loop exits
     * after its current sleep, and both fetch methods return early.
     */
    public volatile boolean stopThread = false;
    private AlertDialog alertDialog;
    private MediaPlayer player = null;
    private MediaPlayer playerDriverOnTheWay = null;
    /**
     * Failed connectivity checks since the last warning. With the first limit of 15, the 16th
     * consecutive failure shows the warning; the limit then drops to 5, so each 6th further
     * failure warns again until cancelDialogsAndNoise restores 15.
     */
    private int checkInternetConnectTrys = 0;
    private int maxCheckInternetConnectTrys = 15;
    /**
     * Counts warnings from 1 to 21, then wraps to 0; the beep plays only while it is below 4, so
     * only the first few warnings of each cycle make noise.
     */
    private int noiseForNoConnection = 0;
    private boolean lostConnection = false;
    private CheckConnectInternet checkConnectInternet;
    private String phoneCall = "";
    public NavController navController;
    private AlertDialog updateDialog;
    public OrdersFragment ordersFragment;
    /**
     * True while a new-order or driver dialog is open; the loop then only sleeps 5 s per pass and
     * skips the 15 s wait and the fetch.
     */
    private volatile boolean waitLooping = false;
    /**
     * Toggled on every successful cycle so the two kinds of fetch take turns.
     */
    private String schedule = "schedule_1";
    /**
     * Non-null while an update offer is pending; both fetch methods return early while it is set.
     */
    private ApplicationVersion applicationVersion = null;
    private AlertDialog dialog;
    /**
     * Loaded from Prefs in initData so onCreate can restore the banner from the previous session.
     */
    private String orderServiceMessage;
    /**
     * Current branch, taken from Prefs or from the view model; its driver-notification flag
     * decides whether the driver fetch runs.
     */
    private Branch branch;
    // this coordinates on which status of the order we must send the requests
    // by default this value comes as PENDING
    public String orderConfirmationStatus = "PENDING";
    // we remember last processed customerOrderId
    // so we will not repeat order processing
    public int lastCustomerOrderId = -1;
    /**
     * Filled in by onServiceConnected from the binder of NewOrderCheckService.
     */
    private NewOrderCheckService service;
    boolean serviceBound;

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls see this intent; the activity launched single-top
        // from scheduleLoadListOrder arrives here instead of being recreated.
        super.onNewIntent(intent);
        setIntent(intent);
        if (SHOW_ORDER_NEW_ORDERS_DIALOG.equals(intent.getAction())) showNewOrderDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity is visible, so the screen stays lit while
        // orders arrive.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Connects to the printer service through AidlUtil, passing this activity as the context.
        AidlUtil.getInstance().connectPrinterService(this);

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_waiting));
        instance = this;

        // initData starts the splash screen and finishes when no user is stored; returning here
        // stops before setContentView and before the user name is read from a null user.
        initData();
        if (isFinishing()) return;
        FirebaseCrashlytics.getInstance().setUserId(App.getPrefs().getUser().getUsername());
        checkConnectInternet = new CheckConnectInternet(this.getApplicationContext());
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // On each destination change the title comes from the "title" argument, posted 50 ms
        // later, or else from the destination label. The tab bar shows only for orders, stock
        // availability and sales reports, and only sales reports gets its toolbar menu.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            if (arguments != null) {
                toolbar.postDelayed(() -> toolbar.setTitle(arguments.getString("title", "")), 50);
            } else {
                toolbar.setTitle(destination.getLabel());
            }
            @IdRes final int id = destination.getId();
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            // Removes tab listeners registered for the previous destination so they do not fire on
            // the new screen.
            tabLayout.clearOnTabSelectedListeners();
            if (id == R.id.nav_orders || id == R.id.nav_stock_availability || id == R.id.nav_sales_reports) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
            if (id == R.id.nav_sales_reports) {
                toolbar.inflateMenu(R.menu.sales_reports);
            } else {
                toolbar.getMenu().clear();
            }
        });

        // Builds the fixed label "v1.3(4)" using the default locale.
        final String version = String.format(Locale.getDefault(), "v%s(%s)", "1.3", 4);
        TextView versionTextView = findViewById(R.id.versionTv);
        versionTextView.setText(version);
        // test crash feature
        final AtomicInteger clickCount = new AtomicInteger();
        final Runnable runnable = () -> clickCount.set(0);
        versionTextView.setOnClickListener(v -> {
            clickCount.getAndIncrement();
            Timber.d("version click: %d", clickCount.get());
            if (clickCount.get() >= 10) {
                FirebaseCrashlytics.getInstance().log("version click count: " + clickCount.get());
                throw new RuntimeException("Test Crash: " + App.getPrefs().getUser().getUsername());
            }
            versionTextView.removeCallbacks(runnable); // resets the count one second after the last click
            versionTextView.postDelayed(runnable, 1000);
        });
        // These destinations are top level: the toolbar shows the drawer icon for them instead of
        // an up arrow.
        HashSet<Integer> destinations = new HashSet<>(Arrays.asList(
                R.id.nav_orders,
                R.id.nav_stock_availability,
                R.id.nav_sales_reports,
                R.id.nav_printer_settings,
                R.id.nav_go_offline
        ));
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        AppBarConfiguration config = new AppBarConfiguration.Builder(destinations).setOpenableLayout(drawer).build();
        NavigationUI.setupActionBarWithNavController(this, navController, config);
        NavigationUI.setupWithNavController(navigationView, navController);
        // Replaces the listener that setupWithNavController installed, so every drawer tap goes
        // through onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        setNavRecyclerMargins(navigationView, 0, R.id.versionTv);

        // Adds the toolbar hamburger button that opens and closes the drawer, and syncs its icon
        // with the drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        View headerView = navigationView.getHeaderView(0);
        TextView nameTextView = headerView.findViewById(R.id.tv_name);
        nameTextView.setText("");
        // The delivery-management item is made visible only when the remote config value is
        // exactly "true"; any other value leaves its default visibility.
        if (!FirebaseRemoteConfig.getInstance().getString("outsource_delivery_management").equals("")) {
            if (FirebaseRemoteConfig.getInstance().getString("outsource_delivery_management").equals("true")) {
                navigationView.getMenu().findItem(R.id.nav_delivery_management).setVisible(true);
            }
        }

        // Hides the SMS item and shows printer settings regardless of their default visibility.
        navigationView.getMenu().findItem(R.id.nav_sms).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_printer_settings).setVisible(true);
        TextView branchTextView = headerView.findViewById(R.id.tv_branch);
        // User and branch updates from the view model are written to Prefs; the branch label is
        // hidden for multi-branch users.
        viewModel.onUser.observe(this, user -> {
            if (user != null) {
                App.getPrefs().setUser(user);
                branchTextView.setVisibility(App.getPrefs().getIsMultiBranch() ? View.INVISIBLE : View.VISIBLE);
            }
        });
        viewModel.onBranch.observe(this, branch -> {
            if (branch != null) {
                App.getPrefs().setBranch(branch);
                MainActivity.this.branch = branch;
                branchTextView.setText(branch.getName());
            }
        });
        // A branch cached in Prefs is shown at once; otherwise the lookup result arrives later
        // through the onBranch observer.
        this.branch = App.getPrefs().getBranch();
        if (branch != null) {
            branchTextView.setText(branch.getName());
        } else {
            viewModel.findBranchById(App.getPrefs().getBranchId());
        }
        // The menus fetched for this company and branch decide which menu languages are stored in
        // Prefs.
        viewModel.onMenus.observe(this, this::setMenuLanguages);
        viewModel.findMenus(App.getPrefs().getCompanyId(), App.getPrefs().getBranchId());
        // Restores the inactive-service banner that showWarningMessage saved; a null message shows
        // nothing.
        showWarningMessage(orderServiceMessage);
        // Launched with the new-order action: fetching pauses until the dialog calls back on
        // dismissal.
        if (SHOW_ORDER_NEW_ORDERS_DIALOG.equals(getIntent().getAction())) {
            waitLooping = true;
            OrderNewOrders dialog = new OrderNewOrders(() -> waitLooping = false);
            dialog.showAllowingStateLoss(getSupportFragmentManager(), "new_order");
        }

        // A newer app version from the periodic check opens the update dialog and pauses fetching
        // through applicationVersion.
        viewModel.onNewApplicationVersion.observe(this, this::showUpdateDialog);
        viewModel.startUpdateCheck();
        // Starts polling only if the device is online now.
        checkInternet();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        // Re-reads user, branch and inactive-service message from Prefs whenever the state is
        // saved.
        initData();
    }

    /**
     * Without a stored user, opens the splash screen and finishes this activity. Otherwise it
     * copies the multi-branch flag to the view model, requests the branch, and loads the
     * inactive-service message.
     */
    private void initData() {
        if (App.getPrefs().getUser() == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        if (App.getPrefs().getUser() != null) {
            viewModel.isMultiBranch = App.getPrefs().getIsMultiBranch();
            viewModel.findBranchById(App.getPrefs().getBranchId());
            this.orderServiceMessage = App.getPrefs().getInactiveServiceMessage();
        } else { // Reset and return to auth if user credentials are NULL
            stopThread = true;
            if (thread != null) {
                thread = null;
            }
            resetSharedPreferences();
            startAuthActivity();
        }
    }

    /**
     * Picks the first menu that is active and not archived, then stores language1 plus language2
     * when it is non-null. Example: menus [inactive, active with language2 null] store one
     * language; a null list or no match stores an empty list.
     */
    private void setMenuLanguages(List<Menu> menus) {
        ArrayList<String> menuLanguages = new ArrayList<>();
        Menu menuFound = null;
        if (menus != null) {
            for (Menu menu : menus) {
                if (menu.isActive() && !menu.getArchive()) {
                    menuFound = menu;
                    break;
                }
            }
        }
        if (menuFound != null) {
            menuLanguages.add(menuFound.getLanguage1());
            if (menuFound.getLanguage2() != null) {
                menuLanguages.add(menuFound.getLanguage2());
            }
        }
        App.getPrefs().setMenuLanguages(menuLanguages);
    }

    /**
     * When offline, only a toast is shown; thread then stays null and the onResume that follows
     * onCreate starts the loop.
     */
    private void checkInternet() {
        // We check for internet connection.
        // If connected, start polling for new orders
        if (checkConnectInternet.available()) {
            loopCheckNewOrder();
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_not_connected_to_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each pass sleeps 5 s, then, if no dialog is open, 15 s more before running one step on the
     * UI thread. A pass therefore takes about 20 s, and each kind of fetch runs about every 40 s.
     * An interrupted sleep is logged and the loop goes on.
     */
    private void loopCheckNewOrder() {

        Timber.d("loopCheckNewOrder");

        // Drop the reference to a previous thread
        if (thread != null) {
            thread = null;
        }

        thread = new Thread(() -> {

            // Repeat until 'stopThread' = true
            while (!stopThread) {

                // Wait before the next check
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (!waitLooping) {
                    try {
                        // Wait before the next check
                        Thread.sleep(15000);

                        // The step runs on the UI thread because it touches dialogs, players and
                        // fields that callbacks also change.
                        runOnUiThread(() -> {
                            if (checkConnectInternet.available()) {
                                // Cancel dialogs and ringing up
                                cancelDialogsAndNoise();
                                // schedule_1 switches to schedule_2 and fetches the latest order.
                                // schedule_2 switches back and runs the driver fetch only when the
                                // branch is known and has driver-to-store notifications enabled.
                                if (schedule.equals("schedule_1")) {
                                    schedule = "schedule_2";
                                    scheduleLoadListOrder();
                                } else {
                                    schedule = "schedule_1";
                                    if (branch != null && branch.getHasDriverToStoreNotificationStatus()) {
                                        scheduleDriverToStoreNotification();
                                    }
                                }
                            } else { // We keep looking for a connection!
                                // Marks the outage so the next online step resets counters and
                                // closes the warning.
                                lostConnection = true;
                                // Retry up to maxCheckInternetConnectTrys times before warning
                                checkInternetConnectTrys++;
                                if (checkInternetConnectTrys > maxCheckInternetConnectTrys) {
                                    maxCheckInternetConnectTrys = 5;
                                    checkInternetConnectTrys = 0;
                                    showNoConnectionMessage();
                                } else {
                                    // Below the limit, any sound and banner still showing are
                                    // cleared without a new warning.
                                    closeRingingNoise();
                                    // Hide Warning Message
                                    Crouton.cancelAllCroutons();
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        thread.start();
    }

    /*
     * Cancel dialogs and ringing up
     */
    private void cancelDialogsAndNoise() {

        // If the connection has been established
        if (lostConnection) {
            lostConnection = false;
            // reset
            maxCheckInternetConnectTrys = 15;
            checkInternetConnectTrys = 0;
            noiseForNoConnection = 0;

            // Cancel 'No connection (loop!)' dialog message
            try {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // close ringing up!
            closeRingingNoise();

            // Hide Warning Message
            Crouton.cancelAllCroutons();
        }
    }

    /**
     * Skipped while finishing, because a dialog cannot be shown then. The beep restarts on the
     * first few warnings of each noise cycle, and a new dialog is built only when none is showing,
     * so repeated warnings do not stack dialogs.
     */
    private void showNoConnectionMessage() {
        if (isFinishing()) {
            return;
        }
        // Noise up
        noiseForNoConnection++;
        // reset 'noiseForNoConnection'
        if (noiseForNoConnection > 21) {
            noiseForNoConnection = 0;
        }
        // Yes, make noise!
        if (noiseForNoConnection < 4) {
            playRingingNoise();
        }

        // Show dialog message
        if (alertDialog == null || !alertDialog.isShowing()) {

            // Build the dialog message
            AlertDialog.Builder builder;

            //check for sdk version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // On API 22 and up the dialog uses the device default light alert theme.
                builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(MainActivity.this);
            }

            // The OK button stops the sound and clears banners but leaves the failure counters
            // running.
            builder.setCancelable(false).setMessage(R.string.no_connection_loop).setPositiveButton(R.string.button_ok, (dialog, id) -> {
                // close ringing up!
                closeRingingNoise();
                // Hide Warning Message
                Crouton.cancelAllCroutons();
            });
            alertDialog = builder.create();
            // Show
            alertDialog.show();

        }
    }

    /**
     * Stops the beep if it is playing, then releases the player; exceptions, such as those from a
     * player that was already released, are caught and printed.
     */
    private void closeRingingNoise() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the music stream to index 5 and loops the bundled beep with a partial wake lock; create
     * may return null, and then nothing plays.
     */
    private void playRingingNoise() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // ringing up!
        player = MediaPlayer.create(this, R.raw.beep);
        if (player != null) {
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setLooping(true);
            player.start();
        }
        Timber.d("playRingingNoise()");
    }

    /**
     * Shows the new order dialog and pauses the polling loop until it is dismissed.
     */
    public void showNewOrderDialog() {
        waitLooping = true;
        OrderNewOrders dialog = new OrderNewOrders(() -> waitLooping = false);
        dialog.showAllowingStateLoss(getSupportFragmentManager(), "new_order");
    }

    /**
     * get last customerOders[] from network and check if it is newly generated order
     */
    private void scheduleLoadListOrder() {
        Timber.d("scheduleLoadListOrder");
        if (stopThread || applicationVersion != null) {
            return;
        }
        ServiceListener<List<CustomerOrder>> l = customerOders -> {
            if (customerOders == null) { // Skip the next steps, if customerOrders is NULL!
                return;
            }
            Timber.d("scheduleLoadListOrder customerOders: %s", customerOders.size());
            boolean atBackground;
            if (!customerOders.isEmpty()) {
                CustomerOrder customerOrder = (CustomerOrder) customerOders.toArray()[customerOders.size() - 1];
                //check if new order notification needed!
                int lastId = lastCustomerOrderId;
                int newId = customerOrder.getId();
                Timber.d("lastId: %d, newId: %d", lastId, newId);
                if (newId > lastId && !stopThread) {
                    // In the foreground the dialog opens directly; in the background a
                    // PendingIntent brings this activity to the front with the new-order action,
                    // which reaches onNewIntent.
                    atBackground = isApplicationSentToBackground(this);
                    lastCustomerOrderId = newId;
                    if (!atBackground) {
                        if (!isFinishing()) {
                            waitLooping = true;
                            OrderNewOrders dialog = new OrderNewOrders(() -> waitLooping = false);
                            dialog.showAllowingStateLoss(MainActivity.this.getSupportFragmentManager(), "new_order");
                        }
                    } else {
                        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction(SHOW_ORDER_NEW_ORDERS_DIALOG);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
                        try {
                            pendingIntent.send(this.getApplicationContext(), 0, intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                lastCustomerOrderId = -1;
                Timber.d("scheduleLoadListOrder customerOrders.isEmpty()");
            }
        };
        //build url criteria
        Timber.d("scheduleLoadListOrder status:%s", orderConfirmationStatus);
        Prefs prefs = App.getPrefs();
        // Multi-branch accounts query by user id with no branch; the others query by branch id
        // with no user, so exactly one filter is set.
        Integer branchId = prefs.getIsMultiBranch() ? null : prefs.getBranchId();
        Integer userId = prefs.getIsMultiBranch() ? prefs.getUserId() : null;
        CustomerOrderService.findLatestCustomerOrder(l, branchId, userId, orderConfirmationStatus);
    }

    /**
     * Reports background when the top activity of the first running task belongs to another
     * package; without an ActivityManager or with no task listed, it reports foreground.
     */
    private boolean isApplicationSentToBackground(final Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            final List<ActivityManager.RunningTaskInfo> runningTaskInfo =
                    activityManager.getRunningTasks(1);
            if (!runningTaskInfo.isEmpty()) {
                if (!runningTaskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Like the order fetch, it returns early when polling is stopped or an update is pending. It
     * queries orders with status DRIVER_STARTED_TASK and shows the driver dialog for the first
     * result; a null or empty response does nothing.
     */
    private void scheduleDriverToStoreNotification() {
        if (stopThread) {
            return;
        }
        if (applicationVersion != null) {
            return;
        }
        Timber.d("scheduleDriverToStoreNotification()");
        ServiceListener<List<CustomerOrder>> l = customerOders -> {
            if (customerOders == null) {
                return;
            }
            if (customerOders.isEmpty()) {
                return;
            }
            CustomerOrder customerOrder = (CustomerOrder) customerOders.toArray()[0];
            // Pauses fetching before the dialog opens, so the loop does not run another fetch
            // while the dialog is on screen.
            waitLooping = true;
            showMessagesDriverOnTheWay(customerOrder);
        };
        Prefs prefs = App.getPrefs();
        Integer branchId = prefs.getIsMultiBranch() ? null : prefs.getBranchId();
        Integer userId = prefs.getIsMultiBranch() ? prefs.getUserId() : null;
        CustomerOrderService.findCustomerOrders(l, 0, 1, branchId, userId, null, null, "DRIVER_STARTED_TASK", null, null, null);
    }

    /**
     * Opens the driver dialog with a looping sound. OK dismisses it, resumes fetching, stops the
     * sound and marks the order's notification as completed on the server.
     */
    public void showMessagesDriverOnTheWay(final CustomerOrder customerOrder) {
        waitLooping = true;
        final DriverOnTheWayDialog driverOnTheWayDialog = new DriverOnTheWayDialog(this);
        driverOnTheWayDialog.setData(customerOrder);

        TextView okButton = driverOnTheWayDialog.findViewById(R.id.tv_ok);
        okButton.setOnClickListener(v -> {
            driverOnTheWayDialog.dismiss();
            waitLooping = false;
            closeSoundDriverOnTheWay();
            updateCustomerOrder(customerOrder);
        });

        playSoundDriverOnTheWay();

        driverOnTheWayDialog.show();
    }

    private void closeSoundDriverOnTheWay() {
        try {
            if (playerDriverOnTheWay != null) {
                if (playerDriverOnTheWay.isPlaying()) {
                    playerDriverOnTheWay.stop();
                }
                playerDriverOnTheWay.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the music stream to its maximum, then loops the device's default notification sound
     * with a partial wake lock; if create returns null, nothing plays.
     */
    private void playSoundDriverOnTheWay() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maximumVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maximumVolume, 0);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        playerDriverOnTheWay = MediaPlayer.create(this, notification);
        if (playerDriverOnTheWay != null) {
            playerDriverOnTheWay.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            playerDriverOnTheWay.setLooping(true);
            playerDriverOnTheWay.start();
        }
        Timber.d("playSoundDriverOnTheWay()");
    }

    /*
     * update customerOrder
     */
    private void updateCustomerOrder(final CustomerOrder customerOrder) {
        progressDialog.show();

        customerOrder.setDriverToStoreNotificationStatus("DRIVER_NOTIFICATION_COMPLETED");
        //Make service call
        CustomerOrderService.updateCustomerOrderDriverToStoreNotificationStatus(customOrder -> {
            progressDialog.dismiss();
            if (ordersFragment != null && ordersFragment.isVisible()) {
                ordersFragment.showOrders();
            } else {
                showOrdersFragment();
            }
        }, customerOrder);
    }

    /**
     * Matches the given class name against every running service the ActivityManager reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the activity, user id and branch to the service before calling startCheck, so the
     * check loop starts with them already set.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        this.serviceBound = true;
        service = ((NewOrderCheckService.Binder) iBinder).getService();
        Timber.d("onServiceConnected()");

        // Pass data to service
        service.mainActivity = this;
        service.userId = App.getPrefs().getUserId();
        service.branch = this.branch;
        // finally invoke 'startCheck' loop in service
        service.startCheck();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.serviceBound = false;
        Timber.d("onServiceDisconnected()");
    }

    @Override
    public void onPause() {
        super.onPause();

        // serviceBound is cleared on pause even though the service binding itself is left in
        // place.
        this.serviceBound = false;
    }

    /**
     * Re-shows a pending update dialog and restarts polling if no loop thread is recorded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (applicationVersion != null) {
            showUpdateDialog(applicationVersion);
        }
        if (thread == null) {
            loopCheckNewOrder();
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE only when the service's static flag says it is not running;
     * serviceBound is set true in both cases.
     */
    private void bindService() {
        if (NewOrderCheckService.isRunning == false) {
            Timber.d("NewOrderCheckService not running. Binding...");
            Context context = getApplicationContext();
            Intent intent = new Intent(context, NewOrderCheckService.class);
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
            Timber.d("NewOrderCheckService running");
        }
        this.serviceBound = true;
    }

    /**
     * Stops update checks and polling, releases both players and closes open dialogs. The
     * new-order dialog is dismissed allowing state loss because the activity state may already be
     * saved.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        viewModel.stopUpdateCheck();
        stopThread = true;
        if (thread != null) {
            thread = null;
        }
        closeRingingNoise();
        closeSoundDriverOnTheWay();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag("new_order");
        if (df != null) {
            df.dismissAllowingStateLoss();
        }
    }

    /**
     * Lets other code restart polling; it does nothing while a thread is recorded.
     */
    public void loopAgain() {
        if (thread == null) {
            loopCheckNewOrder();
        }
    }

    /**
     * Resumes fetching, closes the drawer, and resets a visible orders list or navigates to
     * orders, then dismisses any open new-order dialog.
     */
    public void reset() {
        this.waitLooping = false;
        if (drawer != null && drawer.isOpen()) {
            drawer.close();
        }
        if (ordersFragment != null && ordersFragment.isVisible()) {
            ordersFragment.reset();
        } else {
            showOrdersFragment();
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("new_order");
        if (fragment != null)
            ((DialogFragment) fragment).dismiss();
    }


    /**
     * Requires ordersFragment to have been set by the caller before this is called.
     */
    public void notifyData() {
        ordersFragment.notifyData();
    }

    // Navigation Drawer
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        final String title = item.getTitle().toString();
        Fragment fragment = null;

        boolean returnResult = false;
        boolean navDestination = true;

        if (itemId == R.id.nav_logout) {
            logout();
            navDestination = false;
        } else if (itemId == R.id.nav_setting) {
            DialogFragment newFragment = new LanguageDialog(this);
            newFragment.showNow(getSupportFragmentManager(), "");
            navDestination = false;
        } else if (itemId == R.id.nav_sms) {
            fragment = SMSFragment.newInstance();
            navDestination = false;
            returnResult = true;
        } else {
            returnResult = true;
        }

        if (navDestination) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            // Pops back to orders, removing orders too only when orders is the target, so the
            // stack holds orders plus at most one other screen.
            navController.popBackStack(R.id.nav_orders, itemId == R.id.nav_orders);
            navController.navigate(itemId, bundle);
        } else if (fragment != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment, fragment)
                    .addToBackStack(fragment.getClass().getName())
                    .commit();
        }

        drawer.postDelayed(() -> drawer.closeDrawer(GravityCompat.START), 30);
        return returnResult;
    }

    /**
     * Saves the locale, applies it to Lokalise, then restarts the activity with the same intent so
     * the layout reloads in the new language.
     */
    public void setLocale(Locale selectedLocale) {
        App.getPrefs().setLocale(selectedLocale);
        Lokalise.setLocale(selectedLocale.getLanguage(), selectedLocale.getCountry());
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * The dialog is kept in a field so onDestroy can dismiss it. Yes stops polling, clears stored
     * credentials and opens authentication.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_logout)
                .setPositiveButton(R.string.msg_yes, (dialog, which) -> {
                    stopThread = true;
                    if (thread != null) {
                        thread = null;
                    }
                    resetSharedPreferences();
                    startAuthActivity();
                })
                .setNegativeButton(R.string.msg_no, (dialog, which) -> dialog.dismiss())
                .setCancelable(false);
        dialog = builder.show();
    }

    /**
     * Goes through the drawer handler so the title argument and back-stack handling match a tap on
     * the orders item.
     */
    private void showOrdersFragment() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_orders);
        onNavigationItemSelected(menuItem);
    }

    /**
     * Clears Prefs and removes the stored credentials and the inactive-service message from the
     * default SharedPreferences.
     */
    private void resetSharedPreferences() {
        App.getPrefs().clear();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().remove("username").remove("password")
                .remove("user").remove(ORDER_SERVICE_INACTIVE_MESSAGE).apply();
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Stores the number first so onRequestPermissionsResult can call it after a grant.
     */
    public void checkPerCallSuport(String phoneCall) {
        this.phoneCall = phoneCall;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + this.phoneCall));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneCall));
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.toast_permisson_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void showWarningMessage(String message) {
        if (message == null) {
            return;
        }
        // The banner stays until it is cancelled.
        Configuration configuration = new Configuration.Builder()
                .setDuration(Configuration.DURATION_INFINITE)
                .setInAnimation(R.anim.fade_in)
                .setOutAnimation(R.anim.fade_out).build();
        Style style = new Style.Builder()
                .setBackgroundColorValue(Color.parseColor("#FF990000"))
                .setGravity(Gravity.CENTER_HORIZONTAL)
                .setPaddingDimensionResId(R.dimen.crouton_padding)
                .setConfiguration(configuration)
                .setHeight(AbsListView.LayoutParams.WRAP_CONTENT)
                .setTextColorValue(Color.parseColor("#ffffff")).build();
        Crouton.cancelAllCroutons();
        Crouton.makeText(this, message, style, R.id.crouton_container)
                .setOnClickListener(v -> {
                    NavDestination dest = navController.getCurrentDestination();
                    int destId = dest != null ? dest.getId() : -1;
                    if (destId != R.id.nav_go_offline) {
                        navController.popBackStack(R.id.nav_orders, false);
                        navController.navigate(R.id.nav_go_offline);
                    }
                }).show();
        App.getPrefs().setInactiveServiceMessage(message);
    }

    @Override
    public void removeWarningMessage() {
        Crouton.cancelAllCroutons();
        App.getPrefs().setInactiveServiceMessage(null);
    }

    /**
     * Stores the version first, so a null clears the pending update and lets fetching resume. A
     * dialog already showing is kept. Forced updates get no cancel button, so the dialog stays
     * until the market opens. The positive click handler is set after the dialog shows so tapping
     * it does not dismiss the dialog.
     */
    private void showUpdateDialog(final ApplicationVersion applicationVersion) {
        this.applicationVersion = applicationVersion;
        if (applicationVersion == null) {
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.update_title);
        builder.setMessage("Current version: 1.3\nNew version: " + this.applicationVersion.getVersionId());
        builder.setPositiveButton(R.string.update, null);

        if (!this.applicationVersion.isForceUpdate()) {
            builder.setNegativeButton(getString(R.string.update_cancel), (dialog, id) -> {
                dialog.dismiss();
                this.applicationVersion = null;
            });
        }

        updateDialog = builder.create();
        updateDialog.setOnShowListener(dialog -> {
            updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                // The prefix for the market URL depends on App.fromPlayStore and is followed by a
                // fixed package name.
                final String updateLink = (App.fromPlayStore ? "market://details?id=" : "market://woyou.market/appDetail?packageName=")
                        + "com.example.merchantapp";
                Uri marketUri = Uri.parse(updateLink);
                Timber.d("Update url: %s", updateLink);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                // If no app can open the market URL, a toast is shown and the update is dropped,
                // so fetching resumes.
                if (getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    startActivity(browserIntent);
                } else {
                    Toast.makeText(this, R.string.not_installed_by_market, Toast.LENGTH_SHORT).show();
                    updateDialog.dismiss();
                    this.applicationVersion = null;
                }
            });
        });
        updateDialog.show();
        // Plays the default notification sound once each time the dialog is created.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }

    /**
     * An open drawer is closed first. With exactly one fragment back-stack entry, Bluetooth is
     * turned off if enabled and the activity finishes; otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() == 1) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                }
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case Printer.REQUEST_CONNECT_DEVICE: // connect printer
                if (resultCode == Activity.RESULT_OK) {
                    MessageEvent messageEvent = new MessageEvent(intent);
                    messageEvent.isDeviceConnected = true; // flag
                    EventBus.getDefault().post(messageEvent);
                }
                break;
            case Printer.REQUEST_ENABLE_BT: // enable bluetooth
                if (resultCode == Activity.RESULT_OK) {
                    MessageEvent messageEvent = new MessageEvent(intent);
                    messageEvent.isBluetoothEnabled = true; // flag
                    EventBus.getDefault().post(messageEvent);
                } else {
                    Toast.makeText(this, "Bluetooth not enabled", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
