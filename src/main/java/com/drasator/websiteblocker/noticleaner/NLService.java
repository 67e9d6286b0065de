/*
 * Cancels status-bar notifications from packages on a stored blocked list, saves their content,
 * and keeps an ongoing summary notification of what has been saved. onCreate builds the three
 * stores and registers a receiver for SERVICE_ACTION broadcasts. onListenerConnected and the
 * COMMAND_ADD_EXISTING command sweep the notifications already showing, and onNotificationPosted
 * handles new ones. Each candidate goes to a BgTask, whose worker step calls addNotification to
 * cancel it, copy its text, intent and icons into a JunkNotification, and store that item when any
 * content was found. The shared blockednotilist field is reloaded on the calling thread before
 * each task starts and is read on the worker thread. For tasks started by onNotificationPosted,
 * the main thread then broadcasts the item inside the app and redraws the summary through
 * showNotification.
 */
package com.drasator.websiteblocker.noticleaner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.splash.SplashActivityV3;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The system binds to this service as a notification listener and calls its lifecycle and posting
 * callbacks on the main thread.
 */
public class NLService extends NotificationListenerService {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Values carried in the KEY_COMMAND extra of a SERVICE_ACTION broadcast and dispatched by
     * NLServiceReceiver.
     */
    public static final String COMMAND_UPDATE_NOTIFICATION = "update_notification";
    public static final String COMMAND_ADD_EXISTING = "add_existing";
    /**
     * Used as both the notify id and the PendingIntent request code, so each call to
     * showNotification replaces the same summary instead of adding another.
     */
    public static final int NOTIFICATION_JUNK = 9090;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver leaks or unregistering throws.
     */
    private NLServiceReceiver nlservicereciver;
    /**
     * The three stores are created in onCreate, which runs before any listener callback that reads
     * them.
     */
    private NotificationDB notificationDB;
    private NotificationPreference notificationPreference;
    private BloackedDataBase bloackedDataBase;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        System.out.println("NLService.onListenerConnected");
        // Active notifications can be read only once the listener is bound, so notifications
        // posted before the service started are handled here.
        addExistingNotifications();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        nlservicereciver = new NLServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NLService.SERVICE_ACTION);
        // The filter holds only SERVICE_ACTION, so this receiver sees command broadcasts and
        // nothing else.
        registerReceiver(nlservicereciver, filter);
        notificationDB=new NotificationDB(getApplicationContext());
        notificationPreference=new NotificationPreference(getApplicationContext());
        bloackedDataBase=new BloackedDataBase(getApplicationContext());
        notificationDB.addPredefinedBlockedList();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(nlservicereciver);
    }
    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        if((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) // group summary: only cancel it for blocked apps
        {
            // The list is reloaded from the database at every summary, so edits to the blocked
            // list apply without restarting the service.
            blockednotilist= bloackedDataBase.fetchAllBlockedNoti();
            if(blockednotilist.contains(sbn.getPackageName()))
            {
                // StatusBarNotification.getKey exists from API 21; older releases cancel by
                // package, tag and id instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {

                    cancelNotification(sbn.getKey());
                }
                else
                {
                    cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                }
                // Blocked group summaries are cancelled but never stored, so they do not add to
                // the junk count; their child notifications arrive separately and go through the
                // branch below.
                return;
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sbn.isClearable() && sbn.getNotification().flags != 0)
        {
            try
            {
                // Assigned here on the main thread before the task starts, because addNotification
                // reads this field from the worker thread.
                blockednotilist= bloackedDataBase.fetchAllBlockedNoti();
                // addNotification runs on a background thread, so this callback does not wait on
                // the database writes and bitmap compression; its result is checked back on the
                // main thread in onPostExecute. It is null for packages not on the blocked list.
                new BgTask()
                {
                    @Override
                    protected void onPostExecute(JunkNotification junkNotification)
                    {
                        // A null result means the package was not blocked; an empty item was
                        // cancelled but not stored, so neither case triggers a broadcast.
                        if (junkNotification!=null && junkNotification.isNotEmpty)
                        {
                            Intent intent = new Intent("com.drasator.android.NOTIFICATION_ACTION_ACTIVITY");
                            // Setting the package limits delivery to receivers inside this app.
                            intent.setPackage(getPackageName());
                            intent.putExtra(KEY_NOTIFICATION_EVENT, EVENT_ADD_NOTIFICATION);
                            // Cleared only after addNotification has already handed the item to
                            // notificationDB, which keeps the parcel sent with the broadcast
                            // smaller.
                            junkNotification.large_icon_big=null;
                            intent.putExtra(KEY_NOTIFICATION, junkNotification);
                            sendBroadcast(intent);
                            // The summary is redrawn after every stored item so its count includes
                            // the new one.
                            showNotification(NLService.this);
                        }
                    }
                }.execute(sbn);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
    /**
     * Calls PendingIntent's getIntent method through reflection. Any exception, such as the method
     * being absent or access being refused, yields null, which addNotification treats as having no
     * intent to save.
     */
    public Intent getIntent(PendingIntent p)
    {
        try
        {
            Method getIntent = PendingIntent.class.getDeclaredMethod("getIntent");
            return (Intent) getIntent.invoke(p);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    /**
     * Starts one task per active notification, blocked or not; addNotification returns null for
     * the rest. This plain BgTask has no onPostExecute, so the sweep sends no broadcast and does
     * not redraw the summary. Exceptions, for example from getActiveNotifications while the
     * listener is not connected, are caught and logged.
     */
    private void addExistingNotifications()
    {
        try
        {
            if (getActiveNotifications() != null)
            {
                for (StatusBarNotification sbn : getActiveNotifications())
                {
                    blockednotilist= bloackedDataBase.fetchAllBlockedNoti();
                    // The thread pool lets the tasks of one sweep run in parallel, and all of them
                    // read the same shared blockednotilist.
                    new BgTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sbn);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * The secure setting lists enabled listener components by name; a substring match on this
     * package name counts any component in this package as enabled, and a null setting means none.
     */
    public static boolean isEnabled(Context context)
    {
        String list = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String name = context.getPackageName();
        return list != null && list.contains(name);
    }

    /**
     * Returns null unless the device runs API 18 or later and the package is on blockednotilist.
     * Otherwise it cancels the notification and builds an item whose isNotEmpty flag turns true as
     * soon as any content field is found. The item is stored only when that flag is set, but it is
     * returned either way.
     */
    private JunkNotification addNotification(final StatusBarNotification notification)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && blockednotilist.contains(notification.getPackageName()))
        {
            Log.d("NLService", "Hello addNotification noti 01>>>>>> " + notification.getPackageName());
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Cancelling first does not lose data, because the StatusBarNotification object
                // still holds the notification read below.
                cancelNotification(notification.getKey());
            }
            else
            {
                cancelNotification(notification.getPackageName(), notification.getTag(), notification.getId());
            }

            JunkNotification item = new JunkNotification();
            item.package_name = notification.getPackageName();
            // The post time is kept as decimal epoch milliseconds in a string.
            item.time = String.valueOf(notification.getPostTime());

            if (notification.getNotification().tickerText != null)
            {
                item.ticker = notification.getNotification().tickerText.toString();
            }

            // A blank ticker is still saved above but does not count as content; for example, a
            // ticker of "  " is kept while the flag stays false.
            if (notification.getNotification().tickerText != null && !notification.getNotification().tickerText.toString().trim().equals(""))
            {
                item.isNotEmpty = true;
            }
            System.out.println("NLService.addNotification0 " + item.isNotEmpty);
            if (notification.getNotification().contentIntent != null && getIntent(notification.getNotification().contentIntent) != null)
            {
                try {
                    // If marshalling fails, the exception is swallowed and item.intent stays
                    // unset.
                    item.intent = ParcelableUtil.marshall(getIntent(notification.getNotification().contentIntent));
                } catch (Exception e) {
                }
            }
            System.out.println("NLService.addNotification1 " + item.isNotEmpty);
            // Notification.extras exists from API 19, so on older releases only package, time,
            // ticker and intent are saved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                Bundle extras = notification.getNotification().extras;

                CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                if (title != null)
                {
                    item.title = title.toString();
                    item.isNotEmpty = true;
                }
                System.out.println("NLService.addNotification2 " + item.isNotEmpty);
                CharSequence title_big = extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
                if (title_big != null)
                {
                    item.title_big = title_big.toString();
                    item.isNotEmpty = true;
                }
                System.out.println("NLService.addNotification3 " + item.isNotEmpty);
                CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                if (text != null)
                {
                    item.text = text.toString();
                    item.isNotEmpty = true;
                }
                System.out.println("NLService.addNotification4 " + item.isNotEmpty);
                CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                if (subText != null)
                {
                    item.subtext = subText.toString();
                    item.isNotEmpty = true;
                }
                System.out.println("NLService.addNotification5 " + item.isNotEmpty);
                CharSequence infoText = extras.getCharSequence(Notification.EXTRA_INFO_TEXT);
                if (infoText != null)
                {
                    item.infotext = infoText.toString();
                    item.isNotEmpty = true;
                }
                System.out.println("NLService.addNotification6 " + item.isNotEmpty);
                CharSequence summaryText = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
                if (summaryText != null)
                {
                    item.summarytext = summaryText.toString();
                    item.isNotEmpty = true;
                }
                System.out.println("NLService.addNotification7 " + item.isNotEmpty);
                // EXTRA_BIG_TEXT is read only on API 21 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    CharSequence bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
                    if (bigText != null)
                    {
                        item.bigtext = bigText.toString();
                        item.isNotEmpty = true;
                    }
                    System.out.println("NLService.addNotification8 " + item.isNotEmpty);
                }


                try {
                    // If the extra holds something other than a Bitmap, the cast throws and the
                    // catch leaves picture unset. PNG ignores the quality value of 100 because it
                    // is lossless.
                    Bitmap b = (Bitmap) extras.get(Notification.EXTRA_PICTURE);
                    if (b != null)
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        item.picture = baos.toByteArray();
                        // toByteArray returns an array even when it is empty, so any picture that
                        // reaches this line marks the item as not empty.
                        if (item.picture != null) item.isNotEmpty = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.out.println("NLService.addNotification9 " + item.isNotEmpty);
                // The lines are logged, but only the first is kept; an inbox-style notification
                // with three lines stores just lines[0].
                CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                if (lines != null)
                {
                    System.out.println("NLService.addNotification text lines1 " + lines.length);
                    for (CharSequence line : lines)
                    {
                        System.out.println("NLService.addNotification text lines2 " + line);
                    }
                    if (lines.length > 0 && lines[0] != null)
                    {
                        item.textlines = lines[0].toString();
                        item.isNotEmpty = true;
                    }
                }
                System.out.println("NLService.addNotification10 " + item.isNotEmpty);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // A notification that carries only a template class name still counts as not
                    // empty.
                    item.template = extras.getString(Notification.EXTRA_TEMPLATE);
                    if ( item.template != null)
                        item.isNotEmpty = true;
                    System.out.println("NLService.addNotification11 " + item.isNotEmpty);
                }
                // The self display name, conversation title and message extras are read only on
                // API 24 and later.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    CharSequence displayname = extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME);
                    if (displayname != null)
                    {
                        item.displayname = displayname.toString();
                        item.isNotEmpty = true;
                    }

                    System.out.println("NLService.addNotification12 " + item.isNotEmpty);

                    CharSequence conversationtitle = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE);
                    if (conversationtitle != null)
                    {
                        item.conversationtitle = conversationtitle.toString();
                        item.isNotEmpty = true;
                    }


                    System.out.println("NLService.addNotification13 " + item.isNotEmpty);
                    Parcelable[] messages = extras.getParcelableArray(Notification.EXTRA_MESSAGES);
                    if (messages!=null)
                    {
                        // getMessagesFromBundleArray never returns null, so any messages array
                        // present sets the flag, even one that yields no valid messages; the
                        // messages are only logged, not stored.
                        List<NotificationCompat.MessagingStyle.Message> list = getMessagesFromBundleArray(messages);
                        if (list!=null)
                        {
                            for (NotificationCompat.MessagingStyle.Message m : list)
                            {
                                System.out.println("NLService.addNotification " + m);
                            }
                            item.isNotEmpty = true;
                        }
                    }
                    System.out.println("NLService.addNotification14 " + item.isNotEmpty);
                }

                try {
                    // The small icon is a resource id in the posting app, so it is resolved
                    // through that package's context. A missing id reads as 0, and the lookup then
                    // throws; the catch leaves small_icon unset.
                    Context c = getApplicationContext().createPackageContext(item.package_name, 0);
                    Drawable small_icon = ContextCompat.getDrawable(c, extras.getInt(Notification.EXTRA_SMALL_ICON));
                    if (small_icon != null)
                    {
                        Bitmap small_icon_b = getBitmapFromDrawable(small_icon);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        small_icon_b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        item.small_icon = baos.toByteArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // From API 23 the extra holds an Icon rather than a Bitmap.
                    Bitmap b = extras.get(Notification.EXTRA_LARGE_ICON) instanceof Bitmap ? (Bitmap) extras.get(Notification.EXTRA_LARGE_ICON) : null;
                    System.out.println("NLService.addNotification1 " + b);

                    // Only when the extra held no Bitmap is the Icon from API 23 converted; its
                    // drawable is rendered at its intrinsic size.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        Icon icon = notification.getNotification().getLargeIcon();
                        System.out.println("NLService.addNotification2 " + icon);
                        if (b == null && icon != null)
                            b = getBitmapFromDrawable(icon.loadDrawable(this));
                    }

                    if (b != null)
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        item.large_icon = baos.toByteArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try
                {
                    // getParcelable casts to Bitmap, so an entry of another type throws and is
                    // caught, leaving large_icon_big unset.
                    if (extras.containsKey(Notification.EXTRA_LARGE_ICON_BIG))
                    {
                        Bitmap b = extras.getParcelable(Notification.EXTRA_LARGE_ICON_BIG);
                        if (b != null)
                        {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            item.large_icon_big = baos.toByteArray();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Items with no content are dropped here, but they are still returned; onPostExecute
            // checks the same flag before broadcasting.
            if(item.isNotEmpty)
            {
                notificationDB.addNotification(item);
            }

            return item;
        }
        return null;
    }

    /**
     * Inner, not static, so its commands act on this service's stores and notification.
     */
    class NLServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            System.out.println("NLServiceReceiver.onReceive " + intent);
            if (intent != null)
            {
                // Intents without a command, or with a command not matched below, are ignored.
                String command = intent.getStringExtra(KEY_COMMAND);
                if (command != null)
                {
                    switch (command)
                    {
                        case COMMAND_ADD_EXISTING:
                            addExistingNotifications();
                            break;
                        case COMMAND_UPDATE_NOTIFICATION:
                            showNotification(NLService.this);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only the first notification passed to execute is processed. onNotificationPosted subclasses
     * this class to act on the result on the main thread.
     */
    private class BgTask extends AsyncTask<StatusBarNotification, Void, JunkNotification>
    {
        @Override
        protected JunkNotification doInBackground(StatusBarNotification... notifications) {
            return addNotification(notifications[0]);
        }
    }
    /**
     * Shared between the main thread, which reassigns it, and the worker threads of BgTask, which
     * read it inside addNotification.
     */
    private List<String> blockednotilist;
/**
 * Builds the summary from every stored JunkNotification: its title shows the total count, up to
 * four app icons fill the image slots, and the tv view is shown when more than four items exist.
 * Tapping it opens SplashActivityV3 with deeplink extras. Any exception abandons the whole update
 * after logging it.
 */
public void showNotification(Context context) {
    try {
        int reqCode = NOTIFICATION_JUNK;
        NotificationCompat.Builder noti;
        List<JunkNotification> junkNotifications_list = new ArrayList<>();
        // The empty list created above is replaced by the database result.
        junkNotifications_list=notificationDB.getAllJunkNotifications();
        ArrayList<Drawable> images = new ArrayList<>();
        // icons of at most the first four junk notifications
        for (int i = 0; i < junkNotifications_list.size(); i++) {

            // Packages that are no longer installed throw and are skipped without a slot. For
            // example, six stored items whose second package was removed give three icons after
            // four passes.
            try {
                JunkNotification junkNotification = junkNotifications_list.get(i);
                PackageInfo packegInfo = context.getPackageManager().getPackageInfo(junkNotification.package_name,    PackageManager.GET_PERMISSIONS);
                images.add(context.getPackageManager().getApplicationIcon(packegInfo.applicationInfo));
            } catch (Exception e) {
            }
            if (i == 3) {
                break;
            }

        }
        System.out.println("here is the size " + images.size());

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.block_notification_view);

        if (images.size() > 0) {

            contentView.setImageViewBitmap(R.id.image1, getBitmapFromDrawable(images.get(0)));

            if (images.size() > 1) {
                contentView.setImageViewBitmap(R.id.image2, getBitmapFromDrawable(images.get(1)));
            }
            if (images.size() > 2) {
                contentView.setImageViewBitmap(R.id.image3, getBitmapFromDrawable(images.get(2)));
            }

            if (images.size() > 3) {
                contentView.setImageViewBitmap(R.id.image4, getBitmapFromDrawable(images.get(3)));
            }

            // This check sits inside the icon block, so the tv view appears only when at least one
            // icon loaded.
            if (junkNotifications_list.size() > 4) {
                contentView.setViewVisibility(R.id.tv, View.VISIBLE);
            }
        }
        contentView.setTextViewText(R.id.contentTitle, "Junk Notifications: " + junkNotifications_list.size());
        Intent backIntent = new Intent(context, SplashActivityV3.class);
        backIntent.putExtra("click_type", "deeplink");
        backIntent.putExtra("click_value", "DL_NOTI_CLEANER");
        // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with the same
        // request code.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, reqCode, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Creating a channel whose id already exists does not add a second channel, so repeating
        // this on every update is harmless.
        String channelId = "123";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Notification Cleaner",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Check Notification Cleaner App");
            notificationManager.createNotificationChannel(channel);
        }
        // Ongoing together with FLAG_NO_CLEAR below means the user cannot swipe the summary away;
        // it stays until cancelled by its id.
        noti = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(false)
                .setOngoing(true)
                .setCustomContentView(contentView);
        noti.setContentIntent(resultPendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            noti.setSmallIcon(R.drawable.status_app_icon);
        } else {
            noti.setSmallIcon(R.drawable.status_app_icon);
        }

        Notification n = noti.build();
        n.contentIntent = resultPendingIntent;
        n.flags |= Notification.FLAG_NO_CLEAR;
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(reqCode, n);
    } catch (Exception e) {
        e.printStackTrace();
    }

    }


    /**
     * Skips entries that are not Bundles and bundles that getMessageFromBundle rejects; it always
     * returns a list, which is empty when nothing qualifies.
     */
    List<NotificationCompat.MessagingStyle.Message> getMessagesFromBundleArray(Parcelable[] bundles)
    {
        final List<NotificationCompat.MessagingStyle.Message> messages = new ArrayList<>(bundles.length);
        for (int i = 0; i < bundles.length; i++) {
            if (bundles[i] instanceof Bundle) {
                NotificationCompat.MessagingStyle.Message message =
                        getMessageFromBundle((Bundle)bundles[i]);

                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }
    /**
     * A message needs both text and a timestamp; the sender may be absent and is passed as null. A
     * value of the wrong type throws ClassCastException, which results in null.
     */
    NotificationCompat.MessagingStyle.Message getMessageFromBundle(Bundle bundle) {
        try {
            if (bundle.containsKey(KEY_TEXT) && bundle.containsKey(KEY_TIMESTAMP)) {
                NotificationCompat.MessagingStyle.Message message =
                        new NotificationCompat.MessagingStyle.Message(
                                bundle.getCharSequence(KEY_TEXT),
                                bundle.getLong(KEY_TIMESTAMP),
                                bundle.getCharSequence(KEY_SENDER));

                // Data is attached only when both the MIME type and the URI are present.
                if (bundle.containsKey(KEY_DATA_MIME_TYPE) &&
                        bundle.containsKey(KEY_DATA_URI)) {
                    message.setData(bundle.getString(KEY_DATA_MIME_TYPE),
                            (Uri) bundle.getParcelable(KEY_DATA_URI));
                }
                return message;
            }
        } catch (ClassCastException e) { }
        return null;
    }
    /**
     * Draws the drawable at its intrinsic size, so a 48×48 icon gives a 48×48 ARGB_8888 bitmap. A
     * drawable without an intrinsic size reports -1, which makes createBitmap throw, and callers
     * catch that.
     */
    @NonNull
    private Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }
    /**
     * The only action the receiver registered in onCreate listens for.
     */
    public static final String SERVICE_ACTION = "com.drasator.android.NOTIFICATION_ACTION";
    public static final String KEY_COMMAND = "command";
    /**
     * Extras of the in-app broadcast sent from onNotificationPosted: an event name and the
     * parcelled JunkNotification.
     */
    public static final String KEY_NOTIFICATION_EVENT = "notification_event";
    public static final String KEY_NOTIFICATION = "notification";

    public static final String EVENT_ADD_NOTIFICATION = "add_notification";

    /**
     * Keys read from each message bundle in the EXTRA_MESSAGES array by getMessageFromBundle.
     */
    static final String KEY_SENDER = "sender";
    static final String KEY_TEXT = "text";
    static final String KEY_TIMESTAMP = "time";
    static final String KEY_DATA_MIME_TYPE = "type";
    static final String KEY_DATA_URI = "uri";
}
