/*
 * Grid home screen for medical rep users, built like the manager one. loadData fills five tiles,
 * DashBordAdapter shows them in gridview1 and calls back with the tapped model, and callback opens
 * a screen by the tile's title. Its first tile leads to PharmaciesActivity instead of a reportees
 * list. A title with no matching case opens nothing, and leaving needs two Back presses within two
 * seconds.
 */
package com.elmelix.dolo650;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.Toast;

import com.elmelix.dolo650.adapter.DashBordAdapter;
import com.elmelix.dolo650.models.DashBoardModel;

import java.util.ArrayList;
import java.util.List;

public class MedicalRepDashBoardActivity extends AppCompatActivity implements DashBordAdapter.MyListener {
    private List<DashBoardModel> dashBoardModels;
    private DashBordAdapter dashBordAdapter;
    GridView gridView;
    /**
     * This is set by the first Back press and cleared two seconds later by a delayed runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_rep);
        // The list must exist before the adapter is constructed from it on the next line.
        loadData();
        dashBordAdapter = new DashBordAdapter(this, dashBoardModels);
        gridView = findViewById(R.id.gridview1);
        gridView.setAdapter(dashBordAdapter);
    }

    /**
     * Tile order here is the grid order. Each title is matched literally in callback, so the two
     * must stay in step.
     */
    private void loadData() {
        dashBoardModels = new ArrayList<>();
        DashBoardModel dashBoardModel = new DashBoardModel();
        dashBoardModel.setTitle("Pharmacy List");
        dashBoardModel.setImage(R.drawable.pharmacylist);

        dashBoardModels.add(dashBoardModel);

        DashBoardModel dashBoardModel2 = new DashBoardModel();
        dashBoardModel2.setTitle("Profile");
        dashBoardModel2.setImage(R.drawable.myprofile);

        dashBoardModels.add(dashBoardModel2);

        DashBoardModel dashBoardModel6 = new DashBoardModel();
        dashBoardModel6.setTitle("Contact Us");
        dashBoardModel6.setImage(R.drawable.contact);

        dashBoardModels.add(dashBoardModel6);

        DashBoardModel dashBoardModel7 = new DashBoardModel();
        dashBoardModel7.setTitle("Terms & Conditions");
        dashBoardModel7.setImage(R.drawable.tc);

        dashBoardModels.add(dashBoardModel7);

        DashBoardModel dashBoardModel10 = new DashBoardModel();
        dashBoardModel10.setTitle("Feedback");
        dashBoardModel10.setImage(R.drawable.feedback);

        dashBoardModels.add(dashBoardModel10);



    }

    @Override
    public void callback(DashBoardModel dashBoardModel, int position) {
        Intent intent = null;
        switch (dashBoardModel.getTitle()) {
            case "Pharmacy List":
                intent = new Intent(MedicalRepDashBoardActivity.this, PharmaciesActivity.class);
                break;

            case "Profile":
                intent = new Intent(MedicalRepDashBoardActivity.this, ProfileActivity.class);

                Bundle bundle1 = new Bundle();
                // The Profile tile passes the extra profile=redeem to ProfileActivity.
                bundle1.putString("profile", "redeem");
                intent.putExtras(bundle1);
                break;
            case "Contact Us":
                intent = new Intent(MedicalRepDashBoardActivity.this, ContactActivity.class);
                break;
            case "Feedback":
                intent = new Intent(MedicalRepDashBoardActivity.this, FeedbackActivity.class);
                break;
            case "Terms & Conditions":
                intent = new Intent(MedicalRepDashBoardActivity.this, TCActivity.class);
                break;

            default:
                intent = null;
        }
        // intent is null only via the default branch, which makes an unmatched title a no-op.
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // On the second press within the window, the superclass handles Back and the activity
        // finishes.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Example: Back, then Back again 1 s later, exits. A gap of 3 s shows the toast twice,
        // because the flag is reset after 2 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
