/*
 * Shows the verification layout under a "Verification" title with the Up arrow displayed, and has
 * no logic or state of its own.
 */
package com.elmelix.dolo650;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class VerifyOtpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        getSupportActionBar().setTitle("Verification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
}
