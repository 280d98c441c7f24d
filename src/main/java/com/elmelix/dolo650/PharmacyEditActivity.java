/*
 * Loads one pharmacy's record into an edit form and sends the edited values back to the server.
 * onCreate first fills the state spinner from the bundled countries.json asset; that setup also
 * installs the listener that refills the city spinner. Only then, when the intent has extras,
 * callPharmacyApi fetches the record and selects its saved state. Through the listener, that
 * selection also picks the saved city. pharmacyModel is shared between the fetch and the listener.
 * Update confirms, validates and then calls callUpdatePharmacyApi, which posts the text fields and
 * spinner selections.
 */
package com.elmelix.dolo650;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.elmelix.dolo650.adapter.StateAdapter;
import com.elmelix.dolo650.models.PharmacyData;
import com.elmelix.dolo650.models.PharmacyModel;
import com.elmelix.dolo650.models.State;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PharmacyEditActivity extends AppCompatActivity {
    private EditText mName, mMail, mAddr;
    private Spinner mState, mCity;
    /**
     * Starts empty. Until the fetch fills it, the listener's get(0) throws, the exception is
     * caught, and no city is preselected.
     */
    private ArrayList<PharmacyModel> pharmacyModel;
    /**
     * Comes from the "user_id" extra and is sent back unchanged in the update request; without
     * extras it stays empty.
     */
    String user_id = "";
    private ProgressBar mUpdateProgress;
    private static final String KEY_STATE = "state";
    private static final String KEY_CITIES = "cities";
    /**
     * Filled in step with states, so the same index refers to the same state in both. statesList
     * also backs the state spinner, so an index found in it is a spinner position.
     */
    final List<State> statesList = new ArrayList<>();
    final List<String> states = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy_edit);

        mName = findViewById(R.id.txt_name);
        mMail = findViewById(R.id.txt_email);
        mAddr = findViewById(R.id.txt_address);
        mState = findViewById(R.id.txt_state);
        mCity = findViewById(R.id.txt_city);
        mUpdateProgress = findViewById(R.id.updateprofileprogress);

        pharmacyModel = new ArrayList<>();

        // Runs before the fetch because getIndex searches statesList and the state listener must
        // exist before the saved state is selected.
        loadfromAssets();
        if (getIntent().getExtras() != null) {
            user_id = getIntent().getStringExtra("user_id");

            getSupportActionBar().setTitle("Update Pharmacy");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            callPharmacyApi(user_id);
        }
    }

    private void callPharmacyApi(String user_Id) {
        mUpdateProgress.setVisibility(View.VISIBLE);

        String token = SharedPrefsHelper.getInstance().get("token", "");

        DoloApp.getRetrofit()
                .create(ApiService.class)
                .get_pharmacy_details(token, user_Id)
                .enqueue(new Callback<PharmacyData>() {
                    @Override
                    public void onResponse(Call<PharmacyData> call, Response<PharmacyData> response) {
                        if (response.isSuccessful()) {
                            PharmacyData response_pharmacy = response.body();
                            if (response_pharmacy != null) {
                                try {
                                    // Only the first element of the returned list is used. Any
                                    // exception here is swallowed, leaving whatever fields were
                                    // already set.
                                    pharmacyModel = response_pharmacy.getData();
                                    mName.setText(pharmacyModel.get(0).getName());
                                    mMail.setText(pharmacyModel.get(0).getEmail());
                                    mAddr.setText(pharmacyModel.get(0).getAddress());

                                    // For example, with states A, B and C and a saved state of
                                    // "B", this gives 1; an unknown state gives 0, the first
                                    // state.
                                    int state_Id = getIndex(pharmacyModel.get(0).getState());
                                    // Selecting the state triggers the state listener, which
                                    // rebuilds the city spinner and preselects the saved city from
                                    // pharmacyModel. That is why pharmacyModel is assigned above
                                    // this line. The listener fires only on a change, so a state
                                    // that is already selected is handed to it directly.
                                    if (state_Id == mState.getSelectedItemPosition()) {
                                        mState.getOnItemSelectedListener().onItemSelected(mState, mState.getSelectedView(), state_Id, state_Id);
                                    }
                                    mState.setSelection(state_Id);

                                } catch (Exception e) {
                                }
                            }
                        }
                        // Hidden after any response, successful or not.
                        mUpdateProgress.setVisibility(View.GONE);
                    }


                    @Override
                    public void onFailure(Call<PharmacyData> call, Throwable t) {
                        mUpdateProgress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Scans all states and returns the last index whose name equals the argument, or 0 when none
     * matches.
     */
    private int getIndex(String state) {
        int stateIndex =0;
        try {
            for (int i = 0; i < statesList.size(); i++) {
                if (statesList.get(i).getStateName().equals(state)) {
                    stateIndex = i;
                }
            }
        } catch (Exception e) {

        }
        return stateIndex;
    }

    /**
     * Searches the cities of state i and returns the last matching index, or 0 when there is no
     * match or the lookup throws.
     */
    private int getIndex(String city, int i) {
        int cityIndex = 0;
        try {
            List<String> citiesList = statesList.get(i).getCities();
            for (int j = 0; j < citiesList.size(); j++) {
                if (citiesList.get(j).equals(city)) {
                    cityIndex = j;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityIndex;
    }

    /**
     * Sends the current field text and spinner selections. The state value is the selected State
     * object's toString(), while the city value is the selected city string itself.
     */
    private void callUpdatePharmacyApi() {
        mUpdateProgress.setVisibility(View.VISIBLE);

        String token = SharedPrefsHelper.getInstance().get("token", "");

        PharmacyModel update_pharmacy = new PharmacyModel();

        update_pharmacy.setUser_id(user_id);
        update_pharmacy.setName(mName.getText().toString());
        update_pharmacy.setEmail(mMail.getText().toString());
        update_pharmacy.setAddress(mAddr.getText().toString());
        update_pharmacy.setState(mState.getSelectedItem().toString());
        update_pharmacy.setCity(mCity.getSelectedItem().toString());

        DoloApp.getRetrofit()
                .create(ApiService.class)
                .pharmacy_updates(token, update_pharmacy)
                .enqueue(new Callback<com.elmelix.dolo650.models.Response>() {
                    @Override
                    public void onResponse(Call<com.elmelix.dolo650.models.Response> call, Response<com.elmelix.dolo650.models.Response> response) {
                        if (response.isSuccessful()) {
                            com.elmelix.dolo650.models.Response update_response = response.body();
                            // Status 1 shows the server's message in a dialog whose Ok button only
                            // closes it; any other status shows the message as a toast. A
                            // non-successful HTTP response just hides the progress bar.
                            if (update_response.getStatus() == 1) {
                                new AlertDialog.Builder(PharmacyEditActivity.this)
                                        .setMessage(update_response.getMessage())
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();

                            } else {
                                Toast.makeText(PharmacyEditActivity.this, update_response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        mUpdateProgress.setVisibility(View.GONE);
                    }


                    @Override
                    public void onFailure(Call<com.elmelix.dolo650.models.Response> call, Throwable t) {
                        mUpdateProgress.setVisibility(View.GONE);
                    }
                });
    }

    public void Update(View view) {
        new AlertDialog.Builder(PharmacyEditActivity.this)
                .setMessage("Are you sure, you want to update this pharmacy ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mName.getText().toString().isEmpty()) {
                            mName.setError("Enter your Name");
                        } else if (!mMail.getText().toString().isEmpty() && !mMail.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                            mMail.setError("Enter Proper Email Id");
                        } else if (mAddr.getText().toString().isEmpty()) {
                            mAddr.setError("Enter Address");
                        } else {
                            callUpdatePharmacyApi();
                        }
                    }
                }).setNegativeButton("No", null).show();
    }
    /**
     * Expects a JSON array of objects, each with a "state" string and a "cities" array, and builds
     * one State per object. A JSONException stops the loop and skips the adapter and listener
     * setup, leaving the state spinner without an adapter.
     */
    private void loadfromAssets() {

        try {
            JSONArray stateArray = new JSONArray(loadJSONFromAsset());
            for (int i = 0; i < stateArray.length(); i++) {
                JSONObject o = stateArray.getJSONObject(i);
                String state = o.getString(KEY_STATE);
                JSONArray citiesArray = o.getJSONArray(KEY_CITIES);
                List<String> cities = new ArrayList<>();
                for (int j = 0; j < citiesArray.length(); j++) {
                    cities.add(citiesArray.getString(j));
                }
                statesList.add(new State(state, cities));
                states.add(state);
            }

            final StateAdapter stateAdapter = new StateAdapter(this, R.layout.state_list, R.id.spinnerText, statesList);
            mState.setAdapter(stateAdapter);
            // Refill the city spinner for the chosen state and preselect the saved city
            mState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Builds a new city adapter each time, which puts the city spinner back on its
                    // first entry before any saved city is applied.
                    List<String> cities = stateAdapter.getItem(position).getCities();
                    ArrayAdapter cityAdapter = new ArrayAdapter<>(PharmacyEditActivity.this, R.layout.city_list, R.id.citySpinnerText, cities);
                    mCity.setAdapter(cityAdapter);

                    try {
                        if (!pharmacyModel.get(0).getCity().isEmpty()) {
                            // The city index is looked up among the selected state's cities, so
                            // the saved city is chosen when the saved state is shown and another
                            // state starts at its first city.
                            int cityIndex = getIndex(pharmacyModel.get(0).getCity(), position);
                            mCity.setSelection(cityIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it as UTF-8.
     * It returns null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow is handled the same way as the back button.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
