/*
 * Stand-in for the CountryCodePicker library's Country (com.rilixtech.widget.countrycodepicker),
 * which no registry here serves: one region with its calling code from libphonenumber and its
 * name from java.util.Locale.
 */
package com.rilixtech.widget.countrycodepicker;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class Country {

    final String name;
    private final int phoneCode;

    Country(String region) {
        this.name = new Locale("", region).getDisplayCountry();
        this.phoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
    }

    /** The calling code in digits only, e.g. "98". */
    public String getPhoneCode() {
        return String.valueOf(phoneCode);
    }
}
