/*
 * Shows the saved analyses of one child as a list and opens a chosen analysis on another page of
 * the history pager. After the view is created, updateView fills the toolbar title and builds the
 * list. To build the list it reads the children, then that child's analyses, then each analysis's
 * predictions. Each analysis and its predictions become one HistoryCell handed to
 * HistoryCellAdapter. Tapping a row passes the analysis id to the history pager's adapter, moves
 * the pager to page 1 and logs an analytics event.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.adapter.HistoryCellAdapter;
import jp.garrivan.cryanalyzer.controller.adapter.HistoryFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.model.cell.HistoryCell;
import jp.garrivan.cryanalyzer.model.dao.AnalyzeDao;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.dao.PredictionDao;
import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.model.entity.ChildEntity;
import jp.garrivan.cryanalyzer.model.entity.PredictionEntity;
import jp.garrivan.cryanalyzer.utility.helper.AnalyticsHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public final class HistoryFragment extends BaseFragment {

    //region Method

    // create instance
    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    // required default constructor
    public HistoryFragment() {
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() now returns the view just inflated, so updateView can fill it during creation.
        updateView();
    }

    //endregion

    //region Override Method - BaseFragment

    @Override
    public void updateView() {
        View rootView = getView();
        // getView() is null before onCreateView and after the view is destroyed, so a call from
        // outside those times does nothing.
        if (rootView == null) return;

        // toolbar
        updateToolbar(rootView);

        // listView
        updateListView(rootView);
    }

    private void updateToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.fragment_history_toolbar);
        if (toolbar == null) return;
        toolbar.setTitle(LocalizeHelper.localizedString(R.string.fragment_history_title));
    }

    private void updateListView(View rootView) {
        ListView listView = rootView.findViewById(R.id.fragment_history_listView);
        if (listView == null) return;

        // analyses of the first child
        ChildEntity[] childEntities = ChildDao.selectAllOrderById();
        // With no children the method returns early, so the list keeps whatever adapter it already
        // had, or none on the first call.
        if (childEntities.length <= 0) return;
        // Only the first child in selectAllOrderById order is used; analyses of any other child
        // never appear here.
        AnalyzeEntity[] analyzeEntities = AnalyzeDao.selectByChild(childEntities[0].getId());

        // history table cells
        List<HistoryCell> historyCells = new ArrayList<>();

        // filled in history table cells
        for (AnalyzeEntity analyzeEntity : analyzeEntities) {
            // This makes one query per analysis: 5 analyses cost one child query, one analysis
            // query and 5 prediction queries.
            PredictionEntity[] predictionEntities = PredictionDao.selectByAnalyze(analyzeEntity.getId());
            HistoryCell historyCell = new HistoryCell();
            historyCell.setAnalyzeEntity(analyzeEntity);
            historyCell.setPredictionEntities(predictionEntities);
            // Cells keep the order in which AnalyzeDao returned the analyses.
            historyCells.add(historyCell);
        }

        // assembly list view
        HistoryCellAdapter historyCellAdapter = new HistoryCellAdapter(this.requireContext());

        // set history table cells
        historyCellAdapter.setHistoryCells(historyCells);

        // set adapter
        listView.setAdapter(historyCellAdapter);
        // Each updateView call installs a fresh adapter and replaces this listener, so the list
        // reflects the database at the time of the last call.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // convert
            HistoryCell item = (HistoryCell) listView.getItemAtPosition(position);

            // if unexpected item, skip the transition
            if (item != null) {
                this.transitionFeedback(item);
            }

            // analytics
            Bundle paramBundle = new Bundle();
            paramBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "history_table_cell");
            // The event is logged even when the item was null and no transition happened.
            AnalyticsHelper.getInstance().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, paramBundle);
        });
    }

    private void transitionFeedback(HistoryCell historyCell) {
        // The pager is looked up through the activity rather than this fragment's view, because it
        // is the one HistoryPagerFragment sets up.
        ViewPager viewPager = requireActivity().findViewById(R.id.fragment_pager_history_viewPager);
        if (viewPager == null) return;

        // recreate the second page so it shows the selected analysis
        HistoryFragmentPagerAdapter pagerAdapter = (HistoryFragmentPagerAdapter) viewPager.getAdapter();
        if (pagerAdapter != null) {
            // The id is stored before page 1 is fetched and destroyed, so the adapter already
            // holds the new id when the pager asks it for page 1 again.
            pagerAdapter.setAnalyzeId(historyCell.getAnalyzeEntity().getId());
            // instantiateItem yields the object currently held for page 1, so destroyItem can be
            // given that same object.
            Object object = pagerAdapter.instantiateItem(viewPager, 1);
            pagerAdapter.destroyItem(viewPager, 1, object);
            pagerAdapter.notifyDataSetChanged();
        }
        // The pager moves to page 1 even when it has no adapter.
        viewPager.setCurrentItem(1);
    }

    //endregion

}
