package jp.co.welrirel.xmdf.xmdfng;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/**
 * The host's VideoView (robolectric.properties names it for every test): a SurfaceView whose
 * holder has the surface frame of ShadowSurfaceFrame. Robolectric's own VideoView shadow is not a
 * ShadowSurfaceFrame, so no VideoView (the movie view of a book) could be built beside it. The
 * VideoView code runs as on a device; the media player is Robolectric's.
 */
@Implements(VideoView.class)
public class ShadowVideoFrame extends ShadowSurfaceFrame {
}
