package jp.garrivan.cryanalyzer.model.attribute;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

/**
 * The child's gender. The code is what ChildEntity stores and the user call sends; -1 there means
 * unset and has no value here.
 */
public enum Gender {

    Male(0, R.string.gender_male),
    Female(1, R.string.gender_female);

    private final int code;
    private final int nameResId;

    Gender(int code, int nameResId) {
        this.code = code;
        this.nameResId = nameResId;
    }

    public int getCode() {
        return this.code;
    }

    public String getLocalizedName() {
        return LocalizeHelper.localizedString(this.nameResId);
    }

    /**
     * An unknown code, such as the unset -1, gives null.
     */
    @Nullable
    public static Gender fromCode(int code) {
        for (Gender gender : values()) {
            if (gender.code == code) {
                return gender;
            }
        }
        return null;
    }

    public static List<Gender> getDisplayList() {
        List<Gender> genders = new ArrayList<>();
        for (Gender gender : values()) {
            genders.add(gender);
        }
        return genders;
    }

    /**
     * Names in the order of getDisplayList.
     */
    public static String[] getDisplayNameArray() {
        List<Gender> genders = getDisplayList();
        String[] names = new String[genders.size()];
        for (int i = 0; i < genders.size(); i++) {
            names[i] = genders.get(i).getLocalizedName();
        }
        return names;
    }

    /**
     * The index of the code in getDisplayList; a code not in the list gives 0.
     */
    public static int indexOfCode(int code) {
        List<Gender> genders = getDisplayList();
        for (int i = 0; i < genders.size(); i++) {
            if (genders.get(i).code == code) {
                return i;
            }
        }
        return 0;
    }
}
