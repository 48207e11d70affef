package jp.garrivan.cryanalyzer.model.attribute;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

/**
 * A baby's feeling. The code is the label_id that the analysis server sends with each prediction
 * and that the correct call sends back. None (0, the default of AnalyzeEntity and PredictionEntity)
 * means no feeling has been given as feedback.
 */
public enum Feeling {

    None(0, R.string.feeling_none, R.drawable.feeling_none_result, R.drawable.feeling_none_large),
    Hungry(1, R.string.feeling_hungry, R.drawable.feeling_hungry_result, R.drawable.feeling_hungry_large),
    Sleepy(2, R.string.feeling_sleepy, R.drawable.feeling_sleepy_result, R.drawable.feeling_sleepy_large),
    Uncomfortable(3, R.string.feeling_uncomfortable, R.drawable.feeling_uncomfortable_result, R.drawable.feeling_uncomfortable_large),
    Angry(4, R.string.feeling_angry, R.drawable.feeling_angry_result, R.drawable.feeling_angry_large),
    Boring(5, R.string.feeling_boring, R.drawable.feeling_boring_result, R.drawable.feeling_boring_large);

    /**
     * The sizes of a feeling's picture: result for the record screen, large for the feedback page.
     */
    public enum ImageType {
        result,
        large
    }

    private final int code;
    private final int nameResId;
    private final int resultImageResId;
    private final int largeImageResId;

    Feeling(int code, int nameResId, int resultImageResId, int largeImageResId) {
        this.code = code;
        this.nameResId = nameResId;
        this.resultImageResId = resultImageResId;
        this.largeImageResId = largeImageResId;
    }

    public int getCode() {
        return this.code;
    }

    public String getLocalizedName() {
        return LocalizeHelper.localizedString(this.nameResId);
    }

    public Integer getImageResource(@NonNull ImageType imageType) {
        return (imageType == ImageType.large) ? this.largeImageResId : this.resultImageResId;
    }

    /**
     * An unknown code gives null.
     */
    @Nullable
    public static Feeling fromCode(int code) {
        for (Feeling feeling : values()) {
            if (feeling.code == code) {
                return feeling;
            }
        }
        return null;
    }

    /**
     * The feelings a user can give as feedback: the two predicted ones first, then the others in
     * their order here. None is left out, since it means no answer.
     */
    public static List<Feeling> getDisplayOrder(int predictionFeelingCode0, int predictionFeelingCode1) {
        List<Feeling> feelings = new ArrayList<>();
        addIfChoosable(feelings, fromCode(predictionFeelingCode0));
        addIfChoosable(feelings, fromCode(predictionFeelingCode1));
        for (Feeling feeling : values()) {
            addIfChoosable(feelings, feeling);
        }
        return feelings;
    }

    private static void addIfChoosable(List<Feeling> feelings, @Nullable Feeling feeling) {
        if (feeling != null && feeling != None && !feelings.contains(feeling)) {
            feelings.add(feeling);
        }
    }

    public static String[] getDisplayNameArray(@NonNull List<Feeling> feelings) {
        String[] names = new String[feelings.size()];
        for (int i = 0; i < feelings.size(); i++) {
            names[i] = feelings.get(i).getLocalizedName();
        }
        return names;
    }

    /**
     * The index of the code in the list; a code not in it, such as None, gives 0, the top
     * prediction.
     */
    public static int indexOfCode(@NonNull List<Feeling> feelings, int code) {
        for (int i = 0; i < feelings.size(); i++) {
            if (feelings.get(i).code == code) {
                return i;
            }
        }
        return 0;
    }
}
