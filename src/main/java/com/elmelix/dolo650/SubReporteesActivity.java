/*
 * Lists, page by page in a RecyclerView, the pharmacies of the employee whose code and name arrive
 * as intent extras. onCreate binds adapter_pharmacy to subReporteesList and requests page 1 with
 * user type "pharmacy". The scroll listener asks for the next page once the last item is fully
 * visible and no request is outstanding. Each page is appended to subReporteesList and the adapter
 * notified, so the same list backs the adapter for the screen's whole life.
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
import com.elmelix.dolo650.models.Page;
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

public class SubReporteesActivity extends AppCompatActivity {



    private static final String URL_DATA ="";

    private RecyclerView.Adapter adapter;
    private ProgressBar mProgressBarPharmacy;
    /**
     * reporteesList holds only the page just received; subReporteesList gathers every page and
     * backs the adapter.
     */
    private List<Pharmacy> reporteesList,subReporteesList;
    int pages=1;
    /**
     * Set when a request starts and cleared only by a non-empty page; an empty page, an
     * unsuccessful response or a failure leaves it set and ends paging.
     */
    boolean loading;
    private RecyclerView listView;
    private TextView mNopharmacyList;
    String empcode="",name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_reportees);

        listView =  findViewById(R.id.recycler_pharmacy);

        mNopharmacyList=findViewById(R.id.tvnopharmcylist);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));

        // Without extras, empcode and name keep their initial values.
        if (getIntent().getExtras()!=null)
        {
            empcode=getIntent().getStringExtra("empcode");
            name=getIntent().getStringExtra("name");
        }

        // The title is set after the extras check, so it applies in both cases.
        getSupportActionBar().setTitle(""+name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNopharmacyList.setText("No SubReportees list found");




        mProgressBarPharmacy=findViewById(R.id.progressPharmacy);

        reporteesList=new ArrayList<>();
        subReporteesList=new ArrayList<>();

        // Bound before the first request, so appended rows show through notifyDataSetChanged.
        setAdapter(subReporteesList);
        mProgressBarPharmacy.setVisibility(View.VISIBLE);

        if (NetworkHelper.isOnline(this)) {
            callPharmacylistApi(empcode,pages);
        } else {
            mProgressBarPharmacy.setVisibility(View.GONE);
            Toast.makeText(SubReporteesActivity.this,"Please check your internet connection or try again after some time", Toast.LENGTH_SHORT).show();
        }


        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the last item is fully visible
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns -1 when no item is fully visible, as with an empty list, and the check
                // below excludes that case.
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

                int itemsCount = recyclerView.getAdapter().getItemCount();
                 // Example: with 10 items and index 9 fully visible, 9 == 10 - 1, so page 2 is
                 // requested.
                 if (!loading&&lastVisible!=-1&&lastVisible==itemsCount - 1) {
                     pages++;
                     callPharmacylistApi(empcode,pages);

                }
            }
        });



    }


    /**
     * Sets loading first, then posts the employee code, page number and user type "pharmacy" with
     * the stored token to getMR_Pharmacy_list.
     */
    private void callPharmacylistApi(String empcode, int page) {

        mProgressBarPharmacy.setVisibility(View.VISIBLE);
        loading=true;

        String token = SharedPrefsHelper.getInstance().get("token", "");

        Page reqpage=new Page();
        reqpage.setEmpCode(empcode);
        reqpage.setPage(page);
        reqpage.setUserType("pharmacy");

        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        Call<PharmacyResponse> call = apiService.getMR_Pharmacy_list(token,reqpage);
        call.enqueue(new Callback<PharmacyResponse>() {
            @Override
            public void onResponse(Call<PharmacyResponse> call, Response<PharmacyResponse> response) {
                if (response.isSuccessful()) {

                   PharmacyResponse pharmacyResponse = response.body();
                    if(pharmacyResponse!=null) {
                        reporteesList = pharmacyResponse.getData();

                        if (reporteesList != null) {
                            subReporteesList.addAll(reporteesList);
                            // An empty page ends paging (loading stays set); the empty message
                            // shows only when no page added rows.
                            if(reporteesList.size()>0) {
                                loading=false;
                                adapter.notifyDataSetChanged();
                                // The page's rows were already copied into subReporteesList by
                                // addAll, so clearing this list leaves the shown rows in place.
                                reporteesList.clear();
                            }else if (subReporteesList.isEmpty()) {
                                mNopharmacyList.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        // A null body shows the empty message even when earlier pages are listed.
                        mNopharmacyList.setVisibility(View.VISIBLE);
                    }

                }
                mProgressBarPharmacy.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<PharmacyResponse> call, Throwable t) {
                mProgressBarPharmacy.setVisibility(View.GONE);
                // A failure shows the empty message and leaves loading set, so no further pages
                // are requested.
                mNopharmacyList.setVisibility(View.VISIBLE);
            }
        });



    }


    private void setAdapter(List<Pharmacy> subReporteesList) {
        adapter = new adapter_pharmacy(subReporteesList,SubReporteesActivity.this );

        listView.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if (id==android.R.id.home){
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
