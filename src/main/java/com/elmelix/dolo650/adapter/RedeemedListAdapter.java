/*
 * Lists redeemed rewards with their name, image, reformatted reward date and received status, and
 * lets the user tick at most one entry that is not yet received. The chosen row is held in
 * selectedPosition, where -1 means none. getView reads it on every bind and writes the matching
 * checked flag into each RedeemedList model. The checkbox click listener updates it and calls
 * notifyDataSetChanged so every visible row redraws with the new choice.
 */
package com.elmelix.dolo650.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmelix.dolo650.R;
import com.elmelix.dolo650.models.RedeemedList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedeemedListAdapter extends BaseAdapter  {
    private List<RedeemedList> redeemed_lists;
    private Context context;
    /**
     * Index of the single ticked row, or -1 when no row is ticked.
     */
    private int selectedPosition = -1;

    public RedeemedListAdapter(List<RedeemedList> redeemed_lists, Context context)
    {
        this.redeemed_lists = redeemed_lists;
        this.context = context;
    }

    @Override
    public int getCount() {
        return redeemed_lists.size();
    }

    @Override
    public Object getItem(int position) {
        return redeemed_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RedeemedList redeemedItem = redeemed_lists.get(position);
        ViewHolder viewHolder;
        // Inflates a row and caches its child views in a ViewHolder stored as the view's tag,
        // which is reused when the ListView recycles the row.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.redeemed_list, parent,false);
            viewHolder.item_id = convertView.findViewById(R.id.item_id);
            viewHolder.item_received = convertView.findViewById(R.id.item_received);
            viewHolder.daterewarded = convertView.findViewById(R.id.item_daterewarded);
            viewHolder.item_image = convertView.findViewById(R.id.item_image);
            viewHolder.item_check = convertView.findViewById(R.id.item_check);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (redeemedItem != null)
        {
            viewHolder.item_id.setText(redeemedItem.getName());
            String old_date = redeemedItem.getDaterewarded();

            // Timestamps in year-month-day 24-hour form are shown as day, short month name, year
            // and 12-hour time with AM/PM.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy h:mm a");

            Date newDate = null;
            String date = null;
            try
            {
                newDate = sdf.parse(old_date);
                date = sdf1.format(newDate);
            }
            catch (ParseException e)
            {
                // On a parse failure date stays null, so the date field is given null text.
                e.printStackTrace();
            }

            viewHolder.daterewarded.setText(date);
            // A received value of "0" means not yet received, shown with a green label and a
            // visible checkbox. Any other value gives a red label and hides the checkbox.
            if (redeemedItem.getReceived().equals("0")) {
                viewHolder.item_received.setText("Not\nReceived");
                viewHolder.item_received.setTextColor(Color.parseColor("#71a638"));
                viewHolder.item_check.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_received.setText("Received");
                viewHolder.item_received.setTextColor(Color.RED);
                viewHolder.item_check.setVisibility(View.INVISIBLE);
            }
            // The checkbox state comes from selectedPosition on each bind rather than from the
            // recycled view, and it is mirrored into the model so callers can read which item is
            // checked. With selectedPosition 2, only row 2's model ends up with checked true.
            if (position == selectedPosition) {
                viewHolder.item_check.setChecked(true);
                redeemed_lists.get(position).setChecked(true);
            } else {
                viewHolder.item_check.setChecked(false);
                redeemed_lists.get(position).setChecked(false);
            }
            try
            {
                Glide.with(context)
                        .load("http://rewards-api.example"+redeemedItem.getImage())
                        .into(viewHolder.item_image);
            }
            catch (Exception e)
            {

            }
            // Set again on every bind so the listener refers to the position this recycled view
            // now shows.
            viewHolder.item_check.setOnClickListener(onStateChangedListener(viewHolder.item_check, position));
        }
        return convertView;
    }

    /**
     * Builds the click handler for one row's checkbox.
     */
    private View.OnClickListener onStateChangedListener(final CheckBox checkBox, final int position)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Ticking a not-received row makes it the selection and unticking clears it.
                // Ticking row 3 while row 1 is selected sets selectedPosition to 3, and the
                // refresh unticks row 1 and sets its model flag to false. A received row is forced
                // back to unticked.
                if (redeemed_lists.get(position).getReceived().equals("0")) {
                    if (checkBox.isChecked()) {
                        selectedPosition = position;
                    } else {
                        selectedPosition = -1;
                    }
                    notifyDataSetChanged();
                } else {
                    checkBox.setChecked(false);
                }
            }
        };
    }

    private class ViewHolder
    {
        private TextView item_id;
        public TextView item_received;
        public TextView daterewarded;
        private ImageView item_image;
        private CheckBox item_check;
    }
}
