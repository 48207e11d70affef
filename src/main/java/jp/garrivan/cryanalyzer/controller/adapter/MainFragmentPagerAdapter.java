package jp.garrivan.cryanalyzer.controller.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import jp.garrivan.cryanalyzer.controller.fragment.HistoryPagerFragment;
import jp.garrivan.cryanalyzer.controller.fragment.RecordFragment;
import jp.garrivan.cryanalyzer.controller.fragment.SettingPagerFragment;

/**
 * The pages of the main view pager, one per tab: 0 record, 1 history, 2 settings.
 */
public final class MainFragmentPagerAdapter extends FragmentStateAdapter {

    private static final int PAGE_COUNT = 3;

    private final FragmentManager fragmentManager;

    public MainFragmentPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return RecordFragment.newInstance();
            case 1:
                return HistoryPagerFragment.newInstance();
            default:
                return SettingPagerFragment.newInstance();
        }
    }

    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }

    /**
     * The fragment of a page once the pager has created it, else null.
     */
    @Nullable
    public Fragment findFragment(int position) {
        // FragmentStateAdapter adds each page to the activity's fragment manager under the tag
        // "f" + its item id, also when it restores the pages after a recreation.
        return this.fragmentManager.findFragmentByTag("f" + getItemId(position));
    }
}
