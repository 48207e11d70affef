/*
 * Lists one row per FragmentType, labelled in the app's language, and opens the tapped page in the
 * settings pager. Row positions map straight onto FragmentType.values(), so titles and taps line
 * up because both use that order. A tap drops the current page 1, sets the new type on
 * SettingFragmentPagerAdapter, rebuilds the pages and moves to page 1.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.adapter.SettingFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.controller.adapter.SettingFragmentPagerAdapter.FragmentType;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

/**
 * Page 0 of the settings pager: one row per FragmentType. A tap builds page 1 for that type and
 * shows it.
 */
public final class SettingListFragment extends BaseFragment {

    // create instance
    public static SettingListFragment newInstance() {
        return new SettingListFragment();
    }

    // required default constructor
    public SettingListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_setting_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.fragment_setting_list_listView);
        // The adapter holds exactly one title per FragmentType value, so every position is a valid
        // index into values().
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> transitionPage(FragmentType.values()[position]));
        // Each call builds a fresh adapter, so calling updateView again relabels the rows in the
        // current language.
        updateView();
    }

    @Override
    public void updateView() {
        View rootView = getView();
        if (rootView == null) return;

        // row labels in the app's language, in the order of FragmentType
        FragmentType[] fragmentTypes = FragmentType.values();
        String[] titles = new String[fragmentTypes.length];
        for (int i = 0; i < fragmentTypes.length; i++) {
            // For example, Billing gives fragment_billing_title, the same string BillingFragment
            // puts in its own toolbar, so the row and the page share one label.
            titles[i] = LocalizeHelper.localizedString(getTitleResId(fragmentTypes[i]));
        }
        ListView listView = rootView.findViewById(R.id.fragment_setting_list_listView);
        // simple_list_item_1 shows each title as a single line of text.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
    }

    private int getTitleResId(@NonNull FragmentType fragmentType) {
        switch (fragmentType) {
            case Billing:
                return R.string.fragment_billing_title;
            case Contact:
                return R.string.fragment_contact_title;
            default:
                // User falls here, as does any value without its own case.
                return R.string.fragment_user_title;
        }
    }

    private void transitionPage(@NonNull FragmentType fragmentType) {
        ViewPager viewPager = requireActivity().findViewById(R.id.fragment_pager_setting_viewPager);
        // Without the settings pager in the activity, the tap does nothing.
        if (viewPager == null) return;

        // The cast requires the pager to use SettingFragmentPagerAdapter; any other adapter throws
        // a ClassCastException.
        SettingFragmentPagerAdapter pagerAdapter = (SettingFragmentPagerAdapter) viewPager.getAdapter();
        if (pagerAdapter != null) {
            // Page 1 is destroyed before the type changes, so notifyDataSetChanged builds it anew
            // for the tapped type. This list is built anew too; nothing below touches it.
            pagerAdapter.destroyItem(viewPager, 1, pagerAdapter.instantiateItem(viewPager, 1));
            pagerAdapter.setFragmentType(fragmentType);
            pagerAdapter.notifyDataSetChanged();
        }
        // This comes after notifyDataSetChanged, so the move lands on page 1 rebuilt for the new
        // type.
        viewPager.setCurrentItem(1);
    }
}
