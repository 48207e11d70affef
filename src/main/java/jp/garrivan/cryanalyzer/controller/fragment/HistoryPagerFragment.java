/*
 * Holds the history section as a swipe-ignoring ViewPager whose pages come from
 * HistoryFragmentPagerAdapter. onViewCreated first installs a new adapter, then calls updateView,
 * which asks that adapter to refresh its pages. HistoryFragment finds this pager by the same id to
 * pass the selected analysis and change the page.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.adapter.HistoryFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.custom.IgnoreSwipeViewPager;

public final class HistoryPagerFragment extends BaseFragment {

    //region Method

    // create instance
    public static HistoryPagerFragment newInstance() {
        return new HistoryPagerFragment();
    }

    // required default constructor
    public HistoryPagerFragment() {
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
        // attachToRoot is false; the fragment manager attaches the view to the container.
        return inflater.inflate(R.layout.fragment_pager_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViewPager must run first; otherwise getAdapter() returns null and the refresh in
        // updateView is skipped.
        this.setupViewPager(view);
        this.updateView();
    }

    //endregion

    //region Override Method - BaseFragment

    @Override
    public void updateView() {
        View rootView = getView();
        // Without a view, for example before onCreateView, there is no pager to refresh.
        if (rootView == null) return;

        // viewPager
        updateViewPager(rootView);
    }

    private void updateViewPager(View rootView) {

        // view pager
        ViewPager viewPager = rootView.findViewById(R.id.fragment_pager_history_viewPager);

        // A missing pager or a missing adapter makes the refresh a no-op rather than an error.
        if (viewPager != null) {

            // fragment pager adapter
            HistoryFragmentPagerAdapter pagerAdapter = (HistoryFragmentPagerAdapter) viewPager.getAdapter();

            if (pagerAdapter != null) {

                // notify data set changed
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    //endregion

    //region setup

    private void setupViewPager(View view) {
        IgnoreSwipeViewPager viewPager = view.findViewById(R.id.fragment_pager_history_viewPager);
        if (viewPager != null) {
            // The child fragment manager nests the page fragments inside this fragment, so they
            // follow its lifecycle.
            HistoryFragmentPagerAdapter pagerAdapter = new HistoryFragmentPagerAdapter(this.getChildFragmentManager());
            // Each new view gets a new adapter, because onViewCreated calls this every time the
            // view is created.
            viewPager.setAdapter(pagerAdapter);
        }
    }

    //endregion

}
