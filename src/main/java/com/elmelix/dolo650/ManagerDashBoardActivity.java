/*
 * Grid home screen for manager users. loadData builds five tiles in a fixed order, and
 * DashBordAdapter shows them in gridview1. The adapter reports a tap back through callback with
 * the tapped model, and callback maps the tile's title to the screen to open. Each title in
 * loadData must match a case label exactly, and a title with no matching case opens nothing.
 * Leaving takes two Back presses within two seconds.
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

public class ManagerDashBoardActivity extends AppCompatActivity implements DashBordAdapter.MyListener {
    private List<DashBoardModel> dashBoardModels;
    private DashBordAdapter dashBordAdapter;
    GridView gridView;
    /**
     * This flag is true only during the two-second window after a first Back press.
     */
    boolean doubleBackToExitPressedOnce = false;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_dash_board);
        // loadData must run before the adapter is built, since the adapter is handed the list it
        // fills.
        loadData();
        dashBordAdapter = new DashBordAdapter(this, dashBoardModels);
        gridView = findViewById(R.id.gridview1);
        gridView.setAdapter(dashBordAdapter);

    }

    /**
     * The title strings also serve as the keys that callback switches on, so renaming a tile here
     * means renaming its case label too.
     */
    private void loadData() {
        dashBoardModels = new ArrayList<>();
        DashBoardModel dashBoardModel = new DashBoardModel();
        dashBoardModel.setTitle("Reportees List");
        dashBoardModel.setImage(R.drawable.pharmacylist);

        dashBoardModels.add(dashBoardModel);

        DashBoardModel dashBoardModel1 = new DashBoardModel();
        dashBoardModel1.setTitle("Profile");
        dashBoardModel1.setImage(R.drawable.myprofile);

        dashBoardModels.add(dashBoardModel1);

        DashBoardModel dashBoardModel5 = new DashBoardModel();
        dashBoardModel5.setTitle("Contact Us");
        dashBoardModel5.setImage(R.drawable.contact);

        dashBoardModels.add(dashBoardModel5);

        DashBoardModel dashBoardModel6 = new DashBoardModel();
        dashBoardModel6.setTitle("Terms & Conditions");
        dashBoardModel6.setImage(R.drawable.tc);

        dashBoardModels.add(dashBoardModel6);

        DashBoardModel dashBoardModel7 = new DashBoardModel();
        dashBoardModel7.setTitle("Feedback");
        dashBoardModel7.setImage(R.drawable.feedback);

        dashBoardModels.add(dashBoardModel7);

    }

    @Override
    public void callback(DashBoardModel dashBoardModel, int position) {
        Intent intent = null;
        // A String switch compares with equals, so a null title would throw a NullPointerException
        // here.
        switch (dashBoardModel.getTitle()) {

            case "Reportees List":
                intent = new Intent(ManagerDashBoardActivity.this, ReporteesActivity.class);
                break;

            case "Profile":
                intent = new Intent(ManagerDashBoardActivity.this, ProfileActivity.class);

                Bundle bundle1 = new Bundle();
                // The Profile tile passes the extra profile=redeem to ProfileActivity.
                bundle1.putString("profile", "redeem");
                intent.putExtras(bundle1);
                break;
            case "Contact Us":
                intent = new Intent(ManagerDashBoardActivity.this, ContactActivity.class);
                break;
            case "Feedback":
                intent = new Intent(ManagerDashBoardActivity.this, FeedbackActivity.class);
                break;
            case "Terms & Conditions":
                intent = new Intent(ManagerDashBoardActivity.this, TCActivity.class);
                break;

            default:
                intent = null;
        }
        // Only the default branch leaves intent null, so an unknown title is ignored rather than
        // crashing startActivity.
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A second press inside the window gets the default Back handling, which finishes this
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Example: Back at 0 s shows the toast, and Back at 1.5 s exits. Back at 2.5 s only shows
        // the toast again, because the flag was reset at 2 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
