/*
 * Shows one captured image with its date, time and app icon, and lets the user delete it.
 * startHiddenItemPage packs the image location, the app string and the timestamp into Intent
 * extras under three keys, and initialize reads them back under the same keys. When the user
 * confirms the delete dialog, the matching HiddenDataBase row is removed by image location and the
 * screen closes.
 */
package com.drasator.websiteblocker.hidden;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;

public class HiddenItemActivity extends BaseActivity {
    /**
     * Kept as a field so the delete listener uses the same image location that initialize loaded.
     */
    String hiddenItemImage;
    private static final String HIDDEN_ITEM_IMAGE = "hidden_item_image";
    private static final String HIDDEN_ITEM_APP = "hidden_item_app";
    private static final String HIDDEN_ITEM_DATE = "hidden_item_date";

    public static void startHiddenItemPage(Context context, String hiddenItemImage, String hiddenItemApp, long hiddenItemDate) {
        Intent intent = new Intent(context, HiddenItemActivity.class);
        intent.putExtra(HIDDEN_ITEM_IMAGE, hiddenItemImage);
        intent.putExtra(HIDDEN_ITEM_APP, hiddenItemApp);
        intent.putExtra(HIDDEN_ITEM_DATE, hiddenItemDate);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_hidden_item;
    }

    @Override
    public void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("Intruder");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        hiddenItemImage = getIntent().getStringExtra(HIDDEN_ITEM_IMAGE);
        String hiddenItemApp = getIntent().getStringExtra(HIDDEN_ITEM_APP);
        // Defaults to 0 when the extra is absent; the date and time labels then format that 0.
        long hiddenItemDate = getIntent().getLongExtra(HIDDEN_ITEM_DATE, 0L);


        ImageView imageView = findViewById(R.id.imageView);
        imageView.setImageURI(Uri.parse(hiddenItemImage));

        TextView date = findViewById(R.id.date);
        TextView time = findViewById(R.id.time);

        date.setText("Date: " + Utils.getLongToDate(hiddenItemDate));
        time.setText("Time: " + Utils.getLongToTime(hiddenItemDate));

        ImageView appImageView = findViewById(R.id.appIcon);
        appImageView.setImageDrawable(Utils.getAppIcon(this, hiddenItemApp));

        LinearLayout mAdView = findViewById(R.id.adsBanner);
        mAdView.addView(getBanner());

        // Each tap only opens a confirmation dialog; nothing is deleted until the positive button
        // is pressed.
        findViewById(R.id.action_delete).setOnClickListener(view -> {

            DialogActionListner actionListner = new DialogActionListner() {
                @Override
                public void onPositiveButton() {

                    Toast.makeText(HiddenItemActivity.this, "Deleted", Toast.LENGTH_SHORT).show();

                    // A new helper is created here. deleteRow opens and closes its own connection,
                    // so nothing needs closing afterwards.
                    HiddenDataBase db = new HiddenDataBase(HiddenItemActivity.this);
                    db.deleteRow(hiddenItemImage);

                    // Closing the screen after the delete avoids going on to show an image whose
                    // row is gone.
                    finish();
                }

                @Override
                public void onCancel() {

                }
            };
            HiddenItemActivity.this.showADialog("Do you want to delete data?", "Yes", "Cancel", actionListner);

            // Runs right after the dialog is shown, whichever button the user later picks.
            showFullAds();

        });


        showFullAds();

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes the screen, and the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
