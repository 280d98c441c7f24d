/*
 * Inflates the contact layout, titles the action bar and fills the text view from the contact_text
 * string resource, so the shown wording is changed in resources, not here. A tap on the action
 * bar's up arrow runs the back-press path.
 */
package com.elmelix.dolo650;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the contact text, opened from the dashboards; the up arrow goes back.
 */
public class ContactActivity extends AppCompatActivity {

    public TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        getSupportActionBar().setTitle("Contact Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textView = findViewById(R.id.txt_contact);
        textView.setText(getResources().getString(R.string.contact_text));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The up arrow arrives as android.R.id.home. Sending it to onBackPressed makes it act like
        // the back key, and returning true marks the tap as handled.
        if (id==android.R.id.home){
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
