package jp.garrivan.cryanalyzer.model.attribute;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.garrivan.cryanalyzer.utility.helper.LocaleHelper;

/**
 * The languages the app offers. The code is the ISO 639-1 code stored in UserData and ChildEntity.
 */
public enum Language {

    English("en", "English"),
    Japanese("ja", "日本語");

    private final String code;
    private final String nativeName;

    Language(String code, String nativeName) {
        this.code = code;
        this.nativeName = nativeName;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * The language's name in that language itself, the same whatever language the app shows.
     */
    public String getNativeName() {
        return this.nativeName;
    }

    /**
     * An unknown or empty code, such as the empty language of a first start, gives null.
     */
    @Nullable
    public static Language fromCode(@Nullable String code) {
        for (Language language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }

    /**
     * The device's language when the app offers it, else English.
     */
    @NonNull
    public static Language getDeviceLanguage() {
        Language language = fromCode(LocaleHelper.getCurrentLocale().getLanguage());
        return (language != null) ? language : English;
    }

    public static List<Language> getDisplayList() {
        List<Language> languages = new ArrayList<>();
        for (Language language : values()) {
            languages.add(language);
        }
        return languages;
    }

    /**
     * Names in the order of getDisplayList.
     */
    public static String[] getDisplayNameArray() {
        List<Language> languages = getDisplayList();
        String[] names = new String[languages.size()];
        for (int i = 0; i < languages.size(); i++) {
            names[i] = languages.get(i).getNativeName();
        }
        return names;
    }

    /**
     * The index of the code in getDisplayList; a code not in the list gives 0.
     */
    public static int indexOfCode(@Nullable String code) {
        List<Language> languages = getDisplayList();
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).code.equals(code)) {
                return i;
            }
        }
        return 0;
    }
}
