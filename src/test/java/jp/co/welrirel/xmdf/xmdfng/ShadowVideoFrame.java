/*
 * Extends ShadowSurfaceFrame to VideoView. show acts as the system for a VideoView a test has made
 * visible: it fires surfaceCreated once on the callbacks the view registered. Once Robolectric's
 * player is prepared and still reports width 0, show sets the video size to the root view's size
 * and calls the player's size listener. Tests can call show after anything that may prepare the
 * player, and repeated calls add nothing.
 */
package jp.co.welrirel.xmdf.xmdfng;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's VideoView (robolectric.properties names it for every test): a SurfaceView whose
 * holder has the surface frame of ShadowSurfaceFrame. Robolectric's own VideoView shadow is not a
 * ShadowSurfaceFrame, so no VideoView (the movie view of a book) could be built beside it. The
 * VideoView code runs as on a device; the media player is Robolectric's.
 */
@Implements(VideoView.class)
public class ShadowVideoFrame extends ShadowSurfaceFrame {

    /**
     * Whether surfaceCreated has been fired for this view; it is set before the callbacks run.
     */
    private boolean created;

    /**
     * The host's part for a shown VideoView: it gets its surface once, as the system creates a
     * shown SurfaceView's, and once its player is prepared the player reports the video's size, as
     * its decoder does: nothing is decoded, so the size is the window's.
     */
    public static void show(VideoView video) {
        ShadowVideoFrame shadow = Shadow.extract(video);
        if (!shadow.created) {
            shadow.created = true;
            // The callbacks come from the shared fake holder, so those the VideoView added through
            // getHolder are called.
            for (SurfaceHolder.Callback c : shadow.getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(video.getHolder());
            }
        }
        // mMediaPlayer is read by reflection and may be null, in which case only the surface is
        // created.
        MediaPlayer player = ReflectionHelpers.getField(video, "mMediaPlayer");
        // Width 0 is taken as no size reported yet, so the size is set once per player.
        if (player != null && shadowOf(player).isPrepared() && player.getVideoWidth() == 0) {
            int w = video.getRootView().getWidth(), h = video.getRootView().getHeight();
            // The shadow's fields are written by reflection, so getVideoWidth and getVideoHeight
            // then answer the root's size; a 1080 by 1920 root gives 1080 and 1920.
            ReflectionHelpers.setField(shadowOf(player), "videoWidth", w);
            ReflectionHelpers.setField(shadowOf(player), "videoHeight", h);
            ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener"))
                    .onVideoSizeChanged(player, w, h);
        }
    }
}
