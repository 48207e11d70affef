/*
 * On Android 15 and later, lets the window draw behind the system bars and then gives back room
 * for the status bar by padding the decor view's top and painting it with the given color; older
 * versions are left unchanged.
 */
package jp.garrivan.cryanalyzer.utility;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.view.WindowCompat;

public class EdgeToEdgeUtil {
    /**
     * Android 15(API 35)のedge-to-edge対応
     * @param window ウィンドウ
     * @param color 設定する背景色
     */
    public static void setupEdgeToEdge(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    Insets statusBarsInsets = insets.getInsets(WindowInsets.Type.statusBars());
                    view.setBackgroundColor(color);
                    // Only the top is padded, so nothing here keeps content clear of the
                    // navigation bar.
                    view.setPadding(0, statusBarsInsets.top, 0, 0);
                    return insets;
                }
            });
        }
    }
}
