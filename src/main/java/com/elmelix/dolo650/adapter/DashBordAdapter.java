/*
 * Feeds an AdapterView with dashboard tiles, each made of an icon resource and a title, and
 * forwards tile clicks to the activity when it implements MyListener. Each position is its own
 * view type, so a recycled view only returns to the position that created it. That keeps the click
 * listener set at inflation correct. ViewHelper caches the two child views in the row's tag.
 */
package com.elmelix.dolo650.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelix.dolo650.R;
import com.elmelix.dolo650.models.DashBoardModel;

import java.util.List;

public class DashBordAdapter extends BaseAdapter {

    private static final String TAG = "DashBordAdapter";
    private Activity activity;
    private List<DashBoardModel> dashBoardModels;
    private MyListener myListener;

    public DashBordAdapter(Activity activity, List<DashBoardModel> dashBoardModels) {
        this.activity = activity;
        this.dashBoardModels = dashBoardModels;
        try {
            // If the activity does not implement MyListener, the cast failure is logged and
            // myListener stays null.
            myListener = (MyListener) activity;
        } catch (Exception e) {
            Log.e(TAG, "DashBordAdapter: " + e.getMessage());
        }

    }

    /**
     * Each item gets its own view type; because getItemViewType returns the position, a row view
     * is reused only for that same position.
     */
    @Override
    public int getViewTypeCount() {
        return dashBoardModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return dashBoardModels.size();
    }

    @Override
    public DashBoardModel getItem(int position) {
        return dashBoardModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }



    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHelper helper = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        if (view == null) {
            helper = new ViewHelper();
            view = inflater.inflate(R.layout.customm_layout, null);
            helper.imageView = view.findViewById(R.id.image);
            helper.textView = view.findViewById(R.id.text);
            // The listener is attached only on first inflation. Capturing position is sound here
            // because this view is recycled only for the same position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myListener.callback(dashBoardModels.get(position),position);
                }
            });
            view.setTag(helper);
        }
        else
        {
            helper = (ViewHelper) view.getTag();
        }
        // getImage is used as a drawable resource id.
        helper.imageView.setImageResource(dashBoardModels.get(position).getImage());
        helper.textView.setText(dashBoardModels.get(position).getTitle());
        return view;
    }

    public static class ViewHelper  {
        public ImageView imageView;
        public TextView textView;
    }

    public interface MyListener {
        void callback(DashBoardModel item, int position);
    }
}
