/*
 * Screen for checking whether an item may be shipped, in two modes: contraband and chemicals. Each
 * edit of the query field starts a background lookup for the current mode and cancels the previous
 * lookup for that mode. The task reports back through handleQueryResult or
 * handleQueryChemicalResult, which colour the verdict. Tapping a mode tab switches
 * mCurrentDataType, cancels the other mode's task, reruns the query for the text already entered
 * and loads that mode's bundled HTML specification into the web view.
 */
package com.elrovo.express;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elrovo.express.task.QueryChemicalTask;
import com.elrovo.express.task.QueryContrabandTask;
import com.elrovo.express.web.DummyWebViewClient;

public class ContrabandActivity extends BaseActivity implements View.OnClickListener, QueryChemicalTask.OnHandleQueryChemicalListener, QueryContrabandTask.OnHandleQueryContrabandListener {
    /**
     * Mode constants stored in mCurrentDataType; any value other than TASK_VIOLATE is treated as
     * the chemicals mode by the text watcher.
     */
    static final int TASK_VIOLATE = 1;
    static final int TASK_CHEMICALS = 2;
    private TextView mViolate;
    private TextView mChemicals;
    private WebView mWebView;
    private TextView mResultView;
    private EditText mQueryView;
    /**
     * Starts in contraband mode, matching the violate tab being marked selected in onCreate.
     */
    private int mCurrentDataType = TASK_VIOLATE;
    /**
     * Each mode keeps its own latest task so switching modes can cancel only the other mode's
     * lookup; a fresh instance is created for every query because an AsyncTask can be executed
     * only once.
     */
    private QueryContrabandTask mQueryTask;
    private QueryChemicalTask mQueryChemicalTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contraband);
        mWebView = (WebView) findViewById(R.id.web_view);
        mResultView = (TextView) findViewById(R.id.query_result);
        mQueryView = (EditText) findViewById(R.id.query_target);
        mViolate = (TextView) findViewById(R.id.violate);
        mChemicals = (TextView) findViewById(R.id.chemicals);
        mQueryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String target = s.toString();
                // Clearing the field only blanks the result text; no lookup is started for empty
                // input.
                if (TextUtils.isEmpty(s)) {
                    mResultView.setText(null);
                } else {
                    if (mCurrentDataType == TASK_VIOLATE) {
                        if (mQueryTask == null) {
                            mQueryTask = new QueryContrabandTask(ContrabandActivity.this);
                            mQueryTask.execute(target);
                        } else {
                            // Cancelling the earlier task means AsyncTask calls onCancelled
                            // instead of onPostExecute, so a stale result cannot overwrite a newer
                            // one. Typing "a" then "ab" starts a task for "a", cancels it on the
                            // second keystroke and starts a new one for "ab".
                            if (mQueryTask.getStatus() == AsyncTask.Status.PENDING || mQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
                                mQueryTask.cancel(true);
                            }
                            mQueryTask = new QueryContrabandTask(ContrabandActivity.this);
                            mQueryTask.execute(target);
                        }
                    } else {
                        // Same replace-and-restart pattern as the contraband branch, using the
                        // chemicals task.
                        if (mQueryChemicalTask == null) {
                            mQueryChemicalTask = new QueryChemicalTask(ContrabandActivity.this);
                            mQueryChemicalTask.execute(target);
                        } else {
                            if (mQueryChemicalTask.getStatus() == AsyncTask.Status.PENDING || mQueryChemicalTask.getStatus() == AsyncTask.Status.RUNNING) {
                                mQueryChemicalTask.cancel(true);
                            }
                            mQueryChemicalTask = new QueryChemicalTask(ContrabandActivity.this);
                            mQueryChemicalTask.execute(target);
                        }
                    }
                }
            }
        });
        mViolate.setSelected(true);
        mViolate.setOnClickListener(this);
        mChemicals.setOnClickListener(this);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Pages come from the app's assets, so UTF-8 is set as the default encoding before loading
        // the contraband specification shown first.
        mWebView.setWebViewClient(new DummyWebViewClient().showLoadingDialog());
        mWebView.loadUrl("file:///android_asset/contraband_specification.html");
    }

    @Override
    public void handleQueryChemicalResult(Boolean isChemical) {
        // The whole hint is coloured, from index 0 to its length: opaque red (ARGB 0xFFFF0000)
        // when the item is a chemical, opaque green (0xFF00FF00) when it is not.
        if (isChemical) {
            String result = getString(R.string.hint_is_chemicals_not_allowed);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(result);
            spanBuilder.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mResultView.setText(spanBuilder);
        } else {
            String result = getString(R.string.hint_is_not_chemicals_allowed);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(result);
            spanBuilder.setSpan(new ForegroundColorSpan(0xFF00FF00), 0, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mResultView.setText(spanBuilder);
        }
    }

    @Override
    public void handleQueryResult(String description) {
        // A non-empty description means the lookup found a match, and the description itself is
        // shown in red. A null or empty one falls back to the fixed allowed hint in green.
        if (!TextUtils.isEmpty(description)) {
            String result = description;
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(result);
            spanBuilder.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mResultView.setText(spanBuilder);
        } else {
            String result = getString(R.string.hint_is_not_contraband_allowed);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(result);
            spanBuilder.setSpan(new ForegroundColorSpan(0xFF00FF00), 0, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mResultView.setText(spanBuilder);
        }
    }

    @Override
    public void onClick(View v) {
        // The text is read before switching so the current query can be rerun at once in the new
        // mode.
        WebSettings webSettings = mWebView.getSettings();
        String target = mQueryView.getText().toString();
        webSettings.setDefaultTextEncodingName("utf-8");
        switch (v.getId()) {
            case R.id.violate:
                // A tap on the tab that is already active does nothing, so no task is restarted
                // and the page is not reloaded.
                if (mCurrentDataType != TASK_VIOLATE) {
                    mCurrentDataType = TASK_VIOLATE;
                    // A chemicals query still running must not overwrite this mode's result.
                    if (mQueryChemicalTask != null) {
                        mQueryChemicalTask.cancel(true);
                    }
                    if (!TextUtils.isEmpty(target)) {
                        mQueryTask = new QueryContrabandTask(this);
                        mQueryTask.execute(target);
                    }
                    mViolate.setSelected(true);
                    mChemicals.setSelected(false);
                    // Loading a blank page first clears the previous specification before the
                    // other asset page loads.
                    mWebView.loadUrl("about:blank");
                    mWebView.loadUrl("file:///android_asset/contraband_specification.html");
                }
                break;
            case R.id.chemicals:
                if (mCurrentDataType != TASK_CHEMICALS) {
                    mCurrentDataType = TASK_CHEMICALS;
                    // Mirror of the violate branch: the contraband lookup is cancelled so its
                    // result cannot land in chemicals mode.
                    if (mQueryTask != null) {
                        mQueryTask.cancel(true);
                    }
                    if (!TextUtils.isEmpty(target)) {
                        mQueryChemicalTask = new QueryChemicalTask(this);
                        mQueryChemicalTask.execute(target);
                    }
                    mChemicals.setSelected(true);
                    mViolate.setSelected(false);
                    mWebView.loadUrl("about:blank");
                    // Chemicals mode shows its own bundled specification page.
                    mWebView.loadUrl("file:///android_asset/contraband_chemicals.html");
                }
                break;
        }
    }
}
