/*
 * Shows products from three parallel arrays in a RecyclerView: an image resource id, a name and a
 * price, all at the same index. onCreateViewHolder inflates a product card and MyHolder looks up
 * its three views once. onBindViewHolder then copies the values for a position into those cached
 * views.
 */
package com.elmelix.dolo650;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterProductList extends RecyclerView.Adapter<AdapterProductList.MyHolder>
{
    private String[] name;
    private String[] price;
    private Context context;
    private int[] images;

    public AdapterProductList(Context context, int[] images, String[] name, String[] price) {
        this.context = context;
        this.images = images;
        this.name = name;
        this.price = price;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product_list_layout, null);
        MyHolder vh = new MyHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.img.setImageResource(images[position]);
        holder.txt.setText(name[position]);
        holder.txt1.setText(price[position]);
    }

    @Override
    public int getItemCount() {
        return name.length;
    }

    public static class MyHolder extends RecyclerView.ViewHolder
    {
        public ImageView img;
        public TextView txt;
        public TextView txt1;

        /**
         * Looks the child views up once when the holder is created, so binding a recycled row does
         * no further lookups.
         */
        public MyHolder(View view)
        {
            super(view);
            img = view.findViewById(R.id.product_image);
            txt = view.findViewById(R.id.product_name);
            txt1 = view.findViewById(R.id.product_price);
        }
    }
}
