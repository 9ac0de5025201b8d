package ir.norvarel.music.app.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * The countries and their currency codes for the report's price, from the JDK's own tables. The
 * two lists are index-aligned and the chosen index is stored, so the order is the fixed order of
 * the ISO country codes. Index 0 is "no currency": the price is shown without a code.
 */
public class CurrencyRepo {

    private static List<String> names;
    private static List<String> codes;

    private static synchronized void load() {
        if (names != null) {
            return;
        }
        List<String> n = new ArrayList<>();
        List<String> c = new ArrayList<>();
        n.add("-");
        c.add("");
        for (String region : Locale.getISOCountries()) {
            Locale locale = new Locale("", region);
            try {
                Currency currency = Currency.getInstance(locale);
                if (currency != null) {
                    n.add(locale.getDisplayCountry());
                    c.add(currency.getCurrencyCode());
                }
            } catch (IllegalArgumentException e) {
                // A region the JDK knows no currency for is left out.
            }
        }
        names = Collections.unmodifiableList(n);
        codes = Collections.unmodifiableList(c);
    }

    public static List<String> getCountryName() {
        load();
        return names;
    }

    public static List<String> getCurrencyCode() {
        load();
        return codes;
    }
}
