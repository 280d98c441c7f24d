/*
 * A fragment showing one message and one image, both taken from its arguments bundle. newInstance
 * stores the text and a drawable resource id under KEY_MESSAGE and KEY_IMAGE. onCreateView reads
 * the same keys back when it inflates fragment_simple and fills its text and image views.
 */
package com.elmelix.dolo650;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SimpleFragment extends Fragment {
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_IMAGE = "image";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_simple, container, false);

        TextView textView=v.findViewById(R.id.textview_in_fragment);
        ImageView imageView=v.findViewById(R.id.image_awards);

        String message = getArguments().getString(KEY_MESSAGE);
        // The int is used as a drawable resource id, so it must name an existing drawable.
        int images = getArguments().getInt(KEY_IMAGE);
        textView.setText(message);
        imageView.setImageResource(images);

        return v;
    }
    public static Fragment newInstance(String msg, int images){
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, msg);
        args.putInt(KEY_IMAGE, images);
        Fragment fragment = new SimpleFragment();
        fragment.setArguments(args);
        return fragment;
    }



}
