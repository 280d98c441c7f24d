/*
 * Shows the terms text from the tc string resource. When opened with the extra "from" equal to
 * "splash", it shows the agree button and hides the Up arrow. Tapping agree stores eula=true in
 * shared preferences and replaces this screen with LoginActivity. With no extras at all, the Up
 * arrow is shown and the button keeps its layout visibility.
 */
package com.elmelix.dolo650;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elmelix.dolo650.util.SharedPrefsHelper;

public class TCActivity extends AppCompatActivity {

    private Button button;
    public TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tc);
        button = findViewById(R.id.agree);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = extras.getString("from");
            // opened from the splash screen: the terms must be accepted
            if (value.contentEquals("splash")){
                button.setVisibility(View.VISIBLE);

                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        textView = findViewById(R.id.txt_tc);
        textView.setText(getResources().getString(R.string.tc));


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The acceptance is saved before moving on, and finish() removes the terms screen
                // so back from the login screen does not return here.
                SharedPrefsHelper.getInstance().save("eula", true);
                Intent intent = new Intent(TCActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if (id==android.R.id.home){
            // The Up arrow is routed through onBackPressed, so it behaves like the back key.
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
