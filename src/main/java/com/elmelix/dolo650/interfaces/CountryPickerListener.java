package com.elmelix.dolo650.interfaces;

public interface CountryPickerListener {
    /**
     * Receives the chosen country's phone code, code, name and flag value.
     */
    public void onSelectCountry(String phoneCode, String code, String name, int flag);
}
