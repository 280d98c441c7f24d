/*
 * Lets the user add reward points either by typing a promo code or by scanning a code with the
 * camera, and shows the balance saved in SharedPrefsHelper under "rewardpoints". A typed code goes
 * straight to the addCoupon call. Scanned text comes from the barcode reader result or from a
 * "code" intent extra; split_code cuts it into a coupon code and a batch, adds the location held
 * in LocationHandler.mylocation, and sends it to validateQRCode. Both calls send the saved "token"
 * and hide the progress bar in every callback, and on success they write the returned points to
 * preferences and to the balance view.
 */
package com.elmelix.dolo650;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.elmelix.dolo650.barcode_reader.BarcodeReaderActivity;
import com.elmelix.dolo650.models.Item;
import com.elmelix.dolo650.models.ResponseCoupon;
import com.elmelix.dolo650.models.ScannedQR;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.LocationHandler;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Promo_CodeActivity extends AppCompatActivity {

    private  EditText etPromocode;
    private Button btnAddPromocode;
    private String mPromocode;

    private ProgressBar mProgressBar;
    private TextView mReedemPoints, mReedemAction;

    private ImageView scanImage ;
    /**
     * Built when the activity is created; onCreate and both scan entry points call its
     * setUpGClient, while the location itself is read from the static LocationHandler.mylocation.
     */
    LocationHandler locationHandler = new LocationHandler(Promo_CodeActivity.this);

    /**
     * Request code for starting activity.
     */
    private static final int BARCODE_READER_ACTIVITY_REQUEST = 1208;

    /**
     * Request code for the single combined camera and location permission prompt made in
     * checkAndRequestPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Raw text delivered through the "code" intent extra; stays null when the activity starts
     * without extras.
     */
    String Scanned_String = null ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo__code);

        etPromocode = findViewById(R.id.editText);
        btnAddPromocode = findViewById(R.id.btn_add_points);

        mProgressBar = findViewById(R.id.addprogress);
        mReedemPoints = findViewById(R.id.txt_redeem_points);

        mReedemAction = findViewById(R.id.txt_redeem);
        scanImage = findViewById(R.id.iv_scan);

        getSupportActionBar().setTitle("Promo Code");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnAddPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Input is trimmed first, so a code made only of spaces counts as empty and is
                // rejected with the toast below without any network call.
                mPromocode = etPromocode.getText().toString().trim();
                if (!TextUtils.isEmpty(mPromocode)){

                    // Progress shows before the online check; the offline branch hides it again,
                    // and on the online path the sendPromocode callbacks hide it.
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (NetworkHelper.isOnline(Promo_CodeActivity.this)) {
                        sendPromocode(mPromocode);
                    }
                    else {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(Promo_CodeActivity.this,"Please check your internet connection or try again after some time",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(Promo_CodeActivity.this, "Please Enter the Promo code , it cannot be empty",Toast.LENGTH_SHORT).show();
                }
            }
        });



        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The reader is started only when a location is already held, because split_code
                // attaches its latitude and longitude to the request; otherwise this tap only asks
                // LocationHandler to set up again and the user must tap once more.
                if(LocationHandler.mylocation!=null){

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Any fragment in fm_container is removed first and committed with
                    // commitAllowingStateLoss, so the commit does not throw if state was already
                    // saved; then the reader is started for a result.
                    Fragment oldFrag = fragmentManager.findFragmentById(R.id.fm_container);
                    if (oldFrag != null) {
                        fragmentTransaction.remove(oldFrag);
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                    launchBarCodeActivity();

                }else{

                    locationHandler.setUpGClient();
                }

            }
        });

        // The balance shown comes from preferences, with an empty string if nothing was saved yet,
        // and the view is disabled so it is for display only.
        String  rewardPoints = SharedPrefsHelper.getInstance().get("rewardpoints",  "");

        mReedemPoints.setText(rewardPoints);

        mReedemPoints.setEnabled(false);

        mReedemAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the redeem screen and finishes this one, so going back from there does not
                // return here.
                Intent intent = new Intent(Promo_CodeActivity.this, RedeemActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // When started with extras, the "code" extra is parsed at once, before setUpGClient below,
        // so a location must already be held in the static field or split_code ends in the Invalid
        // QR toast.
        if(getIntent().getExtras()!=null){

            Scanned_String = getIntent().getStringExtra("code");
            split_code(Scanned_String);

        }


        // Location setup and the permission check both run on every creation;
        // checkAndRequestPermissions prompts only for permissions not yet granted.
        locationHandler.setUpGClient();
        checkAndRequestPermissions();

    }


    /**
     * Parses scanned text into a 12-character coupon code and a batch, then sends both with the
     * current coordinates. Example: in "X21ABCDEFGHIJKL10B7", "21" sits at index 1, so the code is
     * characters 3 to 14, "ABCDEFGHIJKL"; the remainder "10B7" has "10" at index 0, so the batch
     * becomes "B7".
     */
    public void split_code(String CODE) {
        mProgressBar.setVisibility(View.VISIBLE);
        try{

            String sCODE = CODE;
            String code = "";
            String batch = "";

            // indexOf finds the first "21"; if it is at neither 0 nor 1, code and batch stay empty
            // and those empty values are still sent.
            int codeTagIndex = sCODE.indexOf("21");

            if (codeTagIndex == 1) {
                code = sCODE.substring(3, 15); //substring to retrieve coupon code
                sCODE = sCODE.substring(15);   //remainder holding the batch

                int batchTagIndex = sCODE.indexOf("10");

                // With "10" at index 1 the batch starts after three characters, and with "10" at
                // index 0 after two; any other position leaves the batch empty.
                if (batchTagIndex ==1) {
                    // substring to retrieve batch
                    batch = sCODE.substring(3);    //substring to retrieve batch
                }
                else if (batchTagIndex == 0) {
                    // substring to retrieve batch
                    batch = sCODE.substring(2);    //substring to retrieve batch
                }
            }
            else if (codeTagIndex == 0) {
                // substring to retrieve coupon code
                code = sCODE.substring(2, 14);    //substring to retrieve code
                // Here the code ends at index 14 and the remainder starts at 16, so characters 14
                // and 15 are dropped: "21ABCDEFGHIJKLxx10B7" gives code "ABCDEFGHIJKL" and
                // remainder "10B7".
                sCODE = sCODE.substring(16);      //remainder holding the batch

                int batchTagIndex = sCODE.indexOf("10");

                if (batchTagIndex ==1) {
                    // substring to retrieve batch
                    batch = sCODE.substring(3);    //substring to retrieve batch
                }
                else if (batchTagIndex == 0) {
                    // substring to retrieve batch
                    batch = sCODE.substring(2);    //substring to retrieve batch
                }
            }

            ScannedQR scannedQR = new ScannedQR();
            scannedQR.setCouponCode(code);
            scannedQR.setBatch(batch);
            // Coordinates come from the static LocationHandler.mylocation; if it is null, the
            // NullPointerException is caught below like any parsing error.
            scannedQR.setLat( String.valueOf(LocationHandler.mylocation.getLatitude()));
            scannedQR.setLon(String.valueOf(LocationHandler.mylocation.getLongitude()));

            validate_scannned_code(scannedQR);
        }
        catch (Exception ex)
        {
            // Any failure above hides the progress bar and shows Invalid QR without calling the
            // server. This includes a string too short for the substring bounds, a null input or a
            // missing location.
            ex.printStackTrace();
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext() , "Invalid QR",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the typed code to addCoupon with the saved token; the request runs asynchronously, and
     * both callbacks hide the progress bar shown by the click handler.
     */
    private void sendPromocode(String promocode) {

        Item item = new Item();
        item.setCouponCode(promocode);
       String token =  SharedPrefsHelper.getInstance().get("token",  "");


        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        Call<ResponseCoupon> couponResponseCall = apiService.addCoupon(token,item);

        couponResponseCall.enqueue(new Callback<ResponseCoupon>() {
            @Override
            public void onResponse(Call<ResponseCoupon> call, Response<ResponseCoupon> response) {
                mProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful()){

                    ResponseCoupon couponResponse = response.body();

                    String message = couponResponse.getMessage();

                    Item item = couponResponse.getData();

                    // Points are updated only when the reply carries data, but the server message
                    // is shown either way.
                    if (item!=null){

                        String rewardpoints = item.getRewardpoints();
                    SharedPrefsHelper.getInstance().save("rewardpoints", rewardpoints);
                        mReedemPoints.setText(rewardpoints);

                    }

                    Toast.makeText(Promo_CodeActivity.this, message, Toast.LENGTH_SHORT).show();

                }else {

                    // Only a 403 reply gets a message; other error codes just hide the progress
                    // bar.
                    if (response.code()==HttpURLConnection.HTTP_FORBIDDEN){

                        Toast.makeText(Promo_CodeActivity.this, "Coupon invalid", Toast.LENGTH_SHORT).show();
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseCoupon> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                // Network or conversion failures show the throwable's own message.
                Toast.makeText(Promo_CodeActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });


    }



    /**
     * Sends the parsed coupon, batch and coordinates to validateQRCode with the saved token; the
     * reply's status field, not only the HTTP code, decides between adding points and showing the
     * server message.
     */
    private void validate_scannned_code(ScannedQR scannedQR) {


        String token =  SharedPrefsHelper.getInstance().get("token",  "");


        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        Call<ResponseCoupon> couponResponseCall = apiService.validateQRCode(token,scannedQR);

        couponResponseCall.enqueue(new Callback<ResponseCoupon>() {
            @Override
            public void onResponse(Call<ResponseCoupon> call, Response<ResponseCoupon> response) {
                mProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful()){

                    ResponseCoupon couponResponse = response.body();

                    // A status of 0 shows only the server message; any other status is handled as
                    // success.
                    if (couponResponse.getStatus()!=0){

                        Item item = couponResponse.getData();

                        // Failures while applying the points, such as a reply without data, are
                        // only printed, so the success toast is skipped and the balance is left
                        // unchanged.
                        try{

                            mReedemPoints.setText(""+item.getRewardpoints());
                            SharedPrefsHelper.getInstance().save("rewardpoints", item.getRewardpoints());
                            Toast.makeText(Promo_CodeActivity.this, "  points added successfully", Toast.LENGTH_SHORT).show();

                        }catch (Exception ex){

                            ex.printStackTrace();
                        }


                    }
                    else {

                        String message = couponResponse.getMessage();

                        Toast.makeText(Promo_CodeActivity.this,(message), Toast.LENGTH_SHORT).show();
                    }



                }else {

                    if (response.code()==HttpURLConnection.HTTP_FORBIDDEN){

                        Toast.makeText(Promo_CodeActivity.this, "Coupon invalid ", Toast.LENGTH_SHORT).show();
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseCoupon> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(Promo_CodeActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The up arrow behaves like the back key; other items go to the default handling.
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
     * Same flow as the scan icon's click listener: it launches the reader only when a location is
     * held and otherwise asks LocationHandler to set up again.
     */
    public void scan(View view) {

        if(LocationHandler.mylocation!=null){

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment oldFrag = fragmentManager.findFragmentById(R.id.fm_container);
            if (oldFrag != null) {
                fragmentTransaction.remove(oldFrag);
            }
            fragmentTransaction.commitAllowingStateLoss();
            launchBarCodeActivity();

        }else{

            locationHandler.setUpGClient();
        }

    }

    /**
     * Launches the barcode reader activity.
     */
    private void launchBarCodeActivity() {

        // The result comes back to onActivityResult under BARCODE_READER_ACTIVITY_REQUEST.
        startActivityForResult(BarcodeReaderActivity.getLaunchIntent(this, true, false), BARCODE_READER_ACTIVITY_REQUEST);
    }


    /**
     * Collects camera, fine location and coarse location permissions that are not granted and asks
     * for them in one prompt. It returns false when a prompt was shown, and true when all were
     * already granted or the check threw.
     */
    private  boolean checkAndRequestPermissions() {

        try{

            int permissionCAMERA = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            int lpermissionCoorseLocation = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int lpermissionFineLocation = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            List<String> listPermissionsNeededC = new ArrayList<>();
            if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeededC.add(Manifest.permission.CAMERA);
            }
            if (lpermissionFineLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeededC.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (lpermissionCoorseLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeededC.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (!listPermissionsNeededC.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeededC.toArray(new String[listPermissionsNeededC.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Receives the result from a previous call to {@link #startActivityForResult(Intent, int)}.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for the reader's request code that carries data is parsed; the
        // barcode's raw value passes through String.valueOf, so a null raw value becomes the text
        // "null".
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == BARCODE_READER_ACTIVITY_REQUEST && data != null) {
                Barcode barcode = data.getParcelableExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE);
                split_code(String.valueOf(barcode.rawValue));

            }
        } else {
            // A cancelled or failed result warns only when the reader returned data; without data
            // it ends silently.
            if (data != null) {
                Toast.makeText(this, "Error in  scanning",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
