/*
 * Holds the settings section as a swipe-ignoring ViewPager whose pages come from
 * SettingFragmentPagerAdapter. Once the view exists, onViewCreated installs a new adapter and then
 * calls updateView. updateView finds the pager again by id and tells its adapter the data set
 * changed, so the pages are asked for again. The same refresh runs whenever updateView is called
 * later while the view exists.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.adapter.SettingFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.custom.IgnoreSwipeViewPager;

public final class SettingPagerFragment extends BaseFragment {

    //region Method

    // create instance
    public static SettingPagerFragment newInstance() {
        return new SettingPagerFragment();
    }

    // required default constructor
    public SettingPagerFragment() {
        super();
    }

    //endregion

    //region Override Method - Fragment

    // super class call order
    // onAttach()
    //  -> onCreate()
    //      -> onCreateView()
    //          -> onViewCreated()
    //              -> onViewStateRestored()

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_pager_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is set before updateView so that the refresh finds it instead of a null
        // adapter.
        this.setupViewPager(view);
        this.updateView();
    }

    //endregion

    //region Override Method - BaseFragment

    @Override
    public void updateView() {
        View rootView = getView();
        // Calls made while the fragment has no view return here without touching the pager.
        if (rootView == null) return;

        // viewPager
        updateViewPager(rootView);
    }

    private void updateViewPager(View rootView) {

        // view pager
        ViewPager viewPager = rootView.findViewById(R.id.fragment_pager_setting_viewPager);

        // If the layout lacks the pager or no adapter was set, nothing is refreshed.
        if (viewPager != null) {

            // fragment pager adapter
            SettingFragmentPagerAdapter pagerAdapter = (SettingFragmentPagerAdapter) viewPager.getAdapter();

            if (pagerAdapter != null) {

                // notify data set changed
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    //endregion

    //region setup

    private void setupViewPager(View view) {

        // view pager
        IgnoreSwipeViewPager viewPager = view.findViewById(R.id.fragment_pager_setting_viewPager);

        if (viewPager != null) {

            // fragment pager adapter
            SettingFragmentPagerAdapter pagerAdapter = new SettingFragmentPagerAdapter(this.getChildFragmentManager());

            // set adapter
            viewPager.setAdapter(pagerAdapter);
        }
    }

    //endregion

}
