package com.drasator.websiteblocker;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.server.v2.Slave;

import com.drasator.websiteblocker.appwindow.SiteBlockedWindow;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;
import com.drasator.websiteblocker.websitebolcker.BlockedPrompt;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;
import com.drasator.websiteblocker.websitebolcker.database.POJO;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FetchAndBlockedService extends AccessibilityService {
    /**
     * Created in onCreate; the tasks create it again on their background thread if it is still
     * null when they run.
     */
    private MediaPreferences mediaPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPreferences = new MediaPreferences(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events below API 21 are dropped, so the handler marked with @TargetApi for that level
        // only runs where it applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        handleAccessibilityEvent(event);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleAccessibilityEvent(AccessibilityEvent event) {
        try {
            // Only selection and window-state changes start a check; clicks and text changes just
            // print a trace line.
            switch (event.getEventType()) {
                case AccessibilityEvent.TYPE_VIEW_CLICKED:
                    System.out.println("FetchAndBlockedService.handleAccessibilityEvent 3");
                    break;
                case AccessibilityEvent.TYPE_VIEW_SELECTED:
                case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:

                    // If no window is active, or Chrome shows no url_bar node, the resulting
                    // exception is caught below and that event is skipped.
                    AccessibilityNodeInfo parentNode = getRootInActiveWindow();

                    if (parentNode.getPackageName().equals("com.android.chrome")) {
                        List<AccessibilityNodeInfo> capturedUrlInfos = parentNode.findAccessibilityNodeInfosByViewId("com.android.chrome:id/url_bar");

                        String capturedUrl = capturedUrlInfos.get(0).getText().toString();
                        System.out.println("FetchAndBlockedService.handleAccessibilityEvent 2 " + capturedUrl);
                        // Empty bar text starts no task; every other read starts a new task, so
                        // repeated events on the same page each run their own check.
                        if (!capturedUrl.equals("")) {
                            // The package name travels with the task so the history row can record
                            // which app showed the address.
                            new AsycnTaskURL(this, capturedUrl, parentNode.getPackageName().toString()).execute();
                        }
                    }
                    break;
                case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                    System.out.println("FetchAndBlockedService.handleAccessibilityEvent 1");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterrupt() {

    }


    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        System.out.println("URL keydown");
        return super.onKeyEvent(event);
    }

    private static class AsycnTask extends AsyncTask<Void, Void, Boolean> {
        String clickedUrl;
        private WeakReference<FetchAndBlockedService> weakReference;
        private String packageName;

        private AsycnTask(FetchAndBlockedService service, String capturedUrl, String packageName) {
            super();
            clickedUrl = capturedUrl;
            this.weakReference = new WeakReference<>(service);
            this.packageName = packageName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The service may be gone by the time the queued check runs.
            if (weakReference.get() == null) return false;
            // Covers a task that runs before onCreate has set the field.
            if (weakReference.get().mediaPreferences == null)
                weakReference.get().mediaPreferences = new MediaPreferences(weakReference.get());
            List<String> adultContentList = Arrays.asList(weakReference.get().getResources().getStringArray(R.array.adult_content_list));
            List<String> violenceContent = Arrays.asList(weakReference.get().getResources().getStringArray(R.array.violence_content_list));
            List<String> gamblingList = Arrays.asList(weakReference.get().getResources().getStringArray(R.array.gambling_content_list));
            System.out.println("AsycnTask.doInBackground " + clickedUrl);

            if (clickedUrl.contains(".")) {
                // The dot is escaped because split takes a regular expression, where a bare dot
                // would match any character.
                String[] valuesSplit = clickedUrl.split("\\.");

                for (String splitValue : valuesSplit) {
                    if (!splitValue.equalsIgnoreCase("www")) {
                        // The adult list is gated by its preference flag. In this branch, the
                        // violence and gambling lists are consulted when Slave.hasPurchased
                        // returns true, not by the flags used in the dot-less branch.
                        if (weakReference.get().mediaPreferences.getSuperProtectionAdult()) {
                            for (String adultUrl : adultContentList) {
                                if(splitValue.toLowerCase().equalsIgnoreCase(adultUrl.toLowerCase().trim())){
                                    Log.d("AsycnTask","Hello doInBackground array adult splitValue "+splitValue+" "+adultUrl.toLowerCase().trim());
                                    return true;
                                }
                            }
                        }
                        if (Slave.hasPurchased(weakReference.get())) {
                            for (String violenceUrl : violenceContent) {
                                if(splitValue.toLowerCase().equalsIgnoreCase(violenceUrl.toLowerCase().trim())){
                                    Log.d("AsycnTask","Hello doInBackground array violence splitValue "+splitValue+" "+violenceUrl.toLowerCase().trim());
                                    return true;
                                }
                            }
                        }
                        if (Slave.hasPurchased(weakReference.get())) {
                            for (String gamblingUrl : gamblingList) {
                                if(splitValue.toLowerCase().equalsIgnoreCase(gamblingUrl.toLowerCase().trim())){
                                    Log.d("AsycnTask","Hello doInBackground array gambling splitValue "+splitValue+" "+gamblingUrl.toLowerCase().trim());
                                    return true;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no dot, the whole text must equal a list entry, so a search phrase typed in
                // the bar matches only if it is exactly a listed word.
                if (weakReference.get().mediaPreferences.getSuperProtectionAdult()) {
                    for (String adultUrl : adultContentList) {
                        if(clickedUrl.toLowerCase().equalsIgnoreCase(adultUrl.toLowerCase().trim())){
                            Log.d("AsycnTask","Hello doInBackground array adult "+clickedUrl+" "+adultUrl.toLowerCase().trim());
                            return true;
                        }
                    }
                }
                if (weakReference.get().mediaPreferences.getSuperProtectionViolence()) {
                    for (String violenceUrl : violenceContent) {
                        if(clickedUrl.toLowerCase().equalsIgnoreCase(violenceUrl.toLowerCase().trim())){
                            Log.d("AsycnTask","Hello doInBackground array violence "+clickedUrl+" "+violenceUrl.toLowerCase().trim());
                            return true;
                        }
                    }
                }
                if (weakReference.get().mediaPreferences.getSuperProtectionGamble()) {
                    for (String gamblingUrl : gamblingList) {
                        if(clickedUrl.toLowerCase().equalsIgnoreCase(gamblingUrl.toLowerCase().trim())){
                            Log.d("AsycnTask","Hello doInBackground array gambling "+clickedUrl+" "+gamblingUrl.toLowerCase().trim());
                            return true;
                        }
                    }
                }
                // Saved entries are consulted only in this dot-less branch and are compared
                // through getBlockedSite, trimmed, ignoring case.
                for (POJO blockWord : new BloackedDataBase(weakReference.get()).fetchAllBlockedUrlWord()) {
                    System.out.println("AsycnTask.doInBackground array url and word clickedUrl " + clickedUrl + " "+blockWord.getBlockedSite());
                    if (clickedUrl.toLowerCase().equalsIgnoreCase(blockWord.getBlockedSite().toLowerCase().trim())) {
                        System.out.println("AsycnTask.doInBackground array word clickedUrl " + clickedUrl + " "+blockWord.getBlockedSite());
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Runs on the main thread after the check. A true result adds a history row with the
         * current time, the source package and the "from_history" tag, and then shows the block
         * screen.
         */
        @Override
        protected void onPostExecute(Boolean valid) {
            super.onPostExecute(valid);
            System.out.println("AsycnTask.onPostExecute hey meenu " + valid);
            if (valid && weakReference.get() != null) {
                new BloackedDataBase(weakReference.get()).insertBlockedUrlHistory(clickedUrl, System.currentTimeMillis(), packageName, "from_history");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // API 23 and above get the SiteBlockedWindow service; older versions open
                    // BlockedPrompt instead. That activity needs FLAG_ACTIVITY_NEW_TASK because it
                    // is started from a service context rather than from an activity.
                    weakReference.get().startService(new Intent(weakReference.get(), SiteBlockedWindow.class));
                } else {
                    weakReference.get().startActivity(new Intent(weakReference.get(), BlockedPrompt.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }

    /**
     * The task the service starts for each non-empty address. It first matches the stripped
     * address against saved entries, then looks for blocked words as search queries. The first
     * match returns true, and a true result triggers the history row and the block screen.
     */
    private static class AsycnTaskURL extends AsyncTask<Void, Void, Boolean> {
        String clickedUrl;
        private WeakReference<FetchAndBlockedService> weakReference;
        private String packageName;

        private AsycnTaskURL(FetchAndBlockedService service, String capturedUrl, String packageName) {
            super();
            clickedUrl = capturedUrl;
            this.weakReference = new WeakReference<>(service);
            this.packageName = packageName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (weakReference.get() == null) return false;
            if (weakReference.get().mediaPreferences == null)
                weakReference.get().mediaPreferences = new MediaPreferences(weakReference.get());
            List<String> adultContentList = Arrays.asList(weakReference.get().getResources().getStringArray(R.array.adult_content_list));
            List<String> violenceContent = Arrays.asList(weakReference.get().getResources().getStringArray(R.array.violence_content_list));
            List<String> gamblingContent = Arrays.asList(weakReference.get().getResources().getStringArray(R.array.gambling_content_list));

            String newURL = clickedUrl;
            // The prefix is cut once, taken literally, so a later "www" in the address stays.
            if (newURL.startsWith("https://www.")) {
                String[] valuesSplit = newURL.split(Pattern.quote("https://www."), 2);
                newURL = valuesSplit[1];
            } else if (newURL.startsWith("http://www.")) {
                String[] valuesSplit = newURL.split(Pattern.quote("http://www."), 2);
                newURL = valuesSplit[1];
            } else if (newURL.startsWith("www.")) {
                String[] valuesSplit = newURL.split(Pattern.quote("www."), 2);
                newURL = valuesSplit[1];
            }


            // Each saved entry is tried in two ways. First, the stripped address must equal
            // getTempBlockedSite. Second, the full address must contain "?q=" or "&q=" followed by
            // getBlockedSite, lowercased and trimmed, with spaces turned into "+". For example,
            // the entry "free games" matches ".../search?q=free+games&hl=en". Because the check
            // uses contains, a longer query that starts with the word, such as
            // "?q=free+gamesonline", also matches.
            for (POJO blockWord : new BloackedDataBase(weakReference.get()).fetchAllBlockedUrlWord()) {
                if (newURL.toLowerCase().equalsIgnoreCase(blockWord.getTempBlockedSite().toLowerCase().trim())) {
                    System.out.println("AsycnTaskURL.doInBackground array url newURL " + newURL + " "+blockWord.getTempBlockedSite());
                    return true;
                } else if (clickedUrl.toLowerCase().contains("?q=" + blockWord.getBlockedSite().toLowerCase().trim().replaceAll(" ", "+").toLowerCase()) || clickedUrl.toLowerCase().contains("&q=" + blockWord.getBlockedSite().toLowerCase().trim().replaceAll(" ", "+").toLowerCase())) {
                    System.out.println("AsycnTaskURL.doInBackground array word clickedUrl 01 " + clickedUrl+" "+blockWord.getBlockedSite().toLowerCase().trim().replaceAll(" ", "+").toLowerCase());
                    return true;
                }
            }
            // The category lists apply only when their flag is on. They are checked in the order
            // gambling, violence, adult, and each uses the same "?q=" or "&q=" test as the saved
            // words.
            if (weakReference.get().mediaPreferences.getSuperProtectionGamble()) {
                for (String gambling : gamblingContent) {
                    // Spaces become "+" so multi-word entries line up with form-encoded query
                    // strings, where a space is written as "+".
                    String gamblingWord = gambling.toLowerCase().trim().replaceAll(" ", "+").toLowerCase();
                    if (clickedUrl.toLowerCase().contains("?q=" + gamblingWord) || clickedUrl.toLowerCase().contains("&q=" + gamblingWord)) {
                        System.out.println("AsycnTaskURL.doInBackground gamble " + gamblingWord);
                        return true;
                    }
                }
            }

            if (weakReference.get().mediaPreferences.getSuperProtectionViolence()) {
                for (String violence : violenceContent) {
                    String voilenceWord = violence.toLowerCase().trim().replaceAll(" ", "+").toLowerCase();
                    if (clickedUrl.toLowerCase().contains("?q=" + voilenceWord) || clickedUrl.toLowerCase().contains("&q=" + voilenceWord)) {
                        System.out.println("AsycnTaskURL.doInBackground voilence " + voilenceWord);
                        return true;
                    }
                }
            }
            if (weakReference.get().mediaPreferences.getSuperProtectionAdult()) {
                for (String adultContent : adultContentList) {
                    String adultContentWord = adultContent.toLowerCase().trim().replaceAll(" ", "+").toLowerCase();
                    if (clickedUrl.toLowerCase().contains("?q=" + adultContentWord) || clickedUrl.toLowerCase().contains("&q=" + adultContentWord)) {
                        System.out.println("AsycnTaskURL.doInBackground adult " + clickedUrl+" "+adultContentWord);
                        return true;
                    }
                }
            }

            // Reached when neither the saved entries nor any enabled category matched, so no
            // history row is written and no screen is shown.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean valid) {
            super.onPostExecute(valid);
            System.out.println("AsycnTaskURL.onPostExecute hey meenu " + valid);
            // The service is looked up again because it may have been destroyed while the
            // background check ran. The stored address is the full clickedUrl, not the stripped
            // form.
            if (valid && weakReference.get() != null) {
                new BloackedDataBase(weakReference.get()).insertBlockedUrlHistory(clickedUrl, System.currentTimeMillis(), packageName, "from_history");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    weakReference.get().startService(new Intent(weakReference.get(), SiteBlockedWindow.class));
                } else {
                    weakReference.get().startActivity(new Intent(weakReference.get(), BlockedPrompt.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }
}
