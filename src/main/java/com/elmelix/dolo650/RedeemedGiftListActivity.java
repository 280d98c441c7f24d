/*
 * Shows the user's redeemed gifts, fetched from the reward list endpoint, and lets the user
 * confirm that one has been received. onCreate builds the views and, when online, starts
 * callRedeemedListApi, whose Retrofit callback replaces redeemedGiftList and binds it through
 * setAdapter. The redeemedGiftList field is shared by two readers. The row click handler forwards
 * an unreceived gift's details to RedeemGiftActivity. The received method picks the checked row
 * and, after a confirmation dialog, passes its id to callReceivedGIftApi. A successful receipt
 * starts a fresh copy of this activity and finishes this one, which reloads the list.
 */
package com.elmelix.dolo650;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.dolo650.adapter.RedeemedListAdapter;
import com.elmelix.dolo650.models.Item;
import com.elmelix.dolo650.models.RedeemedList;
import com.elmelix.dolo650.models.ReedemedResponse;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedeemedGiftListActivity extends AppCompatActivity {


    private static final String URL_DATA ="";


    private ProgressBar mProgressBarPharmacy;
    /**
     * Starts empty and is replaced wholesale by the server list; the click handler and received
     * index into it by position, which matches the rows shown because setAdapter is given this
     * same list.
     */
    private ArrayList<RedeemedList> redeemedGiftList;



    private RedeemedListAdapter adapter;
    private ListView listView;
    private TextView mNopharmacyList;
    /**
     * Id of the checked row found by received; kept in a field so the dialog's Yes callback can
     * read it after received has returned.
     */
    String selectedItem="";


   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeemed_gift);
        getSupportActionBar().setTitle("Redeemed Gift");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.recycler_pharmacy);

        mNopharmacyList=findViewById(R.id.tvnopharmcylist);
        mNopharmacyList.setText("No Redeemed list found");


        mProgressBarPharmacy=findViewById(R.id.progressPharmacy);

        redeemedGiftList=new ArrayList<>();
        // The progress bar is shown before the network check, and the offline branch below hides
        // it again.
        mProgressBarPharmacy.setVisibility(View.VISIBLE);

        if (NetworkHelper.isOnline(this)) {
            callRedeemedListApi();
        } else {
            mProgressBarPharmacy.setVisibility(View.GONE);
            Toast.makeText(RedeemedGiftListActivity.this,"Please check your internet connection or try again after some time", Toast.LENGTH_SHORT).show();
        }


        // Before the list loads, no adapter is set, so there are no rows to click and the empty
        // list is never indexed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // only gifts not yet received can be opened
                if (redeemedGiftList.get(position).getReceived().equals("0")) {

                    // Forwards the gift's item id, received flag and reward date; finish() closes
                    // this list, so back from the next screen does not return to it.
                    Intent intent = new Intent(RedeemedGiftListActivity.this, RedeemGiftActivity.class);
                    intent.putExtra("itemId", redeemedGiftList.get(position).getItemid());
                    intent.putExtra("received", redeemedGiftList.get(position).getReceived());
                    intent.putExtra("daterewarded", redeemedGiftList.get(position).getDaterewarded());
                    startActivity(intent);
                    finish();
                }

            }
        });

    }


    /**
     * Reads the stored token, builds ApiService from the shared Retrofit instance and enqueues
     * reward_list. A non-empty list is bound; an empty list or a null body shows the empty
     * message. A null data list or an unsuccessful status only hides the progress bar.
     */
    private void callRedeemedListApi() {

        mProgressBarPharmacy.setVisibility(View.VISIBLE);

        String token = SharedPrefsHelper.getInstance().get("token", "");


        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        Call<ReedemedResponse> call = apiService.reward_list(token);
        call.enqueue(new Callback<ReedemedResponse>() {
            @Override
            public void onResponse(Call<ReedemedResponse> call, Response<ReedemedResponse> response) {
                // Hidden on every response, including unsuccessful ones, which otherwise change
                // nothing on screen.
                mProgressBarPharmacy.setVisibility(View.GONE);
                if (response.isSuccessful()) {

                    ReedemedResponse redeemedResponse = response.body();
                    if(redeemedResponse!=null) {
                        // Replaces the field itself, so the click handler and received now read
                        // the server's list.
                        redeemedGiftList = redeemedResponse.getData();

                        if (redeemedGiftList != null) {
                            if(redeemedGiftList.size()>0) {
                                setAdapter(redeemedGiftList);
                            }else {
                                mNopharmacyList.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        mNopharmacyList.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void onFailure(Call<ReedemedResponse> call, Throwable t) {
                mProgressBarPharmacy.setVisibility(View.GONE);
                // A network failure shows the same empty message as an empty result.
                mNopharmacyList.setVisibility(View.VISIBLE);
            }
        });



    }


    /**
     * Builds a new adapter around the given list and attaches it; it is called once per
     * successful, non-empty load.
     */
    private void setAdapter(ArrayList<RedeemedList> pharmacy) {
        adapter = new RedeemedListAdapter(pharmacy,RedeemedGiftListActivity.this );

        listView.setAdapter(adapter);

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

    /**
     * Scans every row and keeps the id of the last checked one. For example, with rows 1 and 3
     * checked, selectedItem ends as row 3's id. Any exception during the scan is caught, keeping
     * whatever had been found so far. The id sent here comes from getId, not the getItemid
     * forwarded on row click.
     */
    public void received(View view) {
        // find the checked item, starting afresh so an earlier pick does not linger
        selectedItem = "";
        try {
            for (int i = 0; i <= redeemedGiftList.size() - 1; i++) {
                if (redeemedGiftList.get(i).getChecked()) {
                    selectedItem = redeemedGiftList.get(i).getId();
                }
            }
        }catch (Exception e){

        }
        // The confirmation dialog appears only when the scan found a checked row; otherwise a
        // toast asks for a selection.
        if (!selectedItem.isEmpty() && (!selectedItem.equals(""))) {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure, you received this gift ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the field when Yes is tapped, so it sends the row found by the
                            // latest received call.
                            callReceivedGIftApi(selectedItem);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Please Select Item", Toast.LENGTH_SHORT);
                toast.show();
            }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Wraps the id in an Item and posts it with the stored token to reward_received. Status 1
     * shows a success dialog; any other status toasts the server's message. HTTP 403 and 500 toast
     * a retry hint, while other error codes and network failures only hide the progress bar.
     */
    private void callReceivedGIftApi(String selectedItem) {
        mProgressBarPharmacy.setVisibility(View.VISIBLE);

        String token = SharedPrefsHelper.getInstance().get("token", "");

        Item item=new Item();
        item.setId(selectedItem);

        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        // The model Response is written fully qualified because retrofit2.Response is imported
        // under the same simple name.
        Call<com.elmelix.dolo650.models.Response> call = apiService.reward_received(token,item);
        call.enqueue(new Callback<com.elmelix.dolo650.models.Response>() {
            @Override
            public void onResponse(Call<com.elmelix.dolo650.models.Response> call, Response<com.elmelix.dolo650.models.Response> response) {
                mProgressBarPharmacy.setVisibility(View.GONE);
                if (response.isSuccessful()){
                    com.elmelix.dolo650.models.Response response1 = response.body();
                    if (response1.getStatus()==1)
                    {
                        new AlertDialog.Builder(RedeemedGiftListActivity.this)
                                .setMessage("Successfully Received Gift!!!")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // reload the list
                                        Intent intent=new Intent(RedeemedGiftListActivity.this,RedeemedGiftListActivity.class);
                                        // Starting a new instance and then finishing this one
                                        // leaves a single copy of the list screen, holding fresh
                                        // data, on the back stack.
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();

                    }
                    else {
                        Toast.makeText(RedeemedGiftListActivity.this, response1.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                else if (response.code()==HttpURLConnection.HTTP_FORBIDDEN){
                    Toast.makeText(RedeemedGiftListActivity.this, "Please Try Again Later ", Toast.LENGTH_SHORT).show();

                }
                else if (response.code()==HttpURLConnection.HTTP_INTERNAL_ERROR){
                    Toast.makeText(RedeemedGiftListActivity.this, "Please Try Again Later", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<com.elmelix.dolo650.models.Response> call, Throwable t) {
                mProgressBarPharmacy.setVisibility(View.GONE);
            }
        });
    }
}
