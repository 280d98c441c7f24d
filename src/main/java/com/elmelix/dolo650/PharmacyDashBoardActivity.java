/*
 * Shows a grid of eight dashboard tiles and opens a screen for the tapped tile. One tile instead
 * fetches the user's medical representative over the network and offers to phone them. Taps reach
 * callback, the DashBordAdapter.MyListener method this activity implements. callback maps the tile
 * title to an index and then to an Intent. The representative path runs apiCall, then makecall's
 * dialog, then MakePhoneCall. When CALL_PHONE is missing, the number waits in mPhonenumber and
 * onRequestPermissionsResult places the call once permission is granted. Back must be pressed
 * twice within two seconds to leave.
 */
package com.elmelix.dolo650;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.dolo650.adapter.DashBordAdapter;
import com.elmelix.dolo650.models.DashBoardModel;
import com.elmelix.dolo650.models.Item;
import com.elmelix.dolo650.models.MyMrResponse;
import com.elmelix.dolo650.models.Pharmacy;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PharmacyDashBoardActivity extends AppCompatActivity implements DashBordAdapter.MyListener{
        private List<DashBoardModel> dashBoardModels;
        private DashBordAdapter dashBordAdapter;
        private static final int CAMERA = 1;
        private static final int CALL = 2;
         GridView gridView;
        /**
         * Builder and dialog for the representative popup; alertDialog is kept so a denied call
         * permission can close the popup.
         */
        private AlertDialog.Builder dialogBuilder;
        private AlertDialog alertDialog;
        private ProgressBar mProgressBar;
        private static final String TAG = "Pharmacy";
        /**
         * Carries the number across the asynchronous permission request, since
         * onRequestPermissionsResult does not receive it.
         */
        private String mPhonenumber;

        private Button call;
        private TextView nameView,phoneView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            mProgressBar = findViewById(R.id.mymrprogress);
            // Must run before the adapter is built, because it is what assigns dashBoardModels.
            loadData();
            dashBordAdapter = new DashBordAdapter(this,dashBoardModels);
            gridView = findViewById(R.id.gridview);
            gridView.setAdapter(dashBordAdapter);

        }

        /**
         * Builds the tiles in display order. Each title must match a case string in callback
         * exactly, because taps are dispatched by title, not by grid position.
         */
        private  void loadData(){

            dashBoardModels = new ArrayList<>();
            DashBoardModel dashBoardModel = new DashBoardModel();
            dashBoardModel.setTitle("My Rewards");
            dashBoardModel.setImage(R.drawable.promoo);
            dashBoardModels.add(dashBoardModel);

            dashBoardModel = new DashBoardModel();
            dashBoardModel.setTitle("Redeem Rewards");
            dashBoardModel.setImage(R.drawable.redeem);
            dashBoardModels.add(dashBoardModel);

            dashBoardModel = new DashBoardModel();
            dashBoardModel.setTitle("My Medical Rep");
            dashBoardModel.setImage(R.drawable.mymedicalrep);
            dashBoardModels.add(dashBoardModel);

            dashBoardModel = new DashBoardModel();
            dashBoardModel.setTitle("Profile");
            dashBoardModel.setImage(R.drawable.myprofile);
            dashBoardModels.add(dashBoardModel);

            dashBoardModel = new DashBoardModel();
            dashBoardModel.setTitle("Contact Us");
            dashBoardModel.setImage(R.drawable.contact);
            dashBoardModels.add(dashBoardModel);

            dashBoardModel = new DashBoardModel();
            dashBoardModel.setTitle("Terms & Conditions");
            dashBoardModel.setImage(R.drawable.tc);
            dashBoardModels.add(dashBoardModel);

            dashBoardModel = new DashBoardModel();
            dashBoardModel.setTitle("Feedback");
            dashBoardModel.setImage(R.drawable.feedback);
            dashBoardModels.add(dashBoardModel);

            dashBoardModel = new DashBoardModel();
            dashBoardModel.setTitle("Redeemed Gift");
            dashBoardModel.setImage(R.drawable.redeem);
            dashBoardModels.add(dashBoardModel);

        }

        /**
         * The position argument is ignored; the tile's title alone picks the action.
         */
        @Override
        public void callback(DashBoardModel dashBoardModel,int position) {

            Intent intent = null;
            int pos=-1;

            // A title with no matching case leaves pos at -1, so no action case runs and intent
            // stays null. For example, "Profile" gives 3, which opens ProfileActivity.
            switch (dashBoardModel.getTitle()){
                case "My Rewards":
                    pos = 0;
                    break;
                case "Redeem Rewards":
                    pos = 1;
                    break;

                case "My Medical Rep":
                    pos = 2;
                    break;

                case "Profile":
                    pos = 3;
                    break;

                case "Contact Us":
                    pos = 4;
                    break;

                case "Terms & Conditions":
                    pos = 5;
                    break;

                case "Feedback":
                    pos = 6;
                    break;

                case "Redeemed Gift":
                    pos = 7;
                    break;

            }

            switch (pos){

                case 0:
                    intent = new Intent(this, Promo_CodeActivity.class);
                    break;
                case 1:
                    intent = new Intent(this, RedeemActivity.class);
                    break;
                // The representative tile starts no Intent. It shows the progress bar and calls
                // apiCall only when online; offline it hides the bar again and shows a toast.
                case 2:
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (NetworkHelper.isOnline(this)) {
                        apiCall();
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(this, "Please check your internet connection or try again after some time", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    intent = new Intent(this, ProfileActivity.class);
                    break;
                case 4:
                    intent = new Intent(this, ContactActivity.class);
                    break;
                case 5:
                    intent = new Intent(this, TCActivity.class);
                    break;
                case 6:
                    intent = new Intent(this, FeedbackActivity.class);
                    break;
                case 7:
                    intent = new Intent(this, RedeemedGiftListActivity.class);
                    break;

            }

            // intent is still null for the representative tile and for unknown titles, so nothing
            // is started for them.
            if (intent != null) {
                startActivity(intent);
            }

        }

        /**
         * Reads the token and the "mrcode" value from shared preferences, each defaulting to an
         * empty string. It wraps the code in an Item and enqueues getMymr asynchronously. Both
         * callbacks hide the progress bar.
         */
        private void apiCall() {
            mProgressBar.setVisibility(View.VISIBLE);
            String token = SharedPrefsHelper.getInstance().get("token","");
            String mrCode = SharedPrefsHelper.getInstance().get("mrcode", "");
            Item item = new Item();
            item.setMrCode(mrCode);
                    DoloApp.getRetrofit()
                    .create(ApiService.class)
                            .getMymr(token,item)
                            .enqueue(new Callback<MyMrResponse>() {
                                @Override
                                public void onResponse(Call<MyMrResponse> call, Response<MyMrResponse> response) {
                                    mProgressBar.setVisibility(View.GONE);
                                    // The popup opens only for a successful response whose data is
                                    // non-null; any other outcome just ends with the bar hidden
                                    // and no message.
                                    if (response.isSuccessful()) {
                                        MyMrResponse body = response.body();
                                        Pharmacy pharmacy = body.getData();

                                        if(pharmacy != null){

                                            makecall(pharmacy);

                                        }

                                    }
                                }

                                @Override
                                public void onFailure(Call<MyMrResponse> call, Throwable t) {
                                    mProgressBar.setVisibility(View.GONE);

                                }
                            });

        }

        /**
         * Inflates the representative layout and fills in the name and number. The call button
         * passes that same number to MakePhoneCall. The shown dialog is stored in alertDialog for
         * later dismissal. An exception while building or showing the dialog is printed, and no
         * popup appears.
         */
        private void makecall(final Pharmacy pharmacy) {

            try {

                dialogBuilder = new AlertDialog.Builder(PharmacyDashBoardActivity.this);

                View dialogView = getLayoutInflater().inflate(R.layout.activity_my_medical_rep, null);

                dialogBuilder.setView(dialogView);

                call = dialogView.findViewById(R.id.call);
                nameView=dialogView.findViewById(R.id.mrname);
                phoneView=dialogView.findViewById(R.id.mrnumber);


                nameView.setText(pharmacy.getName());
                phoneView.setText(pharmacy.getMobilenumber());

                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MakePhoneCall(pharmacy.getMobilenumber());

                    }
                });

                alertDialog = dialogBuilder.create();
                alertDialog.show();

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Set by the first back press and cleared by a delayed task 2000 ms later.
         */
        boolean doubleBackToExitPressedOnce = false;


        /**
         * Without CALL_PHONE it only asks for the permission under request code 0 and returns; the
         * call is then made in onRequestPermissionsResult. With the permission it dials a tel: URI
         * at once, but only if some activity resolves the intent.
         */
        public void MakePhoneCall(String number) {
            mPhonenumber=number;
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        0);
            }
            else {
                final Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.fromParts("tel", number, null));
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);

            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only request code 0 is handled, the code MakePhoneCall uses. On a grant it dials the
            // stored mPhonenumber. On a denial or a cancelled request, which gives empty result
            // arrays, it shows a toast and closes the representative popup.
            switch (requestCode) {
                case 0: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && permissions[0].equalsIgnoreCase(Manifest.permission.CALL_PHONE)
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        final Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.fromParts("tel", mPhonenumber, null));
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }


                    }
                    else {
                        Log.d(TAG ,"denied permission");
                        Toast.makeText(this, "permission denied", Toast.LENGTH_SHORT).show();
                        alertDialog.dismiss();

                    }
                    return;
                }

            }
        }


        /**
         * The first press sets the flag and shows a toast; a second press before the reset exits.
         * For example, presses at 0 ms and 1500 ms leave the screen, while a second press at 2500
         * ms only shows the toast again.
         */
        @Override
        public void onBackPressed() {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }

    }
