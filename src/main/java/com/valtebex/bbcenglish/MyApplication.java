/*
 * Application subclass holding state shared across screens. It builds mTitles from the features
 * array before calling super.onCreate, so code run from there can already read it. It also holds a
 * colour table and a single JcPlayerView that playPlayerView creates on first use and moves
 * between layouts afterwards.
 */
package com.valtebex.bbcenglish;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valtebex.bbcenglish.jcplayer.JcAudio;
import com.valtebex.bbcenglish.jcplayer.JcPlayerView;
import com.valtebex.bbcenglish.main.TestApplication;
import com.valtebex.bbcenglish.utilities.ParseProxyObject;

import java.util.ArrayList;

public class MyApplication extends TestApplication {
    /** "All", then the section names; the filters and the adapters index both by section number. */
    public static String[] mTitles;
    public static int[] mColors = {
            0xff3f51b5, 0xffe91e63, 0xff9c27b0, 0xff2196f3, 0xff009688, 0xffff9800, 0xff795548,
            0xff607d8b, 0xff4caf50, 0xfff44336, 0xff00bcd4, 0xff8bc34a, 0xffff5722, 0xff673ab7};

    public JcPlayerView player;
    public LinearLayout layoutDetail;
    public boolean bCreateNotification = true;

    @Override
    public void onCreate() {
        String[] features = getResources().getStringArray(R.array.features);
        // One extra slot puts "All" at index 0; with three features, mTitles has four entries and
        // section 1 is features[0].
        mTitles = new String[features.length + 1];
        mTitles[0] = getString(R.string.str_all);
        System.arraycopy(features, 0, mTitles, 1, features.length);
        super.onCreate();
    }

    /** Shows the one player of the app in the given layout with the given tracks. */
    public void playPlayerView(ArrayList<JcAudio> jcAudios, ParseProxyObject item, LinearLayout layout) {
        // A view can have only one parent, so a reused player is detached from its old layout
        // before being added to the new one.
        if (player == null) {
            player = new JcPlayerView(this);
        } else if (player.getParent() != null) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        player.removeNotificationPlayer();
        player.initPlaylist(jcAudios);
        layout.addView(player);
    }
}
