/*
 * Shows the reward catalogue in a two-column grid, lets the user pick one item they can afford
 * with the balance saved under "rewardpoints", and redeems it through the server. The adapter
 * reports taps through callback, which checks the cost and toggles the redeem button. The button
 * sends the chosen item id; a successful reply lowers the saved balance locally by the item's cost
 * and restarts the screen so the list is fetched again. Every request carries the saved "token".
 */
package com.elmelix.dolo650;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elmelix.dolo650.adapter.Adapter_Redeem;
import com.elmelix.dolo650.models.Item;
import com.elmelix.dolo650.models.RewardItem;
import com.elmelix.dolo650.models.RewardItemResponse;
import com.elmelix.dolo650.models.SignUpResponse;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedeemActivity extends AppCompatActivity implements Adapter_Redeem.MyListener {


    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    private List<Item> dashBoardModels;
    private Adapter_Redeem adapter_redeem;
    private boolean toggle;
    private Button button;
    private ProgressBar mProgressBar;
    private LinearLayout linearLayout;
    /**
     * selectedItemId holds the id of the last tapped affordable item; redeemItemPoints holds that
     * item's cost for the local deduction after redeeming.
     */
    private String selectedItemId,redeemp;
    private int redeemItemPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        getSupportActionBar().setTitle("Redeem");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recycler_view);
        mProgressBar = findViewById(R.id.reedemmprogress);
        linearLayout = findViewById(R.id.linearLayoutRedeem);
        button = findViewById(R.id.btn_redeem);
        // Two columns per row; setHasFixedSize tells the RecyclerView that changes to its items do
        // not alter its own size.
        layoutManager = new GridLayoutManager(RedeemActivity.this, 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Null until an affordable item has been tapped. The button stays off until the
                // reply, so one tap sends one request.
                if(selectedItemId!=null){
                    button.setEnabled(false);
                    callRewardApi(selectedItemId);
                }

            }
        });
        mProgressBar.setVisibility(View.VISIBLE);
        if (NetworkHelper.isOnline(RedeemActivity.this)) {
            callReedemApi();
        }
        else




            Toast.makeText(this, "Please check your internet connection or try again after some time ",Toast.LENGTH_SHORT).show();
        callReedemApi();

    }

    /**
     * Fetches the catalogue with the saved token; the grid is filled only when the reply is
     * successful, has a body and lists at least one item, and otherwise only the progress bar is
     * hidden.
     */
    private void callReedemApi() {

        mProgressBar.setVisibility(View.VISIBLE);

        String token = SharedPrefsHelper.getInstance().get("token", "");

        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        Call<RewardItemResponse> rewardItemResponseCall = apiService.getRewardResponse(token);

        rewardItemResponseCall.enqueue(new Callback<RewardItemResponse>() {
            @Override
            public void onResponse(Call<RewardItemResponse> call, Response<RewardItemResponse> response) {

                mProgressBar.setVisibility(View.GONE);

                if (response.isSuccessful()){

                    RewardItemResponse itemResponse = response.body();
                    if (itemResponse!=null){

                        List<RewardItem> rewardItems = itemResponse.getData();
                        if (rewardItems!=null && rewardItems.size()>0){
                            setAdapter(rewardItems);
                        }

                    }

                }
            }

            @Override
            public void onFailure(Call<RewardItemResponse> call, Throwable t) {

                mProgressBar.setVisibility(View.GONE);

            }
        });

    }

    private void loadRedeemData() {


    }

    private void setAdapter(List<RewardItem> rewardItems) {

        // A new adapter replaces any earlier one on each load and is given this activity, which
        // implements the adapter's MyListener interface.
        adapter_redeem = new Adapter_Redeem(RedeemActivity.this, rewardItems);
        recyclerView.setAdapter(adapter_redeem);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
            }
            return true;

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Runs when the adapter reports a tapped item. Both the stored balance and the item's points
     * are parsed as integers. With a balance of 500, an item costing 300 can be selected, while
     * one costing 600 has its selection cleared, hides the button and shows a warning.
     */
    @Override
    public void callback(RewardItem rewardItem,int position) {
        int rewardPoints = Integer.parseInt(SharedPrefsHelper.getInstance().get("rewardpoints",  ""));
        redeemItemPoints = Integer.parseInt(rewardItem.getPoints());
        if(rewardPoints>=redeemItemPoints)
        {


            selectedItemId = rewardItem.getId();
       // Tapping a selected item again unselects it and hides the button; selectedItemId still
       // holds its id, but the hidden button cannot send it.
       if(rewardItem.isSelected()){
           rewardItem.setSelected(false);
           button.setVisibility(View.GONE);



       }
       else
       {
           button.setVisibility(View.VISIBLE);
           rewardItem.setSelected(true);

       }

            // notifyDataSetChanged redraws every cell so the selection change shows.
            adapter_redeem.notifyDataSetChanged();
        }
        else {
            rewardItem.setSelected(false);
            adapter_redeem.notifyDataSetChanged();
            button.setVisibility(View.GONE);
            Toast.makeText(this, "You Dont have Enough Points", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Posts the chosen item id with the saved token to getRedeenPoints; both callbacks hide the
     * progress bar and re-enable the button that its click handler disabled.
     */
    private void callRewardApi(String itemId) {

        mProgressBar.setVisibility(View.VISIBLE);
        Item item = new Item();
        item.setItemId(itemId);
        String token = SharedPrefsHelper.getInstance().get("token", "");

        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        Call<SignUpResponse> rewardItemResponseCall = apiService.getRedeenPoints(token, item);

        rewardItemResponseCall.enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                mProgressBar.setVisibility(View.GONE);
                button.setEnabled(true);
                if (response.isSuccessful()){

                    SignUpResponse itemResponse = response.body();
                    if (itemResponse!=null){

                        // The new balance is worked out here, not read from the reply: a stored
                        // 500 minus a cost of 300 is saved as "200". redeemItemPoints is the cost
                        // from the most recent tap.
                        int rewardPoints = Integer.parseInt(SharedPrefsHelper.getInstance().get("rewardpoints",  ""));
                        rewardPoints = rewardPoints-redeemItemPoints;
                        redeemp = String.valueOf(rewardPoints);
                        SharedPrefsHelper.getInstance().save("rewardpoints", redeemp);
                        try{

                            new AlertDialog.Builder(RedeemActivity.this)
                                    .setMessage("Successfully Applied Gift!!!")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {


                                            // Confirming restarts this activity and finishes the
                                            // current one, so the catalogue is fetched again and
                                            // the selection is reset.
                                            Intent intent = new Intent(RedeemActivity.this,RedeemActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }catch (Exception e){

                            e.printStackTrace();
                        }

                    }

                }
                else{

                    // A 403 reply shows the HTTP reason text from response.message(); other error
                    // codes show nothing.
                    if (response.code()==HttpURLConnection.HTTP_FORBIDDEN){

                        Toast.makeText(RedeemActivity.this, response.message(), Toast.LENGTH_SHORT).show();

                    }

                }

            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {

                mProgressBar.setVisibility(View.GONE);
                button.setEnabled(true);

            }
        });

    }

}
