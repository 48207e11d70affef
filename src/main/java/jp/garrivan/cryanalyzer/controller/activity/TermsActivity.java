/*
 * Shows the terms screen: it sets the layout, draws edge to edge with the primary dark colour,
 * then fills the toolbar title and the body text from localized strings. The navigation click only
 * calls finish(), so nothing is handed back to the screen below.
 */
package jp.garrivan.cryanalyzer.controller.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.EdgeToEdgeUtil;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

/**
 * Shows the terms of use. The toolbar's back arrow and the back key return to the registration
 * screen.
 */
public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls below need this layout in place first; without it they return
        // null and setTitle throws a NullPointerException.
        this.setContentView(R.layout.activity_terms);
        EdgeToEdgeUtil.setupEdgeToEdge(getWindow(), ContextCompat.getColor(this, R.color.colorPrimaryDark));

        Toolbar toolbar = this.findViewById(R.id.activity_terms_toolbar);
        // Title and body are set in code from LocalizeHelper rather than from the layout, so they
        // follow the app's language.
        toolbar.setTitle(LocalizeHelper.localizedString(R.string.activity_terms_title));
        toolbar.setNavigationOnClickListener(v -> this.finish());

        TextView textView = this.findViewById(R.id.activity_terms_textView);
        textView.setText(LocalizeHelper.localizedString(R.string.activity_terms_text));
    }
}
