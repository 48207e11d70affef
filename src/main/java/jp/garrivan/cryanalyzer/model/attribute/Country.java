package jp.garrivan.cryanalyzer.model.attribute;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.garrivan.cryanalyzer.utility.helper.LocaleHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

/**
 * A country, one of the ISO 3166-1 alpha-2 codes that java.util.Locale knows. The code is what
 * ChildEntity stores and the API sends. Names are the Locale display names in the app's language.
 */
public final class Country {

    /**
     * Taken by getDeviceCountry when the device's locale names no known country.
     */
    private static final String DEFAULT_CODE = "US";

    private final String code;

    private Country(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public String getLocalizedName() {
        return localizedName(this.code, LocalizeHelper.getLocale());
    }

    /**
     * An unknown or empty code gives null.
     */
    @Nullable
    public static Country fromCode(@Nullable String code) {
        for (String isoCode : Locale.getISOCountries()) {
            if (isoCode.equals(code)) {
                return new Country(isoCode);
            }
        }
        return null;
    }

    /**
     * The country of the device's locale, or the United States when it names none.
     */
    @NonNull
    public static Country getDeviceCountry() {
        Country country = fromCode(LocaleHelper.getCurrentLocale().getCountry());
        return (country != null) ? country : new Country(DEFAULT_CODE);
    }

    /**
     * Every known country code with its name in the app's language.
     */
    public static Map<String, String> buildCodeToLocalizedNameMap() {
        Locale locale = LocalizeHelper.getLocale();
        Map<String, String> codeToLocalizedName = new HashMap<>();
        for (String isoCode : Locale.getISOCountries()) {
            codeToLocalizedName.put(isoCode, localizedName(isoCode, locale));
        }
        return codeToLocalizedName;
    }

    /**
     * The countries of the map, sorted by their names as the app's language sorts them.
     */
    public static List<Country> getDisplayOrder(@NonNull Map<String, String> codeToLocalizedName) {
        Collator collator = Collator.getInstance(LocalizeHelper.getLocale());
        List<String> codes = new ArrayList<>(codeToLocalizedName.keySet());
        Collections.sort(codes, (code0, code1) -> collator.compare(codeToLocalizedName.get(code0), codeToLocalizedName.get(code1)));

        List<Country> countries = new ArrayList<>();
        for (String code : codes) {
            countries.add(new Country(code));
        }
        return countries;
    }

    /**
     * The names of the countries, in the list's order.
     */
    public static String[] getDisplayNameArray(@NonNull List<Country> countries, @NonNull Map<String, String> codeToLocalizedName) {
        String[] names = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            names[i] = codeToLocalizedName.get(countries.get(i).getCode());
        }
        return names;
    }

    private static String localizedName(String code, Locale locale) {
        return new Locale("", code).getDisplayCountry(locale);
    }
}
