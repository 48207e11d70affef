/*
 * Runs the app once and asserts nothing. An ApiStandInServer is started and stopped in the finally
 * block; MainActivity is set up and its looper idled, and the activity it started next is rebuilt
 * from that Intent as RegistrationActivity. The registration window is then laid out at 1080×1920,
 * its visible texts are printed, and it is drawn into a bitmap. NATIVE graphics mode lets Canvas
 * drawing produce real pixels.
 */
package jp.garrivan.cryanalyzer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import jp.garrivan.cryanalyzer.stub.ApiStandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test): Robolectric, the app's host here, starts MainActivity
 * with ContextHelper as the application and the API stand-in on this machine, follows the first
 * run to the registration screen, prints its texts and writes target/registration.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiStandInServer server = new ApiStandInServer(
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.api_server_url));
        server.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Idled before reading the next started activity, so work MainActivity posted during
            // setup has run.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            System.out.println("MainActivity started " + next.getComponent().getClassName());
            // Built from MainActivity's own Intent, so RegistrationActivity gets the extras it was
            // sent.
            Activity registration = Robolectric.buildActivity(
                    jp.garrivan.cryanalyzer.controller.activity.RegistrationActivity.class, next).setup().get();
            View root = registration.getWindow().getDecorView();
            // EXACTLY specs followed by layout fix the size in pixels; without them the view keeps
            // size 0 and draws nothing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target directory must already
            // exist.
            try (FileOutputStream out = new FileOutputStream("target/registration.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/registration.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks depth-first, parent before children. Only the view's own visibility is checked, so a
     * visible TextView under a hidden parent still prints.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
