/*
 * Checks that launching the app opens the main screen with three bottom tabs, a three-page pager,
 * and a list of 19 preset scenes that starts with the ocean scene.
 */
package relax.sleep.relaxation.sleepingsounds;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.zhengo.zhengo.sleep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import relax.sleep.relaxation.sleepingsounds.activity.MainActivity;
import relax.sleep.relaxation.sleepingsounds.entity.MainSound;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreenWithTabsAndPresetScenes() {
        MainActivity main = Host.launch();

        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottomnavigationview)).getMenu();
        assertEquals(3, tabs.size());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The raw cast reads the data list behind the list's adapter, whose items are MainSound
        // scenes.
        List<MainSound> scenes = ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData();
        assertEquals(19, scenes.size());
        assertEquals(main.getString(R.string.ocean), scenes.get(0).getName());
    }
}
