/*
 * A dialog fragment made through newInstance, which puts the title in the arguments bundle. The
 * host sets a listener, and optionally a country list, before showing it. onCreateView sets the
 * title and falls back to the full sorted table when no list was given. It then builds a plain
 * ListView whose rows show Country.toString. A row tap passes that country's name, ISO code, dial
 * code and flag to the listener without dismissing the dialog.
 */
package com.elmelix.dolo650.util;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elmelix.dolo650.interfaces.CountryPickerListener;
import com.elmelix.dolo650.models.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the countries by name and dial code; the tapped one goes to the listener.
 */
public class CountryPicker extends DialogFragment {
    private static final String KEY_TITLE = "dialogTitle";

    private CountryPickerListener listener;
    /**
     * Kept only in memory, not in the arguments bundle, so a recreated fragment starts with an
     * empty list and no listener.
     */
    private List<Country> countries = new ArrayList<>();

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    public void setCountriesList(List<Country> countries) {
        // Copied, so later changes to the caller's list do not change the rows.
        this.countries = new ArrayList<>(countries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is shown inline rather than as a dialog.
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(KEY_TITLE));
        }
        if (countries.isEmpty()) {
            countries = Country.getAllCountries();
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so the tapped row and the
                // country match.
                Country country = countries.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country.getName(), country.getCode(),
                            country.getDialCode(), country.getFlag());
                }
            }
        });
        return listView;
    }
}
