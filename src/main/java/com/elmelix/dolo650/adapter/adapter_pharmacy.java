/*
 * Binds Pharmacy records into a RecyclerView, one row per pharmacy showing name, address, zip code
 * and reward points. Tapping a row opens PharmacyEditActivity from the constructor's context, with
 * the pharmacy id passed in the "user_id" extra.
 */
package com.elmelix.dolo650.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelix.dolo650.PharmacyEditActivity;
import com.elmelix.dolo650.R;
import com.elmelix.dolo650.models.Pharmacy;

import java.util.List;

public class adapter_pharmacy extends RecyclerView.Adapter<adapter_pharmacy.ViewHolder> {

    private List<Pharmacy> pharmacies_lists;
    private Context context;

    public adapter_pharmacy(List<Pharmacy> pharmacies_lists, Context context)
    {
        this.pharmacies_lists = pharmacies_lists;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_pharmacies_layout, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Declared final so the click listener below can capture this row's pharmacy.
        final Pharmacy pharm_list = pharmacies_lists.get(position);
        holder.name.setText(pharm_list.getName());
        holder.address.setText(pharm_list.getAddress());
        holder.pincode.setText(pharm_list.getZipcode());
        holder.points.setText(pharm_list.getRewardpoints());
        // Replaced on each bind, so a recycled row always opens the pharmacy it currently shows.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PharmacyEditActivity.class);
                intent.putExtra("user_id",pharm_list.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pharmacies_lists.size();
    }

    /**
     * Holds the row's child views, looked up once when the holder is created and reused on every
     * later bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public TextView address;
        private TextView pincode;
        private TextView points;
        private LinearLayout ll;

        public ViewHolder(View itemView)
        {
            super(itemView);
            name = itemView.findViewById(R.id.pharmacy_name);
            address = itemView.findViewById(R.id.pharmacy_address);
            pincode = itemView.findViewById(R.id.pharmacy_pincode);
            points = itemView.findViewById(R.id.pharmacy_points);
            ll = itemView.findViewById(R.id.ll);
        }
    }
}
