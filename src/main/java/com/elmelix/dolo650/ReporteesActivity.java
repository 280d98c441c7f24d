/*
 * Lists an employee's reportees page by page and lets the user drill down through the hierarchy.
 * The employee code comes from the intent extras when a reportee was tapped, otherwise from the
 * stored "empcode" preference. onCreate binds the adapter to allReportees and requests page 1. The
 * scroll listener requests the next page when the last row is visible, and the loading flag keeps
 * requests from overlapping. Tapping a reportee opens another ReporteesActivity when that person
 * has MRs of their own, otherwise a SubReporteesActivity.
 */
package com.elmelix.dolo650;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.dolo650.adapter.ReporteesAdapter;
import com.elmelix.dolo650.models.MRResponse;
import com.elmelix.dolo650.models.MRResponseList;
import com.elmelix.dolo650.models.Page;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReporteesActivity extends AppCompatActivity {



    private static final String URL_DATA ="";


    private ProgressBar mProgressBarPharmacy;
    /**
     * allReportees backs the adapter and collects every page. reporteesList holds only the page
     * just received.
     */
    private ArrayList<MRResponse> reporteesList,allReportees;
    /**
     * Page number of the latest request: starts at 1 and is incremented before each
     * scroll-triggered request, so the first of those asks for page 2.
     */
    int pages=1;
    /**
     * Set when a request starts and cleared only when a non-empty page arrives. An empty page, an
     * unsuccessful response or a failure leaves it set, which stops further paging on this screen.
     */
    boolean loading;
    private ReporteesAdapter adapter;
    private ListView listView;
    private TextView mNopharmacyList;
    String empcode="",name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportees);

        if (getIntent().getExtras()!=null)
        {
            empcode=getIntent().getStringExtra("empcode");
            name=getIntent().getStringExtra("name");
            getSupportActionBar().setTitle(""+name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else {
            getSupportActionBar().setTitle("Reportees");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
             // With no extras, the list is for the logged-in user's own code.
             empcode = SharedPrefsHelper.getInstance().get("empcode", "");
        }

        listView = findViewById(R.id.recycler_pharmacy);

        mNopharmacyList=findViewById(R.id.tvnopharmcylist);
        mNopharmacyList.setText("No Reportees list found");


        mProgressBarPharmacy=findViewById(R.id.progressPharmacy);

        reporteesList=new ArrayList<>();
        allReportees=new ArrayList<>();

        // The adapter is bound to the still-empty allReportees before any request, so later pages
        // appear through notifyDataSetChanged without rebinding.
        setAdapter(allReportees);
        mProgressBarPharmacy.setVisibility(View.VISIBLE);

        if (NetworkHelper.isOnline(ReporteesActivity.this)) {
            callReporteesListApi(empcode,pages);
        } else {
            mProgressBarPharmacy.setVisibility(View.GONE);
            Toast.makeText(ReporteesActivity.this,"Please check your internet connection or try again after some time", Toast.LENGTH_SHORT).show();
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // reportees with their own MRs open another reportee list, others their pharmacies
                if (Integer.parseInt(allReportees.get(position).getMr_count())>0){
                    Intent intent=new Intent(ReporteesActivity.this,ReporteesActivity.class);
                    intent.putExtra("empcode",allReportees.get(position).getEmpcode());
                    intent.putExtra("name",allReportees.get(position).getName());
                    // This screen is not finished, so back returns to the parent list.
                    startActivity(intent);


                }
                else {
                    Intent intent=new Intent(ReporteesActivity.this,SubReporteesActivity.class);
                    intent.putExtra("empcode",allReportees.get(position).getEmpcode());
                    intent.putExtra("name",allReportees.get(position).getName());
                    startActivity(intent);
                }
            }
        });

        // Only onScroll does work here; scroll state changes are ignored.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // load the next page once the end of the list is reached, not while one is loading
                if (!loading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    pages++;
                    callReporteesListApi(empcode,pages);

                }

            }
        });

    }

    /**
     * Sets loading before enqueuing so that onScroll calls made while the request is in flight do
     * not send it again. The request body carries the employee code, the page and the user type
     * "mr".
     */
    private void callReporteesListApi(String empcode, int page) {

        mProgressBarPharmacy.setVisibility(View.VISIBLE);
        loading=true;

        String token = SharedPrefsHelper.getInstance().get("token", "");

        Page reqpage=new Page();
        reqpage.setEmpCode(empcode);
        reqpage.setPage(page);
        reqpage.setUserType("mr");



        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        Call<MRResponseList> call = apiService.getMRlist(token,reqpage);
        call.enqueue(new Callback<MRResponseList>() {
            @Override
            public void onResponse(Call<MRResponseList> call, Response<MRResponseList> response) {
                if (response.isSuccessful()) {

                    MRResponseList reporteesLists = response.body();
                    if(reporteesLists!=null) {
                        // Holds only the page just received, replacing the previous reference.
                        reporteesList = reporteesLists.getData();

                        if (reporteesList != null) {
                            // Rows are copied before the size check, so an empty page adds
                            // nothing. An empty page ends paging (loading stays set) and shows the
                            // empty message only when no earlier page added rows.
                            allReportees.addAll(reporteesList);
                            if(reporteesList.size()>0) {
                                loading=false;
                                adapter.notifyDataSetChanged();
                                // addAll already copied the rows into allReportees, so clearing
                                // this page does not remove shown rows.
                                reporteesList.clear();
                            }else if (allReportees.isEmpty()) {
                                mNopharmacyList.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        // A null body shows the empty message even when earlier pages are already
                        // listed.
                        mNopharmacyList.setVisibility(View.VISIBLE);
                    }

                }
                // Hidden after every response, successful or not.
                mProgressBarPharmacy.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MRResponseList> call, Throwable t) {
                mProgressBarPharmacy.setVisibility(View.GONE);
                // A failure shows the empty message and leaves loading set, so scrolling sends no
                // more requests.
                mNopharmacyList.setVisibility(View.VISIBLE);
            }
        });



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Called once, with allReportees; later pages are shown by notifying this adapter rather than
     * building a new one.
     */
    private void setAdapter(ArrayList<MRResponse> reporteesList) {
        adapter = new ReporteesAdapter(reporteesList,ReporteesActivity.this );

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



}
