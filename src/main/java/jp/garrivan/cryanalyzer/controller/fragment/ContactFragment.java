/*
 * Settings-page fragment that shows a web form in a WebView, with a toolbar and a back key that
 * both return the settings ViewPager to its first page. onViewCreated wires the toolbar, the web
 * view and the key listener, and then calls updateView, which sets the localized toolbar title.
 * The form is loaded with a query value built from four random uppercase letters, the value from
 * SystemHelper.getUniqueId, and four more random letters. The page only moves if a ViewPager with
 * the settings pager id exists in the hosting activity.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;

/**
 * ContactFragment
 */
public final class ContactFragment extends BaseFragment {

    /**
     * 生成
     */
    @NonNull
    public static ContactFragment newInstance() {
        // Takes no arguments, so no Bundle is attached and a recreated instance needs no restored
        // state.
        return new ContactFragment();
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the inflated layout to the fragment
        // manager, which adds it to the container itself.
        super.onCreateView(inflater, container, savedInstanceState);

        // インフレーター
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup runs before updateView so that the toolbar already exists when its title is set.
        super.onViewCreated(view, savedInstanceState);

        // ツールバー
        setupToolbar(view);

        // ウェブビュー
        setupWebView(view);

        // 戻るキー
        setupBackKey(view);

        // 背景色
        view.setBackgroundColor(getResources().getColor(R.color.windowBackground, null));

        // フォーカス
        view.setFocusableInTouchMode(true);
        // The root view must be focusable and hold focus, or the OnKeyListener from setupBackKey
        // would never receive the back key.
        view.requestFocus();

        // 表示更新
        updateView();
    }

    /**
     * ツールバー
     * @param view ビュー
     */
    private void setupToolbar(@NonNull View view) {

        // ツールバー
        Toolbar toolbar = view.findViewById(R.id.fragment_contact_toolbar);
        // The toolbar's navigation icon leads to the same backView call as the hardware back key.
        if (toolbar != null) {

            // ツールバーアイコン
            toolbar.setNavigationOnClickListener(v -> backView());
        }
    }

    /**
     * ウェブビュー
     * @param view ビュー
     */
    private void setupWebView(@NonNull View view) {

        // ウェブビュー
        WebView webView = view.findViewById(R.id.fragment_contact_webView);
        // Without a WebView this returns early, so no background, client, settings or page load is
        // applied.
        if (webView == null) {
            return;
        }

        // 背景色
        webView.setBackgroundColor(getResources().getColor(R.color.windowBackground, null));

        // プログレスバー
        ProgressBar progressBar = view.findViewById(R.id.fragment_contact_progressBar);
        // The WebViewClient is only installed when the progress bar exists; otherwise the page
        // loads with the default client and no progress indicator.
        if (progressBar != null) {

            // ウェブビュークライアント
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) { // サイト遷移が始まった時に呼び出される
                    // Shows the progress bar each time a page load starts, including loads of
                    // pages reached by links inside the form.
                    super.onPageStarted(view, url, favicon);
                    // プログレスバー 表示
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) { // サイト遷移が終わった時に呼び出される
                    // INVISIBLE hides the bar but keeps its layout space, so the web view does not
                    // shift when loading ends.
                    super.onPageFinished(view, url);
                    // プログレスバー 非表示
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }

        // ウェブビューセッティング
        WebSettings settings = webView.getSettings();
        // JavaScript is switched on before loadUrl runs, so the form's scripts are active for the
        // first load. The query value surrounds the SystemHelper id with two separate calls to
        // getRandomString, so the two four-letter parts usually differ.
        settings.setJavaScriptEnabled(true); // Webページを読み込むにあたり、JavaScriptを有効にする

        // ウェブビュー表示
        webView.loadUrl("https://docs.google.com/forms/d/e/1FAIpQLSf4wSCmUPyBxZD1nLSS-fbNIeKZoilCa2cMljurzoXmzUNywQ/viewform?entry.103914162=" + getRandomString() + SystemHelper.getUniqueId() + getRandomString());
    }

    /**
     * ランダム文字列
     * @return 文字列
     */
    @NonNull
    private String getRandomString() {
        // Builds four characters by picking random positions in the 26-letter list; the same
        // letter may repeat.
        final String charList = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Math.random returns a value in [0, 1), so the product lies in [0, 26) and the cast
            // truncates it to an index of 0 to 25. For example, 0.5 × 26 = 13, which picks 'N',
            // and 0.999 × 26 = 25.97, which picks 'Z'.
            int number = (int) (Math.random() * charList.length());
            builder.append(charList.charAt(number));
        }
        return builder.toString();
    }

    /**
     * 戻るキー
     * @param view ビュー
     */
    private void setupBackKey(@NonNull View view) {

        // Only the release of the back key is handled.
        @SuppressLint("ClickableViewAccessibility")
        View.OnKeyListener onKeyListener = (v, keyCode, event) -> {

            // ボタンイベント
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                // ビュー戻す
                backView();

                // Returning true consumes the release so that no other handler acts on it after
                // the page has been switched.
                return true;
            }
            // The key press and every other key return false, so they pass on to the default
            // handling.
            return false;
        };

        // リスナ
        view.setOnKeyListener(onKeyListener);
    }

    /**
     * ビュー戻す
     */
    private void backView() {

        // Activityとってくる
        Activity activity = requireActivity();

        // ビューページャ
        ViewPager viewPager = activity.findViewById(R.id.fragment_pager_setting_viewPager);
        // If the activity has no view with this pager id, nothing happens and the user stays on
        // this page.
        if (viewPager != null) {

            // List に戻す
            viewPager.setCurrentItem(0);
        }
    }

    /* (non-Javadoc)
     * @see jp.garrivan.cryanalyzer.controller.fragment.BaseFragment#updateView()
     */
    @Override
    public void updateView() {

        // ビュー
        View view = getView();
        // getView is null before the view is created or after it is destroyed, so an early call
        // does nothing.
        if (view == null) {
            return;
        }

        // ツールバー
        updateToolbar(view);
    }

    /**
     * ツールバー
     * @param view ビュー
     */
    private void updateToolbar(@NonNull View view) {

        // ツールバー
        Toolbar toolbar = view.findViewById(R.id.fragment_contact_toolbar);
        // The title is reread through LocalizeHelper on each updateView, so a later call picks up
        // the current localized string.
        if (toolbar != null) {

            // タイトル
            String title = LocalizeHelper.localizedString(R.string.fragment_contact_title);
            toolbar.setTitle(title);
        }
    }
}
