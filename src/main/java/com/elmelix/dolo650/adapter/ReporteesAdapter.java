/*
 * Shows MRResponse entries as rows with a name, a state and two count/label pairs. What the pairs
 * show depends on getMr_count. When it is above zero they show the shop count and the reportee
 * count. Otherwise the same two slots show shop points and shop count, with their labels swapped
 * to match. Counts arrive as strings and are set as text directly.
 */
package com.elmelix.dolo650.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelix.dolo650.R;
import com.elmelix.dolo650.models.MRResponse;

import java.util.List;

public class ReporteesAdapter extends BaseAdapter {
    private List<MRResponse> mr_lists;
    private Context context;

    public ReporteesAdapter(List<MRResponse> mr_lists, Context context)
    {
        this.mr_lists = mr_lists;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mr_lists.size();
    }

    @Override
    public Object getItem(int position) {
        return mr_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MRResponse reportee = mr_lists.get(position);
        ViewHolder viewHolder;
        // Inflates the row and caches its child views in the tag; recycled rows skip this step.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_reportees_layout, parent,false);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.address = convertView.findViewById(R.id.address);
            viewHolder.mr_count = convertView.findViewById(R.id.mr_count);
            viewHolder.shops_count = convertView.findViewById(R.id.shops_count);
            viewHolder.mr_name = convertView.findViewById(R.id.mr_name);
            viewHolder.shop_name = convertView.findViewById(R.id.shop_name);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(reportee.getName());
        viewHolder.address.setText(reportee.getState());
        // The count string must be an integer; non-numeric text or null throws
        // NumberFormatException out of getView.
        if (Integer.parseInt(reportee.getMr_count()) > 0) {
            try {
                viewHolder.shops_count.setText(reportee.getPharmacy_count());
                viewHolder.mr_count.setText(reportee.getMr_count());
                int myNum = 0;
                try {
                    myNum = Integer.parseInt(reportee.getMr_count());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The label agrees with the number: "1" gives "Reportee" and "3" gives
                // "Reportees".
                if (myNum > 1) {
                    viewHolder.mr_name.setText("Reportees");
                } else {
                    viewHolder.mr_name.setText("Reportee");
                }
                viewHolder.shop_name.setText("Shops");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // With no reportees, the mr_count slot shows the shop count labelled "Shops" and the
            // shops_count slot shows points labelled "Points".
            viewHolder.shops_count.setText(reportee.getPharmacy_points());
            viewHolder.mr_count.setText(reportee.getPharmacy_count());
            viewHolder.shop_name.setText("Points");
            viewHolder.mr_name.setText("Shops");
        }
        return convertView;
    }

    private class ViewHolder
    {
        public TextView name;
        public TextView address;
        private TextView mr_count;
        private TextView mr_name;
        private TextView shops_count;
        private TextView shop_name;
    }
}
