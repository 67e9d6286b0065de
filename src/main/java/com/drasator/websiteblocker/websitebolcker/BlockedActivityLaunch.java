/*
 * Collects one entry from the text field and stores it as a website or a word, depending on the
 * radio button, together with the current time and that time as date text. It then shows a
 * full-screen ad and closes. The toolbar up arrow also closes the screen, and a banner view is
 * added during setup.
 */
package com.drasator.websiteblocker.websitebolcker;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;

/**
 * Screen where the user adds a website or a word to the block list. FetchAndBlockedService reads
 * the stored entries: a website by its temp value (the address without "https://www.",
 * "http://www." or "www."), a word as a search query.
 */
public class BlockedActivityLaunch extends BaseActivity {

    private static final String[] URL_PREFIXES = {"https://www.", "http://www.", "www."};

    private EditText blockedText;
    private RadioButton websiteButton;
    private BloackedDataBase bloackedDataBase;

    @Override
    public int getLayoutID() {
        return R.layout.activity_blocked_launch;
    }

    @Override
    public void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.block_website_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bloackedDataBase = new BloackedDataBase(this);
        blockedText = findViewById(R.id.et_block);
        websiteButton = findViewById(R.id.rb_website);
        findViewById(R.id.btn_block).setOnClickListener(v -> addBlocked());

        LinearLayout adsLayout = findViewById(R.id.adsBanner);
        adsLayout.addView(getBanner());
    }

    private void addBlocked() {
        // Trimming stops surrounding spaces from being stored, and a field of only spaces counts
        // as empty.
        String blocked = blockedText.getText().toString().trim();
        if (blocked.isEmpty()) {
            Toast.makeText(this, getString(R.string.block_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // One timestamp feeds both the millisecond value and the date text, so the two always
        // describe the same moment.
        long time = System.currentTimeMillis();
        if (websiteButton.isChecked()) {
            bloackedDataBase.insertBlockedUrlWord(blocked, time, Utils.getLongToDate(time), Utils.FROM_WEBSITE, withoutPrefix(blocked));
        } else {
            // A word is stored unchanged as its own temp value.
            bloackedDataBase.insertBlockedUrlWord(blocked, time, Utils.getLongToDate(time), Utils.FROM_WORD, blocked);
        }
        Toast.makeText(this, getString(R.string.block_added), Toast.LENGTH_SHORT).show();
        showFullAds();
        // HomeFragment reloads its list in onResume, so the new entry shows on return.
        finish();
    }

    /**
     * Takes off the same leading parts that FetchAndBlockedService takes off the address bar.
     */
    private static String withoutPrefix(String site) {
        for (String prefix : URL_PREFIXES) {
            if (site.toLowerCase().startsWith(prefix)) {
                return site.substring(prefix.length());
            }
        }
        // Returned as typed when no prefix matches.
        return site;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The superclass still receives every item, including home, so its handling and return
        // value apply.
        return super.onOptionsItemSelected(item);
    }
}
