/*
 * Lists pharmacies for the stored pincode. When online, callPharmacylistApi wraps the pincode in a
 * Pharmacy object and posts it with the token through Retrofit. A non-empty data list becomes an
 * adapter_pharmacy on recycler_pharmacy. An empty list, a null body or a failed call shows the
 * no-pharmacy message instead. The request is started from onCreate and again from onResume, which
 * Android runs after onCreate and on each return to the foreground.
 */
package com.elmelix.dolo650;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.dolo650.adapter.adapter_pharmacy;
import com.elmelix.dolo650.models.Pharmacy;
import com.elmelix.dolo650.models.PharmacyResponse;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PharmaciesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<Pharmacy> pharmacies_lists;
    private List<Pharmacy> pharmacies;
    private ProgressBar mProgressBarPharmacy;
    private static final String URL_DATA = "";
    /**
     * This view shows when there is nothing to list. Its text is set once in onCreate, and
     * callbacks only change its visibility.
     */
    private TextView mNopharmacyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacies);

        getSupportActionBar().setTitle("Pharmacies");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView = findViewById(R.id.recycler_pharmacy);
        mNopharmacyList = findViewById(R.id.tvnopharmcylist);
        mNopharmacyList.setText("No Pharmacy list found");
        mProgressBarPharmacy = findViewById(R.id.progressPharmacy);
        // setHasFixedSize tells RecyclerView that its own size does not depend on the adapter's
        // contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        pharmacies_lists = new ArrayList<>();

        // The bar is shown here and again inside callPharmacylistApi, and the offline branch hides
        // it.
        mProgressBarPharmacy.setVisibility(View.VISIBLE);

        if (NetworkHelper.isOnline(this)) {
            callPharmacylistApi();

        } else {
            mProgressBarPharmacy.setVisibility(View.GONE);
            Toast.makeText(this, "Please check your internet connection or try again after some time", Toast.LENGTH_SHORT).show();
        }

    }



    private void callPharmacylistApi() {

        // The bar is set visible again here, so calls made from onResume also show progress.
        mProgressBarPharmacy.setVisibility(View.VISIBLE);


        String token = SharedPrefsHelper.getInstance().get("token", "");
        // With no stored pincode the default empty string is sent, and the request still goes out.
        String pincode = SharedPrefsHelper.getInstance().get("pincode","");

        // Only the zipcode is set, and this object serves as the request body for getPharmacyList.
        Pharmacy pharmacy = new Pharmacy();
        pharmacy.setZipcode(pincode);


        Call<PharmacyResponse> call = DoloApp.getRetrofit().create(ApiService.class).getPharmacyList(token, pharmacy);
        call.enqueue(new Callback<PharmacyResponse>() {


            @Override
            public void onResponse(Call<PharmacyResponse> call, Response<PharmacyResponse> response) {

                mProgressBarPharmacy.setVisibility(View.GONE);

                // A non-2xx reply only hides the progress bar; neither the list nor the message
                // changes.
                if (response.isSuccessful()) {

                    PharmacyResponse pharmacyResponse = response.body();

                    if (pharmacyResponse !=null ) {

                        List<Pharmacy> pharmacyList = pharmacyResponse.getData();

                        // A null data list leaves the screen unchanged, unlike an empty list,
                        // which shows the message.
                        if (pharmacyList !=null) {
                            // Example: a reply with 3 entries builds an adapter with those 3 rows,
                            // while a reply with 0 entries makes the message visible.
                            if (pharmacyList.size()>0) {
                                // Each successful non-empty reply replaces the adapter, so a
                                // refetch from onResume swaps in the fresh list.
                                setAdapter(pharmacyList);
                            } else {
                                mNopharmacyList.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mNopharmacyList.setVisibility(View.VISIBLE);
                    }



                }
            }

            @Override
            public void onFailure(Call<PharmacyResponse> call, Throwable t) {
                mProgressBarPharmacy.setVisibility(View.GONE);
                // A network or parse failure shows the message, and any rows from an earlier reply
                // stay in place.
                mNopharmacyList.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setAdapter ( List<Pharmacy> list) {
        adapter = new adapter_pharmacy(list, this);
        recyclerView.setAdapter(adapter);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This refetches on every return to the screen, so pharmacy data changed elsewhere appears
        // without restarting the activity.
        if (NetworkHelper.isOnline(this)) {
            callPharmacylistApi();
        } else {
            Toast.makeText(this, "Please check your internet connection or try again after some time", Toast.LENGTH_SHORT).show();
        }
    }
}
