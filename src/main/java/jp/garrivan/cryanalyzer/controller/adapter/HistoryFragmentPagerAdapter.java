package jp.garrivan.cryanalyzer.controller.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import jp.garrivan.cryanalyzer.controller.fragment.FeedbackFragment;
import jp.garrivan.cryanalyzer.controller.fragment.HistoryFragment;

/**
 * The pages of the history view pager: 0 the list of analyses, 1 the feedback page of the analysis
 * set by setAnalyzeId.
 */
public final class HistoryFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGE_COUNT = 2;

    /**
     * 0 until a row is tapped: FeedbackFragment finds no analysis for it and stays blank.
     */
    private Integer analyzeId = 0;

    public HistoryFragmentPagerAdapter(@NonNull FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setAnalyzeId(Integer analyzeId) {
        this.analyzeId = analyzeId;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return HistoryFragment.newInstance();
        }
        return FeedbackFragment.newInstance(this.analyzeId);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * Every page is built again on notifyDataSetChanged, so the list reads the stored analyses
     * again and the feedback page shows the analysis id set last.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
