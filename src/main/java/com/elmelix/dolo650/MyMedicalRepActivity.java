/*
 * Screen with a call button that dials a fixed number. A tap runs MakePhoneCall, which starts an
 * ACTION_CALL intent only when CALL_PHONE is already granted, and otherwise requests it with
 * request code 1. A cancelable AlertDialog is shown as the screen opens. The action bar home item
 * acts as Back.
 */
package com.elmelix.dolo650;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyMedicalRepActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_medical_rep);



        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.create();
        builder.setCancelable(true);

        setContentView(R.layout.activity_my_medical_rep);

        TextView mrnumber = findViewById(R.id.mrnumber);

        Button call = findViewById(R.id.call);


        builder.show();


        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MakePhoneCall();
            }
        });

    }

    public void MakePhoneCall()
    {
        //Create the intent.
        Intent callIntent = new Intent(Intent.ACTION_CALL);

        // ACTION_CALL places the call directly, without the dialer's confirmation step, which is
        // why the CALL_PHONE check below is needed.
        callIntent.setData(Uri.parse("tel:5550100100"));


        //Initiate the call only when the permission has been granted.
        if(ActivityCompat.checkSelfPermission(MyMedicalRepActivity.this, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED){

            // Without CALL_PHONE the user is asked for it, and a later tap places the call.
            ActivityCompat.requestPermissions(MyMedicalRepActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
            return ;
        }
        startActivity(callIntent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle presses on the action bar items
        switch (item.getItemId()) {
            // android.R.id.home is the action bar Up arrow, which is treated here the same as the
            // Back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
