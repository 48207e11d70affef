/*
 * Abstract fragment base whose subclasses must supply updateView to refresh the views they
 * display.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import androidx.fragment.app.Fragment;

/*
 * BaseFragment
 */
public abstract class BaseFragment extends Fragment {

    public abstract void updateView();

}
