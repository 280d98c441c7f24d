/*
 * Shows one redeemed gift from the "itemId", "received" and "daterewarded" intent extras and lets
 * the user confirm that it arrived. The received method asks for confirmation, then calls
 * callRedeemedListApi, which posts the item id with the saved "token" to reward_received. A reply
 * with status 1 returns to RedeemedGiftListActivity. The back key, the up arrow and a successful
 * confirmation each open RedeemedGiftListActivity and finish this screen.
 */
package com.elmelix.dolo650;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.dolo650.models.Item;
import com.elmelix.dolo650.models.Response;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;

public class RedeemGiftActivity extends AppCompatActivity {



    private ProgressBar mProgressBarPharmacy;

    private TextView item_id,daterewarded,received;


    /**
     * Filled from the intent extras; they keep these empty defaults when the activity starts
     * without extras.
     */
    String ITEMID = "",RECEIVED = "",DATEREWARDED ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_gift);
        getSupportActionBar().setTitle("Redeemed Gift");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(getIntent().getExtras()!=null){

            ITEMID = getIntent().getStringExtra("itemId");
            RECEIVED = getIntent().getStringExtra("received");
            DATEREWARDED = getIntent().getStringExtra("daterewarded");

        }

        item_id = findViewById(R.id.item_id);
        daterewarded = findViewById(R.id.daterewarded);
        received = findViewById(R.id.received);
        mProgressBarPharmacy = findViewById(R.id.progressPharmacy);
        item_id.setText("Item Id :" +ITEMID);
        daterewarded.setText("Rewarded date :"+DATEREWARDED);
        // A "received" value of "0" shows Not Received in green; any other value shows Gift
        // Received in red.
        if(RECEIVED.equals("0")){

            received.setText("Status :Not Received");
            received.setTextColor(Color.GREEN);
        }
        else{
            received.setText("Status :Gift Received");
            received.setTextColor(Color.RED);
        }
    }

    /**
     * Marks the gift in ITEMID as received on the server. Status 1 shows the server message, opens
     * the gift list and finishes this screen; any other status only shows the message and stays
     * here.
     */
    private void callRedeemedListApi() {

        mProgressBarPharmacy.setVisibility(View.VISIBLE);

        String token = SharedPrefsHelper.getInstance().get("token", "");

        Item item = new Item();
        item.setItemId(ITEMID);
        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        Call<com.elmelix.dolo650.models.Response> reedemResultCall = apiService.reward_received(token,item);

        reedemResultCall.enqueue(new Callback<com.elmelix.dolo650.models.Response>() {
            @Override
            public void onResponse(Call<com.elmelix.dolo650.models.Response> call, retrofit2.Response<com.elmelix.dolo650.models.Response> response) {
                mProgressBarPharmacy.setVisibility(View.GONE);

                if (response.isSuccessful()){

                    com.elmelix.dolo650.models.Response reedemResultResponse = response.body();

                    if (reedemResultResponse.getStatus() == 1){
                        Toast.makeText(RedeemGiftActivity.this, reedemResultResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RedeemGiftActivity.this,RedeemedGiftListActivity.class);
                        startActivity(intent);
                        finish();

                    }
                    else
                    {
                        Toast.makeText(RedeemGiftActivity.this, reedemResultResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }




                }
                else{
                    // Both 403 and 500 replies show the same retry message; other error codes show
                    // nothing.
                    if (response.code()==HttpURLConnection.HTTP_FORBIDDEN){

                        Toast.makeText(RedeemGiftActivity.this, "Please Try Again Later ", Toast.LENGTH_SHORT).show();

                    }
                    else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR){

                        Toast.makeText(RedeemGiftActivity.this, "Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<com.elmelix.dolo650.models.Response> call, Throwable t) {

                // A failed request, such as one with no connection, hides the progress bar and
                // asks the user to check the network.
                mProgressBarPharmacy.setVisibility(View.GONE);
                Toast.makeText(RedeemGiftActivity.this, "Please check your network", Toast.LENGTH_SHORT).show();

            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // The up arrow opens the gift list and finishes this screen instead of only going
                // back.
                startActivity(new Intent(RedeemGiftActivity.this,RedeemedGiftListActivity.class));
                finish();
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then RedeemedGiftListActivity is started
        // explicitly, so going back lands on a freshly opened gift list.
        super.onBackPressed();
        startActivity(new Intent(RedeemGiftActivity.this,RedeemedGiftListActivity.class));
        finish();
    }

    /**
     * Opens a Yes/No confirmation; only Yes sends the request, and No closes the dialog with no
     * further action.
     */
    public void received(View view) {

        new AlertDialog.Builder(RedeemGiftActivity.this)
                .setMessage("Are you sure, you received this gift ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        callRedeemedListApi();
                    }
                }).setNegativeButton("No",null)
                .show();

    }
}
