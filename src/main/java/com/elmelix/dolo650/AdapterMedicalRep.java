/*
 * Binds two parallel arrays into list rows: each row is inflated from custom_medical_rep_layout
 * and shows the label at one index beside the drawable resource id at the same index.
 */
package com.elmelix.dolo650;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterMedicalRep extends ArrayAdapter<String>{
    private final Context context;
    private final String[] items;
    private final Integer[] logo;

    public AdapterMedicalRep(Context context, String[] items, Integer[] logo) {
        super(context, R.layout.custom_medical_rep_layout, items);
        this.context = context;
        this.items = items;
        this.logo = logo;
    }
    /**
     * Each call inflates a new row and fills it by position. The row count comes from items, so
     * logo must have at least as many entries as items, or the image lookup throws for the later
     * rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(R.layout.custom_medical_rep_layout, null, true);
        TextView textView = view.findViewById(R.id.text1);

        ImageView imageView = view.findViewById(R.id.image1);

        textView.setText(items[position]);


        imageView.setImageResource(logo[position]);

        return view;
    }

}
