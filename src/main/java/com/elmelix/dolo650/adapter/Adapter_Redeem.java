/*
 * Shows reward items in a RecyclerView as tiles with a remote image, name and points, and reports
 * taps back to the hosting activity. The activity passed in serves two roles: Glide uses it as the
 * load context, and a cast turns it into the MyListener that receives clicks. Selection state
 * lives on each RewardItem and is read and cleared while binding.
 */
package com.elmelix.dolo650.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmelix.dolo650.R;
import com.elmelix.dolo650.models.RewardItem;

import java.util.List;

public class Adapter_Redeem extends RecyclerView.Adapter<Adapter_Redeem.MyHolder> {

    private static final String TAG  ="AdapterRedeem";
    private Activity activity;
    private List<RewardItem> rewardItems;
    /**
     * The same object as activity, seen through the click callback interface.
     */
    private MyListener myListener;

    public Adapter_Redeem(Activity activity, List<RewardItem> rewardItems) {
        this.activity = activity;
        this.rewardItems = rewardItems;
        // Throws ClassCastException at construction if the activity does not implement MyListener.
        myListener=(MyListener)activity;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_redeem_layout,null);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position)
    {
        // The item's image path is appended to a fixed host to form the full URL that Glide loads.
        String image="http://rewards-api.example"+rewardItems.get(position).getImage();
        RewardItem rewardItem = rewardItems.get(position);
        holder.text_name.setText(rewardItems.get(position).getPoints());
        Glide.with(activity).load(image).into(holder.img);
        // A selected item is drawn at 20% opacity with its tick visible, then its flag is reset to
        // false. A later rebind therefore draws it normally unless the flag is set again first.
        if (rewardItem.isSelected()) {
            if(rewardItem.isSelected()){
                rewardItem.setSelected(false);
                holder.img.setAlpha(.2f);
                holder.tick.setVisibility(View.VISIBLE);
            }
            else {
                rewardItem.setSelected(false);
                holder.img.setAlpha(.2f);
                holder.tick.setVisibility(View.VISIBLE);
            }
        } else {
            holder.img.setAlpha(1f);
            holder.tick.setVisibility(View.INVISIBLE);
        }
        holder.txt.setText(rewardItems.get(position).getName());
        // The listener is replaced on every bind and reports the item and position this holder was
        // last bound for.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myListener.callback(rewardItems.get(position),position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return rewardItems.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder
    {
        ImageView img, tick;
        TextView txt,text_name;
        LinearLayout linearLayout;
        public MyHolder(View itemView)
        {
            super(itemView);
            img=itemView.findViewById(R.id.image_redeem);
            txt=itemView.findViewById(R.id.text_points);
            text_name=itemView.findViewById(R.id.text_name);
            tick = itemView.findViewById(R.id.imgSelected);
            linearLayout=itemView.findViewById(R.id.linearLayoutRedeem);
        }
    }
    /**
     * Implemented by the hosting activity, which is called with the tapped item and its adapter
     * position.
     */
    public interface MyListener
    {
        void callback(RewardItem item, int position);
    }
}
