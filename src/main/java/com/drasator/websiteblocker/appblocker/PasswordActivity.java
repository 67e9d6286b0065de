/*
 * Runs the pattern lock in two modes chosen by the "key" extra. Each dot tap appends its digit and
 * disables that dot, so a pattern is 4 to 9 distinct digits long. Clear empties the buffer and
 * re-enables every dot, and OK hands the buffer to onPatternEntered. Setup holds the first entry
 * in firstPattern and needs a match before storing it. Unlock opens the dashboard on a match and
 * calls IntruderPhoto on a miss.
 */
package com.drasator.websiteblocker.appblocker;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.dashboard.DashboardActivity;

/**
 * Pattern screen: a 3x3 grid of dots, each tapped at most once; the order of the taps is the
 * pattern. Key "1" sets a new pattern (entered twice) and goes on to the hint setup; any other key
 * unlocks to the dashboard with the stored pattern.
 */
public class PasswordActivity extends BaseActivity {

    /**
     * Entries under four dots are turned away before any comparison, so they neither count as a
     * setup attempt nor trigger an intruder photo.
     */
    private static final int MIN_LENGTH = 4;
    private static final int[] DOTS = {R.id.pattern_1, R.id.pattern_2, R.id.pattern_3, R.id.pattern_4,
            R.id.pattern_5, R.id.pattern_6, R.id.pattern_7, R.id.pattern_8, R.id.pattern_9};

    private final StringBuilder pattern = new StringBuilder();
    private TextView pattern_title;
    private DataBaseHandler dataBaseHandler;
    /**
     * pkg is used only to tell IntruderPhoto which package was guarded.
     */
    private String key, pkg;
    /**
     * Setup mode only: the first pattern, waiting for its confirmation.
     */
    private String firstPattern;

    @Override
    public int getLayoutID() {
        return R.layout.activity_password;
    }

    @Override
    public void initialize() {
        dataBaseHandler = new DataBaseHandler(this);
        key = getIntent().getStringExtra("key");
        pkg = getIntent().getStringExtra("pkg");

        pattern_title = findViewById(R.id.pattern_title);
        if (isSetup()) {
            pattern_title.setText(R.string.pattern_new);
            findViewById(R.id.pattern_forgot).setVisibility(android.view.View.GONE);
        }

        for (int i = 0; i < DOTS.length; i++) {
            // i + 1 maps DOTS index 0..8 to "1".."9"; for example, tapping pattern_5 and then
            // pattern_1 builds "51".
            final String dot = String.valueOf(i + 1);
            findViewById(DOTS[i]).setOnClickListener(v -> {
                pattern.append(dot);
                v.setEnabled(false);
            });
        }
        findViewById(R.id.pattern_clear).setOnClickListener(v -> clearPattern());
        findViewById(R.id.pattern_ok).setOnClickListener(v -> onPatternEntered(pattern.toString()));

        // Hands over to Recovery marked as coming from the pattern screen and finishes, so Back
        // does not return here.
        findViewById(R.id.pattern_forgot).setOnClickListener(v -> {
            startActivity(new Intent(PasswordActivity.this, Recovery.class)
                    .putExtra("_nav_type", "from_pattern")
                    .putExtra("from_pattern", "true"));
            finish();
        });
    }

    private boolean isSetup() {
        return "1".equals(key);
    }

    private void clearPattern() {
        pattern.setLength(0);
        for (int id : DOTS) {
            Button dot = findViewById(id);
            dot.setEnabled(true);
        }
    }

    private void onPatternEntered(String entered) {
        if (entered.length() < MIN_LENGTH) {
            Toast.makeText(this, R.string.pattern_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // The buffer and dots are reset before the mode branch, so every outcome below starts the
        // next entry from an empty grid.
        clearPattern();

        if (isSetup()) {
            if (firstPattern == null) {
                firstPattern = entered;
                pattern_title.setText(R.string.pattern_confirm);
            } else if (firstPattern.equals(entered)) {
                dataBaseHandler.setPattern(entered);
                startActivity(new Intent(this, SetHint.class).putExtra("key", "1"));
                finish();
            } else {
                // A mismatch discards the first pattern as well, so setup restarts from the first
                // entry instead of retrying only the confirmation.
                firstPattern = null;
                pattern_title.setText(R.string.pattern_new);
                Toast.makeText(this, R.string.pattern_mismatch, Toast.LENGTH_SHORT).show();
            }
        } else if (entered.equals(dataBaseHandler.getPattern())) {
            // The click_type and click_value extras this screen received are passed on to the
            // dashboard unchanged.
            startActivity(new Intent(this, DashboardActivity.class)
                    .putExtra("click_type", getIntent().getStringExtra("click_type"))
                    .putExtra("click_value", getIntent().getStringExtra("click_value")));
            finish();
        } else {
            Toast.makeText(this, R.string.pattern_wrong, Toast.LENGTH_SHORT).show();
            IntruderPhoto.capture(this, pkg);
        }
    }
}
