/*
 * Screen for entering or editing the hint question and answer that Recovery later checks.
 * initialize reads the intent extra "key" into the static Status. With 2, it prefills both fields
 * from DataBaseHandler, hides linehint and relabels the button. With 1, saving also opens
 * DashboardActivity. Submitting stores both strings through DataBaseHandler and closes the screen.
 */
package com.drasator.websiteblocker.appblocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.dashboard.DashboardActivity;

public class SetHint extends BaseActivity {

    EditText hintqn, hintans;
    Button skip, submit;
    ImageView linehint;
    DataBaseHandler dataBaseHandler;

    /**
     * Static, so it keeps its value between launches; it starts at 1.
     */
    public static int Status = 1;

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        skip = findViewById(R.id.skip);
        linehint = findViewById(R.id.linehint);
        hintqn = findViewById(R.id.hintqn);
        hintans = findViewById(R.id.hintans);
        submit = findViewById(R.id.submit);

        /*Create an instance of the database */
        dataBaseHandler = new DataBaseHandler(getApplicationContext());
        // A missing bundle or key, or a non-numeric value, throws and is caught. Status then keeps
        // whatever it held before, which may be the value from an earlier launch.
        try {
            Bundle extras = getIntent().getExtras();
            Status = Integer.parseInt(extras.getString("key"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Current inttent   " + Status);
        if (Status == 2) {
            linehint.setVisibility(View.GONE);
            hintqn.setText(dataBaseHandler.getHintqn());
            hintans.setText(dataBaseHandler.getHintans());
            submit.setText("" + getResources().getString(R.string.pindi_done));
        }

        submit.setOnClickListener(v -> {

            // Both texts need at least three characters: "Age" passes, while "No" is rejected with
            // a toast and nothing is saved.
            if (hintqn.getText().toString().length() > 2 && hintans.getText().toString().length() > 2) {
                dataBaseHandler.setHintqn(hintqn.getText().toString());
                dataBaseHandler.setHintans(hintans.getText().toString());
                finish();
                // finish() runs first; with Status 2 the user simply goes back to the previous
                // screen.
                if (Status == 1) startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
            } else {
                Toast.makeText(SetHint.this, "Please Enter Hint Question & Answer", Toast.LENGTH_SHORT).show();
            }

        });

        LinearLayout adsBanner = findViewById(R.id.adsBanner);
        adsBanner.addView(getBanner());
    }

    @Override
    public int getLayoutID() {
        return R.layout.hint;
    }

}
