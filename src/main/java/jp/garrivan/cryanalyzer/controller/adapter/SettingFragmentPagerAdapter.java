package jp.garrivan.cryanalyzer.controller.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import jp.garrivan.cryanalyzer.controller.fragment.BillingFragment;
import jp.garrivan.cryanalyzer.controller.fragment.ContactFragment;
import jp.garrivan.cryanalyzer.controller.fragment.SettingListFragment;
import jp.garrivan.cryanalyzer.controller.fragment.UserFragment;

/**
 * The pages of the settings view pager: 0 the settings list, 1 the page of the current
 * FragmentType.
 */
public final class SettingFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The pages the settings list opens, in the list's order.
     */
    public enum FragmentType {
        User,
        Billing,
        Contact
    }

    private static final int PAGE_COUNT = 2;

    private FragmentType fragmentType = FragmentType.User;
    private Fragment currentFragment = null;

    public SettingFragmentPagerAdapter(@NonNull FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public FragmentType getFragmentType() {
        return this.fragmentType;
    }

    /**
     * Takes effect when page 1 is built next, that is after it is destroyed and on
     * notifyDataSetChanged.
     */
    public void setFragmentType(FragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    /**
     * The page on screen, null until the pager has shown one.
     */
    @Nullable
    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return SettingListFragment.newInstance();
        }
        switch (this.fragmentType) {
            case Billing:
                return BillingFragment.newInstance();
            case Contact:
                return ContactFragment.newInstance();
            default:
                return UserFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * Every page is built again on notifyDataSetChanged, so page 1 follows the FragmentType and
     * the pages show what was stored meanwhile.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentFragment = (Fragment) object;
    }
}
