package com.valtebex.bbcenglish;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.parse.ParseReset;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Adapts the host (Robolectric, which has no native libraries for Fresco) and then runs the app's own start,
 * MyApplication.onCreate, unchanged. MediaPlayer is the host's shadow: it is told each audio's duration as a
 * device would learn it from the file; shared storage is legacy, as a device gives it to an app that targets SDK 27.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Each Robolectric test builds a new application in the same JVM, so Parse's state is
        // cleared before super.onCreate sets it up.
        ParseReset.reset();
        // This keeps SoLoader from loading native libraries that the host does not have.
        SoLoader.setInTestMode();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Every audio source reports a duration of 60000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        super.onCreate();
        // BUFFER_MEMORY and disabled native code keep Fresco's image pipeline in Java only.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
