/*
 * Runs the PIN lock in setup or unlock mode, picked by the "key" extra; the OK button passes the
 * typed text to onPinEntered. Setup needs two equal entries before DataHandler stores the PIN.
 * Unlock compares against the stored PIN and calls IntruderPhoto on a miss. A static reference to
 * the showing instance lets killActivity close it from elsewhere.
 */
package com.drasator.websiteblocker.appblocker;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.dashboard.DashboardActivity;

/**
 * PIN screen. Key "1" sets a new PIN (entered twice) and goes on to the hint setup; any other key
 * unlocks to the dashboard with the stored PIN.
 */
public class PinLock extends BaseActivity {

    private static final int MIN_LENGTH = 4;

    /**
     * The PIN screen on show, so that PasswordHander can close it before opening a new one.
     */
    private static PinLock pinLock;

    private EditText pin_input;
    private TextView pin_title;
    private DataHandler dataHandler;
    private String key, pkg, click_type, click_value;
    /**
     * Setup mode only: the first entry, waiting for its confirmation.
     */
    private String firstPin;

    /**
     * Finishes the instance recorded by initialize, if there is one, and clears the reference;
     * with no PIN screen open it does nothing.
     */
    public static void killActivity() {
        if (pinLock != null) {
            pinLock.finish();
            pinLock = null;
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_pin_lock;
    }

    @Override
    public void initialize() {
        // Recorded first so killActivity can reach this screen as soon as it is built; a newer
        // PinLock replaces an older one here.
        pinLock = this;
        dataHandler = new DataHandler(this);

        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        pkg = intent.getStringExtra("pkg");
        click_type = intent.getStringExtra("click_type");
        click_value = intent.getStringExtra("click_value");

        pin_title = findViewById(R.id.pin_title);
        pin_input = findViewById(R.id.pin_input);
        View forgot = findViewById(R.id.pin_forgot);

        if (isSetup()) {
            pin_title.setText(R.string.pin_new);
            forgot.setVisibility(View.GONE);
        }

        findViewById(R.id.pin_ok).setOnClickListener(v -> onPinEntered(pin_input.getText().toString()));

        forgot.setOnClickListener(v -> {
            startActivity(new Intent(PinLock.this, Recovery.class).putExtra("_nav_type", "from_pin"));
            finish();
        });
    }

    private boolean isSetup() {
        return "1".equals(key);
    }

    private void onPinEntered(String pin) {
        if (pin.length() < MIN_LENGTH) {
            Toast.makeText(this, R.string.pin_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // The field is cleared before branching, so after a confirmation step or a wrong PIN the
        // next entry starts in an empty box.
        pin_input.setText("");

        if (isSetup()) {
            if (firstPin == null) {
                firstPin = pin;
                pin_title.setText(R.string.pin_confirm);
            } else if (firstPin.equals(pin)) {
                dataHandler.set_pin(this, pin);
                startActivity(new Intent(this, SetHint.class).putExtra("key", "1"));
                finish();
            } else {
                // A mismatch drops the first entry too, so setup starts again from the first PIN.
                firstPin = null;
                pin_title.setText(R.string.pin_new);
                Toast.makeText(this, R.string.pin_mismatch, Toast.LENGTH_SHORT).show();
            }
        } else if (pin.equals(dataHandler.get_pin(this))) {
            startActivity(new Intent(this, DashboardActivity.class)
                    .putExtra("click_type", click_type)
                    .putExtra("click_value", click_value));
            finish();
        } else {
            Toast.makeText(this, R.string.pin_wrong, Toast.LENGTH_SHORT).show();
            IntruderPhoto.capture(this, pkg);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static only while it still points here, so destroying an older screen does
        // not forget a newer one that took its place.
        if (pinLock == this) pinLock = null;
        super.onDestroy();
    }
}
