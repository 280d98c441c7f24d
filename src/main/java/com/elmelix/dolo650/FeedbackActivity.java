/*
 * Collects free-text feedback and posts it to the backend. A tap on the submit button trims the
 * text and hides the keyboard. If the text is non-empty and the device is online, it calls
 * sendFeedBack, which sends the text with the stored token through Retrofit. The progress bar is
 * shown before the connectivity check and hidden when the attempt ends: offline, on a response, or
 * on failure. Only a successful response clears the field.
 */
package com.elmelix.dolo650;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elmelix.dolo650.models.Response;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

public class FeedbackActivity extends AppCompatActivity {
    private static final String TAG = "FeedBack";
    private EditText etFeedBack;
    private Button btSendFeedback;
    /**
     * Holds the last text read on a click, taken before validation, and is only used to pass it
     * into sendFeedBack.
     */
    private String mFeedBack;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        etFeedBack = findViewById(R.id.txt_tc);

        btSendFeedback = findViewById(R.id.btsubmit);

        mProgressBar = findViewById(R.id.progressfeed);


        btSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, input made only of spaces counts as empty and is rejected
                // by the check below.
                mFeedBack = etFeedBack.getText().toString().trim();
                hideKeyboard();

                if (!TextUtils.isEmpty(mFeedBack)) {

                    // The bar is shown before the online check, so the offline branch has to hide
                    // it again.
                    mProgressBar.setVisibility(View.VISIBLE);

                    if (NetworkHelper.isOnline(FeedbackActivity.this)) {
                        sendFeedBack(mFeedBack);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(FeedbackActivity.this, "Please check your internet connection or try again after some time ", Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(FeedbackActivity.this, "Please Write the Feedback , text filed is cannot be empty", Toast.LENGTH_SHORT).show();

                }

            }
        });

        getSupportActionBar().setTitle("Feedback");
        // The Up arrow enabled here is handled in onOptionsItemSelected as a Back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void sendFeedBack(String feedBack) {

         // With no stored token the default empty string is sent, and the request is still made.
         String token = SharedPrefsHelper.getInstance().get("token", "");


        // The text is wrapped as a text/plain RequestBody, which is the type the service's
        // sendFeedback takes.
        RequestBody commentRequestBody = RequestBody.create(MediaType.parse("text/plain"), feedBack);
        Call<Response> call = DoloApp.getRetrofit().create(ApiService.class).sendFeedback(token, commentRequestBody);
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {

                mProgressBar.setVisibility(View.GONE);

                // A non-2xx reply leaves the text in the field and shows no message, so the same
                // feedback can be resent.
                if (response.isSuccessful()) {

                    Toast.makeText(FeedbackActivity.this, "Feedback sent, Thanks", Toast.LENGTH_SHORT).show();
                    etFeedBack.setText("");

                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etFeedBack.getWindowToken(), 0);
    }

}
