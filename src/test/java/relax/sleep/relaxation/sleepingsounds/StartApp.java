/*
 * Launches the app's main screen under Robolectric and prints the activity name, each bottom tab
 * title and the visible texts of the main list. It then waits 1.5 seconds of wall time through
 * Host.waitFor, draws the window's decor view into a bitmap and writes it to
 * target/start-screen.png. NATIVE graphics mode makes the draw produce real pixels.
 */
package relax.sleep.relaxation.sleepingsounds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zhengo.zhengo.sleep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;

/** Starts the app as a user would (mvn test -Dtest=StartApp): prints the main screen and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.mediaInfo();
        MainActivity main = Host.launch();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        BottomNavigationView tabs = main.findViewById(R.id.bottomnavigationview);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            System.out.println("Tab: " + tabs.getMenu().getItem(i).getTitle());
        }
        printTexts(main.findViewById(R.id.recycler_view));

        // A wall-clock deadline, so the wait condition turns true only after 1500 ms have passed.
        long coversLoaded = System.currentTimeMillis() + 1500;
        Host.waitFor(() -> System.currentTimeMillis() > coversLoaded);
        View root = main.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // Views that are not shown are skipped, and nothing below them is visited.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
