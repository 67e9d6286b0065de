/*
 * A FAQ screen with eleven questions, each with a row container, an arrow button and a collapsible
 * answer layout. It works as an accordion: at most one answer is visible at a time, and two fields
 * track it. Clicking a row only forwards to that row's arrow, so every click ends in onClick.
 * Opening a question logs a Firebase analytics event named after its number. initialize must run
 * before any click, because it fills the answer fields and sets the starting open state that
 * onClick reads.
 */
package com.drasator.websiteblocker.websitebolcker;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.firebase.FirebaseUtils;

public class TutorialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The arrow of the open question, shown as selected. It is null after a collapse, until
     * another question is opened.
     */
    private ImageButton arrow_previous;
    /**
     * The answer layout shown last. onClick hides it first. It is not cleared when a question
     * collapses, so the next click just hides a view that is already gone.
     */
    private LinearLayout ll_answer_previous;

    /**
     * Answer n lives in ll_answer_n and pairs with arrow_n and rl_n in the layout. The switch in
     * onClick relies on that pairing.
     */
    private LinearLayout ll_answer_1, ll_answer_2, ll_answer_3, ll_answer_4, ll_answer_5, ll_answer_6,
            ll_answer_7, ll_answer_8, ll_answer_9, ll_answer_10, ll_answer_11;

    @Override
    public int getLayoutID() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void initialize() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Tutorials/Faqs");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //<---------------------------- Qa view initialization-------------------------------->
        ll_answer_1 = findViewById(R.id.ll_answer_1);
        ll_answer_2 = findViewById(R.id.ll_answer_2);
        ll_answer_3 = findViewById(R.id.ll_answer_3);
        ll_answer_4 = findViewById(R.id.ll_answer_4);
        ll_answer_5 = findViewById(R.id.ll_answer_5);
        ll_answer_6 = findViewById(R.id.ll_answer_6);
        ll_answer_7 = findViewById(R.id.ll_answer_7);
        ll_answer_8 = findViewById(R.id.ll_answer_8);
        ll_answer_9 = findViewById(R.id.ll_answer_9);
        ll_answer_10 = findViewById(R.id.ll_answer_10);
        ll_answer_11 = findViewById(R.id.ll_answer_11);
        //<---------------------------- Qa view initialization-------------------------------->

        //<---------------------------- Qa arrow initialization-------------------------------->
        final ImageButton arrow1 = findViewById(R.id.arrow_1);
        final ImageButton arrow2 = findViewById(R.id.arrow_2);
        final ImageButton arrow3 = findViewById(R.id.arrow_3);
        final ImageButton arrow4 = findViewById(R.id.arrow_4);
        final ImageButton arrow5 = findViewById(R.id.arrow_5);
        final ImageButton arrow6 = findViewById(R.id.arrow_6);
        final ImageButton arrow7 = findViewById(R.id.arrow_7);
        final ImageButton arrow8 = findViewById(R.id.arrow_8);
        final ImageButton arrow9 = findViewById(R.id.arrow_9);
        final ImageButton arrow10 = findViewById(R.id.arrow_10);
        final ImageButton arrow11 = findViewById(R.id.arrow_11);
        //<---------------------------- Qa arrow initialization-------------------------------->

        arrow1.setOnClickListener(this);
        arrow2.setOnClickListener(this);
        arrow3.setOnClickListener(this);
        arrow4.setOnClickListener(this);
        arrow5.setOnClickListener(this);
        arrow6.setOnClickListener(this);
        arrow7.setOnClickListener(this);
        arrow8.setOnClickListener(this);
        arrow9.setOnClickListener(this);
        arrow10.setOnClickListener(this);
        arrow11.setOnClickListener(this);

        // The first question starts open, with its arrow selected and its answer visible. This
        // matches the two fields, so the first click closes answer 1 correctly.
        arrow_previous = arrow1;
        arrow_previous.setSelected(true);
        ll_answer_previous = ll_answer_1;
        ll_answer_previous.setVisibility(View.VISIBLE);

        // Tapping anywhere on a row forwards to its arrow's click. Row and arrow therefore behave
        // the same, including the collapse toggle, and onClick always receives an arrow.
        findViewById(R.id.rl_1).setOnClickListener(v -> arrow1.performClick());
        findViewById(R.id.rl_2).setOnClickListener(v -> arrow2.performClick());
        findViewById(R.id.rl_3).setOnClickListener(v -> arrow3.performClick());
        findViewById(R.id.rl_4).setOnClickListener(v -> arrow4.performClick());
        findViewById(R.id.rl_5).setOnClickListener(v -> arrow5.performClick());
        findViewById(R.id.rl_6).setOnClickListener(v -> arrow6.performClick());
        findViewById(R.id.rl_7).setOnClickListener(v -> arrow7.performClick());
        findViewById(R.id.rl_8).setOnClickListener(v -> arrow8.performClick());
        findViewById(R.id.rl_9).setOnClickListener(v -> arrow9.performClick());
        findViewById(R.id.rl_10).setOnClickListener(v -> arrow10.performClick());
        findViewById(R.id.rl_11).setOnClickListener(v -> arrow11.performClick());

        LinearLayout adView = findViewById(R.id.adsBanner);
        // getBanner comes from BaseActivity, and its view is added into the adsBanner container.
        adView.addView(getBanner());
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes the screen on up navigation. The superclass is still consulted for the
            // result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //<-----------------------------------on click FAQ QUESTIONS ARROW----------------------------------->
    @Override
    public void onClick(final View view) {
        //<---------------------------- Find the Qa arrow by using view id-------------------------------->
        final int id = view.getId();
        // The current answer is hidden before the target is known, so the same step serves both
        // opening a different question and collapsing the same one.
        if (ll_answer_previous != null) {
            ll_answer_previous.setVisibility(View.GONE);
        }

        // Clicking the currently open question collapses it
        if (arrow_previous != null) {
            arrow_previous.setSelected(false);
            // For example, with question 1 open, a click on arrow 1 hides answer 1, deselects the
            // arrow, sets arrow_previous to null and returns. A second click on arrow 1 skips this
            // block, and the switch shows answer 1 again.
            if (id == arrow_previous.getId()) {
                arrow_previous = null;
                return;
            }
        }
        // Each case logs its question's analytics event, shows that answer and records it as the
        // one to hide on the next click.
        switch (id) {
            case R.id.arrow_1:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_1");
                ll_answer_1.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_1;
                break;

            case R.id.arrow_2:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_2");
                ll_answer_2.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_2;
                break;

            case R.id.arrow_3:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_3");
                ll_answer_3.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_3;
                break;

            case R.id.arrow_4:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_4");
                ll_answer_4.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_4;
                break;

            case R.id.arrow_5:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_5");
                ll_answer_5.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_5;
                break;

            case R.id.arrow_6:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_6");
                ll_answer_6.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_6;
                break;

            case R.id.arrow_7:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_7");
                ll_answer_7.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_7;
                break;

            case R.id.arrow_8:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_8");
                ll_answer_8.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_8;
                break;

            case R.id.arrow_9:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_9");
                ll_answer_9.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_9;
                break;

            case R.id.arrow_10:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_10");
                ll_answer_10.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_10;
                break;

            case R.id.arrow_11:
                FirebaseUtils.applyFirebaseAnalytics(TutorialActivity.this, "AN_FIRBASE_FAQ_QUESTION_11");
                ll_answer_11.setVisibility(View.VISIBLE);
                ll_answer_previous = ll_answer_11;
                break;

            default:
                // An unknown id shows no answer and leaves ll_answer_previous unchanged, but the
                // view is still marked as selected below.
                break;
        }
        // The cast holds because only the eleven arrows are given this listener. Row clicks reach
        // here through performClick on an arrow.
        arrow_previous = (ImageButton) view;
        arrow_previous.setSelected(true);

    }
//<-----------------------------------on click FAQ QUESTIONS ARROW END------------------------
}
