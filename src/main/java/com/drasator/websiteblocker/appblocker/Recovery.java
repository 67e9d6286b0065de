/*
 * Lets the user recover a forgotten PIN or pattern by answering the stored hint question.
 * initialize shows the question from DataBaseHandler and wires the submit button. A non-blank
 * answer is compared with the stored answer, and on a match a dialog reveals the PIN from
 * DataHandler.get_pin when _nav_type is "from_pin", or the stored pattern otherwise. Pressing OK
 * on that success dialog reopens the unlock screen through PasswordHander.callPasswordPage.
 */
package com.drasator.websiteblocker.appblocker;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.splash.SplashActivityV3;

public class Recovery extends BaseActivity {

    private EditText hintqn;
    private DataBaseHandler dataBaseHandler;

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initialize() {
        // Applies the shared app brightness value to this window's attributes before the layout is
        // wired.
        getWindow().getAttributes().screenBrightness = AppBlockerUtils.brihtness_value;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView hintQuestion = findViewById(R.id.hintquest);
        hintqn = findViewById(R.id.hintqn);
        hintqn.requestFocus();

        Intent extra = getIntent();
        System.out.println("printing in extra " + extra.getStringExtra("from_pattern"));


        Button submit = findViewById(R.id.submit);
        /*Create an instance of the database */
        dataBaseHandler = new DataBaseHandler(getApplicationContext());

        hintQuestion.setText(" " + getResources().getString(R.string.pindi_your_hint_qn) + dataBaseHandler.getHintqn());

        submit.setOnClickListener(v -> {

            if (check_hint_blank(hintqn.getText().toString())) {


                // The launching intent must carry _nav_type, because it is dereferenced without a
                // null check; its value decides which secret is revealed.
                if (extra.getStringExtra("_nav_type").equalsIgnoreCase("from_pin")) {

                    // The match is exact and case-sensitive: an answer of "Rex" does not match a
                    // stored "rex".
                    if (hintqn.getText().toString().equals(dataBaseHandler.getHintans())) {
                        showPrompt(" " + getResources().getString(R.string.pindi_your_pattern_is) + " " + new DataHandler(getApplicationContext()).get_pin(getApplicationContext()), "Password Recovered", 0);

                    } else {
                        showPrompt("" + getResources().getString(R.string.pindi_wrong_answer), "", 1);
                    }


                } else {
                    // Same check as the PIN branch; only the revealed secret differs, read from a
                    // new DataBaseHandler.
                    if (hintqn.getText().toString().equals(dataBaseHandler.getHintans())) {
                        showPrompt(" " + getResources().getString(R.string.pindi_your_pattern_is) + " " + new DataBaseHandler(getApplicationContext()).getPattern(), "Password Recovered", 0);

                    } else {
                        showPrompt("" + getResources().getString(R.string.pindi_wrong_answer), "", 1);
                    }


                }


            }
        });

        LinearLayout adsBanner = findViewById(R.id.adsBanner);
        adsBanner.addView(getBanner());
    }

    @Override
    public int getLayoutID() {
        return R.layout.recovery;
    }

    /**
     * Blank means empty after trimming, so "   " fails; the error is set on the field, and
     * returning false makes the submit handler do nothing.
     */
    public boolean check_hint_blank(String s) {

        if (s.trim().equals("")) {
            hintqn.setError("" + getResources().getString(R.string.pindi_please_enter_your_hint));
            return false;
        } else {
            return true;
        }
    }

    /**
     * order 0 marks a successful recovery, and pressing OK then opens the unlock screen; any other
     * value, as used for a wrong answer, only closes the dialog.
     */
    public void showPrompt(String msg, String title, int order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyleNew);
        builder.setTitle("" + title).setMessage(msg);
        builder.setNegativeButton(android.R.string.ok, (dialog, which) -> {
            dialog.cancel();
            if (order == 0) {
                // Lock type 2 passes forcedMode 1 to force the PIN screen; otherwise forcedMode 0 leaves
                // the choice to the stored default.
                if (dataBaseHandler.getLockType() == 2) {
                    // Key "2" and AppBlockerUtils.current_package reach the unlock screen as its
                    // key and package details.
                    PasswordHander.callPasswordPage(Recovery.this, AppBlockerUtils.current_package, "2", PasswordHander.MODE_PIN, "", "");

                } else {
                    PasswordHander.callPasswordPage(Recovery.this, AppBlockerUtils.current_package, "2", 0, "", "");
                }


            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onBackPressed() {
        // super handles the normal back action; when a non-empty hint question is stored,
        // SplashActivityV3 is also started.
        super.onBackPressed();

        if (!dataBaseHandler.getHintqn().equals("")) {
            finish();
            startActivity(new Intent(Recovery.this, SplashActivityV3.class));
        }
    }
}
