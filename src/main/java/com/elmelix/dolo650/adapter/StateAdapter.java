/*
 * Supplies State entries to a spinner and shows each state's name in the state_list layout, both
 * for the closed spinner and for its drop-down. getItem reads the list passed to the constructor,
 * which is the same list given to ArrayAdapter. Both view methods delegate to initView.
 */
package com.elmelix.dolo650.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elmelix.dolo650.R;
import com.elmelix.dolo650.models.State;

import java.util.ArrayList;
import java.util.List;

public class StateAdapter extends ArrayAdapter<State> {

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<State> stateList = new ArrayList<>();

    public StateAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<State> stateNameList)
    {
        super(context, resource, textViewResourceId, stateNameList);
        stateList = stateNameList;
    }

    @Override
    public State getItem(int position) {
        return stateList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position);
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so no view is reused.
     */
    private View initView(int position) {
        State name = getItem(position);
        View view = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.state_list, null);
        ((TextView) view.findViewById(R.id.spinnerText)).setText(name.getStateName());
        return view;
    }
}
