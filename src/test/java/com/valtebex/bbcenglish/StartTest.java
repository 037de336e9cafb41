/*
 * Starts the app through Host.launch and checks what the first screen is built from: the
 * application object is MyApplication, the activity is MainActivity, MyApplication.mTitles holds
 * 14 titles beginning with "All", the tabs read Home, Playlist, Favorites, Downloads and Words in
 * that order, and Host.fragment finds a HomeFragment in the activity.
 */
package com.valtebex.bbcenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsFromItsLauncherWithTheFiveScreens() throws Exception {
        AppCompatActivity activity = Host.launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(activity instanceof MainActivity);
        assertEquals("All", MyApplication.mTitles[0]);
        assertEquals(14, MyApplication.mTitles.length);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Compared index by index, so swapping two tabs fails as surely as renaming one.
        String[] names = {"Home", "Playlist", "Favorites", "Downloads", "Words"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        assertNotNull(Host.fragment(activity, HomeFragment.class));
    }
}
