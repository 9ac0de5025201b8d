/*
 * Stand-in for the CountryCodePicker library (com.rilixtech.widget.countrycodepicker), which no
 * registry here serves: a view, inflatable from XML, that shows one country's name and +code
 * and, when clicked, lists every region libphonenumber knows to choose another. It starts at the
 * device locale's country.
 */
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    private Country country;
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String region = Locale.getDefault().getCountry();
        // A locale without a known country (e.g. a language alone) starts at the US.
        show(new Country(PhoneNumberUtil.getInstance().getSupportedRegions().contains(region) ? region : "US"));
        setOnClickListener(v -> choose());
    }

    /** The shown country's calling code in digits only, e.g. "98". */
    public String getDefaultCountryCode() {
        return country.getPhoneCode();
    }

    public String getDefaultCountryName() {
        return country.name;
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the main region of the calling code; an unknown code leaves the country as it is. */
    public void setCountryForPhoneCode(int phoneCode) {
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(phoneCode);
        if (PhoneNumberUtil.getInstance().getSupportedRegions().contains(region)) {
            show(new Country(region));
        }
    }

    private void show(Country country) {
        this.country = country;
        setText(country.name + " +" + country.getPhoneCode());
    }

    private void choose() {
        final List<Country> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.add(new Country(region));
        }
        Collections.sort(countries, (a, b) -> a.name.compareToIgnoreCase(b.name));
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).name + " +" + countries.get(i).getPhoneCode();
        }
        new AlertDialog.Builder(getContext()).setItems(names, (dialog, which) -> {
            show(countries.get(which));
            if (listener != null) {
                listener.onCountrySelected(country);
            }
        }).show();
    }
}
