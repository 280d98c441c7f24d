package com.elmelix.dolo650.interfaces;

public interface CountryPickerListener {
    /**
     * Receives the chosen country's name, ISO code, dial code (with its "+") and flag value.
     */
    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
