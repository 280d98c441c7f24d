/*
 * Splash screen that waits three seconds and then routes the user by flags read from
 * SharedPrefsHelper. A logged-in user goes to a screen chosen by user_type: pharmacy users go to
 * the pharmacy dashboard once registered, or to first-time profile setup if not. Medicalrep users
 * go to the rep dashboard, and any other value, including empty, goes to the manager dashboard. A
 * logged-out user sees the terms screen until the eula flag is set, then the login screen. Every
 * route finishes the splash, so Back does not return to it.
 */
package com.elmelix.dolo650;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.elmelix.dolo650.util.SharedPrefsHelper;

public class FlashActivity extends AppCompatActivity {
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION_CODE = "current_version_code";
    /**
     * This is a field so that onDestroy can cancel the delayed routing posted on it.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);

        handler = new Handler();

         handler.postDelayed(new Runnable() {
            @Override
            public void run() {



                // The flags are read when the delay ends, not in onCreate, so values written
                // during the three seconds are seen.
                boolean registered = SharedPrefsHelper.getInstance().get("registered", false);
                String userGroup =  SharedPrefsHelper.getInstance().get("user_type", "");
                boolean loggedin = SharedPrefsHelper.getInstance().get("loggedin", false);
                boolean isEulaAccepted = SharedPrefsHelper.getInstance().get("eula", false);

                // loggedin is checked before the eula flag, so a logged-in user skips the terms
                // screen whatever that flag holds.
                if (loggedin){

                    // contentEquals matches exactly, case included, so "Pharmacy" or the empty
                    // default falls through to the later branches.
                    if (userGroup.contentEquals("pharmacy")){

                        if (registered){
                            sendToPharmacyDashActivity();
                        } else {
                            Intent intent=new Intent(FlashActivity.this, ProfileFirstTimeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (userGroup.contentEquals("medicalrep")){
                        sendToMedicalDashBoardActivity();
                    } else {
                        sendToManagerDashBoardActivity();
                    }

                } else {
                    if (!isEulaAccepted) {
                        Intent intent=new Intent(FlashActivity.this, TCActivity.class);
                        Bundle bundle=new Bundle();
                        // The extra "from" carries "splash" to TCActivity as the launch source.
                        bundle.putString("from","splash");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent=new Intent(FlashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }


            }
        }, 3000);


    }

    /**
     * A splash left within the delay opens nothing: the pending callback is dropped with it.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void sendToManagerDashBoardActivity() {
        Intent intent=new Intent(FlashActivity.this, ManagerDashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    private void sendToMedicalDashBoardActivity() {

        Intent intent=new Intent(FlashActivity.this, MedicalRepDashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    private void sendToPharmacyDashActivity() {
        Intent intent=new Intent(FlashActivity.this, PharmacyDashBoardActivity.class);
        startActivity(intent);
        finish();

    }

}
