/*
 * Runs as a sticky Android service that polls every serviceTime milliseconds for the app in front
 * and, when that app is on a locked list, starts AppBlockerWindow or AppBlockedPrompt for it.
 * onCreate loads the locked lists from StoreList and registers receivers; onStartCommand calls
 * start_Service, which replaces any previous Timer. Each tick picks the front package by API level
 * (running processes, usage stats or running tasks), tests it with check_package2 and
 * check_package_gallery, and gates the prompt with show_password_dialog and isIdeal.
 * password_enable and current_package carry state between ticks: once a prompt starts, no further
 * prompt starts until the front package changes.
 */
package com.drasator.websiteblocker.appblocker;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.appwindow.AppBlockerWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class Lockservice extends Service {

    /**
     * Static flag read on every tick; while it is true no prompt is started. It is loaded from
     * DataHandler in onCreate and changed through setAppIsRunning.
     */
    public static boolean app_is_running;
    /**
     * Package or class most recently matched by check_package2 or check_package_gallery. The tick
     * compares the front package with it to tell when the user has left the locked app, and then
     * resets it to its initial value.
     */
    public String current_package = "abpk";
    public static final String GOOGLE_PACKAGE = "com.google.android.googlequicksearchbox";
    /**
     * Front package and class found by the latest tick. Below API 20 they differ (package from the
     * base activity, class from the top activity); in the other branches both hold the same
     * string.
     */
    public static String running_package, running_package_class;
    ArrayList<String> stalkList = new ArrayList<String>();
    /**
     * Assigned only by data().
     */
    public static Lockservice listservic = null;
    private SharedPreferences app_list;
    private SharedPreferences state;
    private List<ActivityManager.RunningTaskInfo> runningTasks;
    /**
     * password_enable arms the prompt: it is cleared when a prompt starts or a brief exit applies,
     * and set again once the front package differs from the matched one. screen_is_on gates every
     * tick, and nothing in this class writes it.
     */
    public static boolean password_enable = true, screen_is_on = true;
    private ActivityManager activityManager;
    /**
     * Both lists are static and are replaced by reference in the setters below, so a list obtained
     * earlier through getList1 or getList2 may no longer be the active one.
     */
    public static ArrayList<String> locked_app_list = new ArrayList<>();
    public static ArrayList<String> gallery_lock_list = new ArrayList<>();
    private static KeyguardManager km;
    private Timer timer;
    /**
     * Timer period in milliseconds: 200, or 700 below API 20 as set in onStartCommand before the
     * timer is scheduled.
     */
    private int serviceTime = 200;
    /**
     * One id for the startup notification and for createNotification, so each replaces the other
     * rather than adding a second notification.
     */
    private int ID = 1;
    static Context ctx;

    private UsageStatsManager mUsageStatsManager;
    private List<UsageStats> stats = null;
    /**
     * Keyed by last-used time so lastKey() gives the most recently used package. It is never
     * cleared, so entries from earlier ticks stay and still compete for the last key.
     */
    private SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
    private DataBaseHandler preference;

    /**
     * Returns listservic, creating it with new on the first call. Such an instance is not started
     * by the system, so it is only fit for members that touch static state, such as setTrue and
     * setAppIsRunning.
     */
    public static Lockservice data() {
        return listservic == null ? listservic = new Lockservice() : listservic;
    }

    @Override
    public void onCreate() {
        // On API 26+ a started service must enter the foreground soon, so this runs first. Below
        // that, newRunningNotification is not called here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ID, newRunningNotification());
        }
        // ctx must be set before DataHandler, setArrayList, setArrayListGallery and the timer,
        // which all read the static context.
        ctx = getApplicationContext();
        preference = new DataBaseHandler(getApplicationContext());
        registerOnGoingNotificationBroadcastReceiver();
        app_is_running = new DataHandler(ctx).get_App_Running_State(ctx);
        state = getSharedPreferences("state", Context.MODE_PRIVATE);
        app_list = getSharedPreferences("app", Context.MODE_PRIVATE);
        registerReciver();
        // A failure while loading the stored lists is logged, and the service continues with
        // whatever lists are in place.
        try {
            setArrayList();
            setArrayListGallery();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before start_Service because scheduleAtFixedRate reads serviceTime once, when the
        // timer is scheduled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            serviceTime = 700;

        start_Service();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and restarts polling.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void start_Service() {
        // Cancelling the old Timer first keeps repeated onStartCommand calls from stacking several
        // polling threads.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                System.out.println("Lockservice ic_lock_inactive service user stat initialized");
            }
        }
        timer = new Timer();
        if (km == null) {
            km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        }


        // Runs on the Timer's own thread every serviceTime ms with no initial delay; UI work from
        // here is posted to the main Looper.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                if (screen_is_on) {
                    activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                    // Only on API 20 exactly: the first entry of the running processes is passed
                    // to getOccurance and the loop stops after it. A name becomes the front
                    // package only when getOccurance returns true.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
                        for (RunningAppProcessInfo process : activityManager
                                .getRunningAppProcesses()) {
                            String cpname = process.processName;
                            if (getOccurance(cpname, process)) {
                                System.out.println("Lockservice running package in lolipop is : " + cpname);
                                running_package = cpname;
                                running_package_class = cpname;
                            }
                            break;
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // With neither usage access nor the expected accessibility service, both
                        // fields are set to "not" for this tick.
                        if (!is_usage_allowed() &&
                                !accessibility_allowed(ctx)
                                ) {
                            running_package = "not";
                            running_package_class = "not";

                        } else {
                            // Queries the last 10 seconds; for example, at 100000 ms the window is
                            // 90000 to 100000. Each result is filed under its last-used time, and
                            // the largest key names the front package.
                            if (is_usage_allowed()) {
                                Calendar calendar = Calendar.getInstance();
                                long endTime = calendar.getTimeInMillis();
                                long startTime = endTime - 1000 * 10;
                                stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
                                if (stats != null && stats.size() > 0) {
                                    for (UsageStats usageStats : stats) {
                                        if (mySortedMap != null)
                                            mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                                    }
                                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                                        running_package = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                                        running_package_class = mySortedMap.get(mySortedMap.lastKey()).getPackageName();

                                        if (stats != null)
                                            stats.clear();
                                    }
                                }
                            }
                            else if (!is_usage_allowed()) {
                                // When usage access is missing but accessibility is enabled, this
                                // result is not used and the fields keep their previous values.
                                accessibility_allowed(ctx);
                            }
                        }
                    } else {
                        // Before API 20 the top task gives the package from its base activity and
                        // the class from its top activity. If the call throws, runningTasks keeps
                        // the previous tick's list.
                        try {
                            runningTasks = activityManager.getRunningTasks(1);
                        } catch (Exception e) {

                        }
                        if (runningTasks != null && runningTasks.size() > 0) {
                            running_package = runningTasks.get(0).baseActivity
                                    .getPackageName();
                            running_package_class = runningTasks.get(0).topActivity
                                    .getClassName();
                        }
                    }
                    System.out.println("Lockservice all logs " + check_package2(running_package) + " " + running_package + " " + check_package2(running_package_class)
                            + " " + running_package_class + " " + password_enable + " " + AppBlockerUtils.current_package);
                    // A prompt needs a locked package, class or gallery match, an armed prompt,
                    // app_is_running false, a package other than AppBlockerUtils.current_package,
                    // and a package other than "android" or GOOGLE_PACKAGE. The check methods
                    // record any match in current_package, even if a later test here fails.
                    if ((check_package2(running_package) || check_package2(running_package_class) || check_package_gallery())
                            && password_enable
                            && !app_is_running
                            && (!running_package.equals(AppBlockerUtils.current_package)
                            && (!running_package.equalsIgnoreCase("android") && !running_package.equalsIgnoreCase(GOOGLE_PACKAGE)))) {
                        // show_password_dialog applies the brief-exit window and may itself clear
                        // password_enable and show a toast. isIdeal then suppresses the prompt for
                        // 5 minutes after a stored timeout.
                        if (show_password_dialog(getApplicationContext())) {

                            if (!isIdeal()) {
                                // Cleared before the prompt starts, so later ticks in the same app
                                // do not start it again.
                                password_enable = false;

                                System.out.println("Lockservice here is my running package " + running_package);
                                try {
                                    System.out.println("Lockservice.callPasswordPage 1001 " + preference.isShowPassword() + " " + running_package + " " + getForegroundPackage(mUsageStatsManager));
                                    // The prompt starts only if the last app moved to the
                                    // foreground in the event stream is still this package;
                                    // getForegroundPackage returns null when none is, so nothing
                                    // starts. API 23+ uses the overlay service; older versions use
                                    // an activity, which needs FLAG_ACTIVITY_NEW_TASK because it
                                    // is started from a service context.
                                    if (running_package.equals(getForegroundPackage(mUsageStatsManager))) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            startService(new Intent(getApplicationContext(), AppBlockerWindow.class).putExtra("package_name", running_package));
                                        } else {
                                            startActivity(new Intent(getApplicationContext(), AppBlockedPrompt.class)
                                                    .putExtra("package_name", running_package).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Only logs, and only when the stored ad stock is above 20 and the
                                // stored count is a multiple of 3.
                                if (showTop() && (new AppBlockerUtils().get_count(ctx) % 3) == 0)
                                    {
                                    System.out.println("Ads pnd Start Now");
                                }


                            }


                        }
                    }
                    // Re-arms the prompt once the front package and class both differ from the
                    // matched current_package and from AppBlockerUtils.current_package, so
                    // returning to the locked app later triggers a new prompt.
                    if (!password_enable && !running_package.equals(current_package) && !running_package_class.equals(current_package) && !running_package.equals(AppBlockerUtils.current_package)) {
                        password_enable = true;
                        System.out.println("Lockservice here is my running package " + running_package);
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                        current_package = "abpk";
                    }
                }
            }
        }, 0, serviceTime);
    }

    @Override
    public void onDestroy() {
        // Stops polling before unregistering. Each receiver is removed through the context it was
        // registered on; if the first call throws, the second is skipped and the error is only
        // logged.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            getBaseContext().unregisterReceiver(onGoingNotification);
            unregisterReceiver(mPhoneReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void setTrue(boolean bool) {
        password_enable = bool;
    }

    /**
     * Substring match: returns true if pkg contains any locked entry, so the entry "com.example"
     * matches "com.example.app" and class names under it. On the first match it sets
     * current_package to running_package, even when pkg is the class name. Returns false for a
     * null or empty pkg or an empty list.
     */
    public boolean check_package2(String pkg) {
        if (locked_app_list != null && locked_app_list != null && locked_app_list.size() > 0 && pkg != null && pkg.length() > 0)
            for (int i = 0; i < locked_app_list.size(); i++) {
                if (pkg.contains(locked_app_list.get(i))) {
                    System.out.println("Lockservice.check_package2 pkg " + pkg + " " + locked_app_list.get(i));
                    current_package = running_package;
                    return pkg.contains(locked_app_list.get(i));
                }
            }
        return false;
    }

    /**
     * Exact match of the front class against the gallery list. On a match, current_package becomes
     * the class name.
     */
    public boolean check_package_gallery() {
        if (gallery_lock_list != null && gallery_lock_list.contains(running_package_class)) {
            current_package = running_package_class;
            return gallery_lock_list.contains(running_package_class);
        }
        return false;
    }

    /**
     * The field takes the caller's list itself, so the "adv" entries are appended to that list;
     * calling twice with the same list adds them twice.
     */
    public static void updatedArrayList(ArrayList<String> list) {

        locked_app_list = list;
        System.out.println("ding ding ding ding over 1 " + locked_app_list.size());
        ArrayList<String> adv_matches = StoreList.dSerailizedArrayList(ctx, "adv");
        if (adv_matches != null && adv_matches.size() > 0) {
            for (int i = 0; i < adv_matches.size(); i++) {

                locked_app_list.add(adv_matches.get(i));
            }


        }
        System.out.println("ding ding ding ding over 2 " + locked_app_list.size());

    }

    public static void updatedArrayListGallery(ArrayList<String> list) {
        gallery_lock_list = list;
    }

    /**
     * Clears the old list object first, which also empties it for anyone holding it through
     * getList1. It then replaces it with the stored "GlobalAppList" plus the "adv" entries. ctx
     * must already be set, as onCreate does.
     */
    public static void setArrayList() {
        locked_app_list.clear();

        locked_app_list = StoreList.dSerailizedArrayList(ctx, "GlobalAppList");
        ArrayList<String> adv_matches = StoreList.dSerailizedArrayList(ctx, "adv");
        if (adv_matches != null && adv_matches.size() > 0) {
            for (int i = 0; i < adv_matches.size(); i++) {

                locked_app_list.add(adv_matches.get(i));
            }
        }
    }


    /**
     * Same as setArrayList for the "GlobalAppListGallery" list, without the "adv" entries.
     */
    public static void setArrayListGallery() {
        gallery_lock_list.clear();
        gallery_lock_list = StoreList.dSerailizedArrayList(ctx, "GlobalAppListGallery");
    }

    /**
     * Stores the current time as the auto-lock interval start through DataHandler; a null context
     * does nothing.
     */
    public void setTimeZero(Context ctx) {
        if (ctx != null) {
            new DataHandler(ctx).setAutoLockTimeInterval(ctx,
                    System.currentTimeMillis());
            System.out.println("Time differ setting zero");
        }
    }
    /**
     * Decides from the brief-exit setting whether to lock now. Settings 1 to 5 need more than 15
     * s, 30 s, 1 min, 5 min and 30 min since getLastExitTime; 6 follows isShowPassword; any other
     * value returns true. On false it shows the toast and clears password_enable. For example,
     * setting 3 with exit at 0 ms and now at 45000 ms fails 45000 > 60000 and returns false.
     */
    public boolean show_password_dialog(Context ctx) {
        if (preference.getBriefExitTime() == 6) {
            System.out.println("<<< checking the value in 6 " + preference.isShowPassword());
            if (!preference.isShowPassword()) {
                showCustomToast();
                password_enable = false;
            }
            return preference.isShowPassword();

        } else if (preference.getBriefExitTime() == 5) {
            long milliseconds = TimeUnit.MINUTES.toMillis(30);
            System.out.println("ding check check PIN 1 " + milliseconds);
            Long t1 = preference.getLastExitTime();
            Long t2 = System.currentTimeMillis();
            System.out.println("<<< ding check check 30 min " + (t2 - t1));
            if ((t2 - t1) > milliseconds) {
                System.out.println("<<< ding check check 30 min if return true");
                return true;

            } else {
                System.out.println("<<< ding check check 30 min else return false");
                showCustomToast();
                password_enable = false;
                return false;
            }


        }
        else if (preference.getBriefExitTime() == 4) {
            long milliseconds = TimeUnit.MINUTES.toMillis(5);
            Long tExit = preference.getLastExitTime();
            Long tEnter = System.currentTimeMillis();
            if ((tEnter - tExit) > milliseconds) {
                System.out.println("<<< in am inside if type return true");
                return true;

            } else {
                System.out.println("<<< in am inside else type return false");
                showCustomToast();
                password_enable = false;
                return false;
            }
        } else if (preference.getBriefExitTime() == 3) {
            long milliseconds = TimeUnit.MINUTES.toMillis(1);
            Long tExit = preference.getLastExitTime();
            Long tEnter = System.currentTimeMillis();
            if ((tEnter - tExit) > milliseconds) {
                System.out.println("<<< in am inside if type return true");
                return true;

            } else {
                System.out.println("<<< in am inside else type return false");
                showCustomToast();
                password_enable = false;
                return false;
            }
        } else if (preference.getBriefExitTime() == 2) {
            Long tExit = preference.getLastExitTime();
            Long tEnter = System.currentTimeMillis();
            System.out.println("<<< i am at here ic_lock_inactive bool " + password_enable);
            if (tEnter - tExit > 30000) {
                System.out.println("<<< in am inside if type return true");
                return true;

            } else {
                System.out.println("<<< in am inside else type return false");
                showCustomToast();
                password_enable = false;
                return false;
            }
        } else if (preference.getBriefExitTime() == 1) {
            Long tExit = preference.getLastExitTime();
            Long tEnter = System.currentTimeMillis();
            if (tEnter - tExit > 15000) {
                System.out.println("<<< in am inside if type return true");
                return true;

            } else {
                System.out.println("<<< in am inside else type return false");
                showCustomToast();
                password_enable = false;
                return false;
            }
        } else {

            return true;
        }
    }

    public void setAppIsRunning(boolean bool) {
        System.out.println("setting app is running " + bool);
        app_is_running = bool;

    }

    public boolean getAppIsRunning() {
        return app_is_running;
    }

    public static ArrayList<String> getList1() {
        return locked_app_list;
    }

    public static ArrayList<String> getList2() {

        return gallery_lock_list;
    }

    /**
     * Registers LockReciver for screen on and off, user present, boot completed and outgoing call
     * broadcasts. A registration failure is swallowed, and onDestroy's catch then absorbs the
     * failed unregister.
     */
    public void registerReciver() {
        try {
            IntentFilter intentFilter = new IntentFilter(
                    "android.intent.action.NEW_OUTGOING_CALL");
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            intentFilter.addAction("android.intent.action.USER_PRESENT");
            mPhoneReceiver = new LockReciver();
            registerReceiver(mPhoneReceiver, intentFilter);

        } catch (Exception e) {

        }

    }

    private LockReciver mPhoneReceiver;

    /**
     * True when the stored ad stock is above 20: 21 gives true, 20 gives false.
     */
    private boolean showTop() {
        return new AppBlockerUtils().get_adstock(getApplicationContext()) > 20 ? true
                : false;
    }

    /**
     * True while fewer than 5 whole minutes have passed since the stored timeout time. The
     * division truncates, so 299999 ms gives 4 and true, while 300000 ms gives 5. After that it
     * resets the stored value to 0, which later calls treat as no timeout and return false.
     */
    private boolean isIdeal() {
        long time = new AppBlockerUtils().get_timeout(ctx);
        if (time > 0) {
            long diff = System.currentTimeMillis() - time;
            long min_diff = diff / (1000 * 60);
            System.out.println("Diffrence is " + min_diff);
            if (min_diff < 5) {
                return true;
            } else {
                new AppBlockerUtils().set_timeout(ctx, 0);
                return false;
            }
        }
        return false;
    }

    /**
     * Registered on the base context, where onDestroy also unregisters it. The action is a plain
     * string, so any broadcast with that action reaches createNotification.
     */
    private void registerOnGoingNotificationBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("ON_GOING_NOTIFICATION");
        getBaseContext().registerReceiver(onGoingNotification, intentFilter);
    }

    /**
     * Turns the foreground notification on or off from the stored preference. The id is ID, so it
     * replaces the running notification, and stopForeground(true) also removes it.
     */
    public void createNotification(Context context) {
        if (new AppBlockerUtils().get_notification(ctx)) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getResources().getString(R.string.channelid));
            builder.setSmallIcon(R.drawable.ic_launcher_background);
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setContentText("Your apps are protected!");

            Intent resultIntent = new Intent(this, NotificationLauncher.class);
            PendingIntent resultPending = PendingIntent.getActivity(this, 0, resultIntent, 0);
            builder.setContentIntent(resultPending);
            Notification notification = builder.build();

            startForeground(ID, notification);

        } else {
            stopForeground(true);
        }
    }


    /**
     * Unregisters itself on its first delivery, so it handles at most one broadcast per
     * registration.
     */
    BroadcastReceiver adsnow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("Onrec <<<<<<<<<<<<<<<");
            unregisterReceiver(this);
        }
    };

    /**
     * Rebuilds or removes the foreground notification whenever the ON_GOING_NOTIFICATION action
     * arrives.
     */
    BroadcastReceiver onGoingNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("ON_GOING_NOTIFICATION")) {
                createNotification(context);
            }
        }
    };

    ArrayList<String> arrayList = new ArrayList<>();

    private boolean getoccurance(String processName, RunningAppProcessInfo process) {

        System.out.println("Check Got OCrnce " + processName + " cuurent_state " + process);
        if (processName == null)
            arrayList = new ArrayList<String>();
        if (process.importanceReasonCode != RunningAppProcessInfo.IMPORTANCE_FOREGROUND || process.importanceReasonCode != RunningAppProcessInfo.REASON_UNKNOWN)
            arrayList.clear();
        if (arrayList.contains(processName)) {
            arrayList.add(processName);
        } else {
            arrayList.clear();
            arrayList.add(processName);
        }
        if (arrayList.size() > 4) {
            arrayList.clear();
            return true;
        } else return false;

    }

    ArrayList<String> arraylist = new ArrayList<String>();

    /**
     * Counts consecutive calls with the same process name. A foreground entry with REASON_UNKNOWN
     * extends the run, and anything else restarts it at one. The fifth call in a row returns true
     * and empties the list: a, a, a, a, a returns false four times, then true, while a, b restarts
     * at b. With 200 ms ticks that is about once per second.
     */
    private boolean getOccurance(String processName, RunningAppProcessInfo process) {
        if (processName == null)
            arraylist = new ArrayList<String>();
        if (process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND || process.importanceReasonCode != RunningAppProcessInfo.REASON_UNKNOWN)
            arraylist.clear();
        if (arraylist.contains(processName)) {
            arraylist.add(processName);
        } else {
            arraylist.clear();
            arraylist.add(processName);
        }
        if (arraylist.size() > 4) {
            arraylist.clear();
            return true;
        } else return false;


    }

    /**
     * Returns the front app by API level: from Lollipop on, the package with the latest timestamp
     * over the last minute; before that, the top activity's class name. Any exception yields an
     * empty string.
     */
    public static String getTopAppName(Context context) {
        String currentApp = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentApp = getLollipopFGAppPackageName(context);
            } else {
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                ActivityManager.RunningTaskInfo ar = tasks.get(0);
                currentApp = ar.topActivity.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentApp;
    }

    /**
     * Scans the last minute of daily usage stats and keeps the package with the greatest
     * getLastTimeStamp. Returns an empty string when there are no stats, none is newer than 0, or
     * the query throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static String getLollipopFGAppPackageName(Context ctx) {

        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
            Date date = new Date();
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, date.getTime() - (1000 * 60), date.getTime());
            if (stats.size() > 0)
                Log.i("LPU", "queryUsageStats size: " + stats.size());
            long runningTask = 0;
            String recentPkg = "";
            for (int i = 0; i < stats.size(); i++) {
                UsageStats st = stats.get(i);

                // Logging only: the first entry is left out of the log when its package equals the
                // fixed name.
                if (i == 0 && !"org.pervacio.pvadiag".equals(st.getPackageName())) {
                    Log.i("LPU", "PackageName: " + st.getPackageName() + " " + st.getLastTimeStamp());

                }

                if (st.getLastTimeStamp() > runningTask) {
                    runningTask = st.getLastTimeStamp();
                    recentPkg = st.getPackageName();
                }
            }
            return recentPkg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Below Lollipop there is no usage-access permission to check, so it returns true. Otherwise
     * only MODE_ALLOWED counts; MODE_DEFAULT or a lookup failure returns false.
     */
    public boolean is_usage_allowed() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
                return (mode == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {

            }
            return false;
        }
        return true;

    }

    /**
     * True only when an enabled accessibility service has exactly the fixed id in the string.
     * Below Lollipop, on no match, or on an exception, it returns false.
     */
    public boolean accessibility_allowed(Context ctx) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
                List<AccessibilityServiceInfo> runningServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                for (AccessibilityServiceInfo service : runningServices) {
                    if ("mig.app.gallery/mig.applock.smart.LollipopLockService".equals(service.getId())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Excetion in ic_lock_inactive service's accessibility_allowed ===" + e);
            return false;
        }

        return false;
    }

    /**
     * Inflates the view on the calling thread, which may be the Timer thread, and posts the Toast
     * to the main Looper because a Toast needs a Looper thread to be shown.
     */
    private void showCustomToast() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_toast,
                null);
        TextView text = v.findViewById(R.id.custom_toast_message);
        text.setText("Brief Exit Enabled");
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = new Toast( getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 30);
                        toast.setView(v);
                        toast.show();

                    }

                });


    }
    /**
     * Builds the startup notification from R.layout.notification_app. On API 26+ a channel must
     * exist before posting, so it is created first with the same channelid that createNotification
     * uses. The notification is posted under ID and also returned for startForeground with that
     * ID, so only one shows.
     */
    private Notification newRunningNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app);
        Notification notification1 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getResources().getString(R.string.channelid),
                    "Website Blocker", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(this, getResources().getString(R.string.channelid));
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(R.drawable.status_app_icon);
            notification1 = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getResources().getString(R.string.channelid));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setSmallIcon(R.mipmap.ic_launcher);
            else{
                builder.setSmallIcon(R.drawable.status_app_icon);
            }
            builder.setCustomContentView(remoteViews);
            notification1 = builder.build();
        }
        // Adds auto-cancel, default sound and default vibration to the flags the builder set.
        notification1.flags = notification1.flags | Notification.FLAG_AUTO_CANCEL;
        notification1.defaults |= Notification.DEFAULT_SOUND;
        notification1.defaults |= Notification.DEFAULT_VIBRATE;

        notificationManager.notify(ID, notification1);

        return notification1;
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static String getForegroundPackage(UsageStatsManager mUsageStatsManager) {
        // events from 30 seconds ago until 10 seconds ahead
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(System.currentTimeMillis() - 30 * 1000, System.currentTimeMillis() + 10 * 1000);

        // last package moved to the foreground, dropped again once that package moves to the background
        String foregroundPackage = null;
        // A to foreground, B to foreground, B to background leaves null. A to foreground, B to
        // foreground, A to background leaves B, because only the current package's background
        // event clears it.
        while (usageEvents.hasNextEvent()) {

            UsageEvents.Event currentEvent = new UsageEvents.Event();

            usageEvents.getNextEvent(currentEvent);

            if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundPackage = currentEvent.getPackageName();
            } else if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND
                    && currentEvent.getPackageName().equals(foregroundPackage)) {
                foregroundPackage = null;
            }
        }

        return foregroundPackage;
    }
}
