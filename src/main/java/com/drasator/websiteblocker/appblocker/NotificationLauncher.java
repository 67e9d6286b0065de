package com.drasator.websiteblocker.appblocker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

/**
 * Relaunch entry point: it restarts OnOffService, then acts on the "type1" or "type2" extra it was
 * started with.
 */
public class NotificationLauncher extends Activity {

    private DataBaseHandler dataBaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = new Intent(NotificationLauncher.this, OnOffService.class);
        // From API 26 a service started while the app may be in the background has to go through
        // startForegroundService, and OnOffService must then call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataBaseHandler = new DataBaseHandler(NotificationLauncher.this);
        Intent it = getIntent();

        if (getIntent() != null) {
            String type1 = it.getStringExtra("type1");
            String type2 = it.getStringExtra("type2");
            // type1 takes precedence over type2; with neither extra present nothing but a log line
            // happens before the activity finishes.
            if (type1 != null) {
                System.out.println("please see type 1");
            } else if (type2 != null) {
                try {
                    System.out.println("please see type 2");

                    // type2 is parsed as a URI; when startActivity throws, e.g. no app handles the
                    // URI, the finish() at the end of onCreate still closes this window.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(type2));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                    finish();


                } catch (Exception e) {
                    System.out.println("please see type 2 excp");
                }

            } else {

                System.out.println("please see type 3 excp");

            }

        } else {

            System.out.println("<<<checking FireBase.onCreate MainActivity ");
        }
        // The activity has no layout of its own, so it never stays open.
        finish();

    }

}
