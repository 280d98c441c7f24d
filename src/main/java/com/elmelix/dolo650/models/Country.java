package com.elmelix.dolo650.models;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elmelix.dolo650.DoloApp;
import com.elmelix.dolo650.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country of the dialing table R.array.DialingCountryCode ("dialCode,ISO" entries). The name is
 * the locale's display name of the ISO code; no flag images exist, so flag is 0.
 */
public class Country {
    private String name;
    private String code;
    private String dialCode;
    private int flag;

    public Country(String name, String code, String dialCode, int flag) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    /**
     * The ISO 3166-1 alpha-2 code, upper case.
     */
    public String getCode() {
        return code;
    }

    /**
     * The dial code with its "+", e.g. "+91".
     */
    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Every country of the dialing table, sorted by name.
     */
    public static List<Country> getAllCountries() {
        String[] entries = DoloApp.getInstance().getResources().getStringArray(R.array.DialingCountryCode);
        List<Country> countries = new ArrayList<>();
        for (String entry : entries) {
            String[] parts = entry.split(",");
            if (parts.length < 2) {
                continue;
            }
            String iso = parts[1].trim().toUpperCase(Locale.US);
            String name = new Locale("", iso).getDisplayCountry();
            countries.add(new Country(name, iso, "+" + parts[0].trim(), 0));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return countries;
    }

    /**
     * The country with this ISO code (any case), or null when the table lacks it.
     */
    public static Country getCountryByISO(String iso) {
        if (TextUtils.isEmpty(iso)) {
            return null;
        }
        for (Country country : getAllCountries()) {
            if (country.getCode().equalsIgnoreCase(iso.trim())) {
                return country;
            }
        }
        return null;
    }

    /**
     * The country of the SIM, or null without a SIM country or when the table lacks it.
     */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            return null;
        }
        return getCountryByISO(tm.getSimCountryIso());
    }

    @Override
    public String toString() {
        return name + " (" + dialCode + ")";
    }
}
