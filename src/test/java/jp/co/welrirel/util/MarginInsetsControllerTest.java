/*
 * Checks that MarginInsetsController places an added content view two levels below its base margin
 * layout. Once applySystemBarInsets has run and insets reach that base, the top and bottom margin
 * strips take the status and navigation bar sizes, and the left strip stays zero wide.
 */
package jp.co.welrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The strips sized by the system bars, as ScrapbookActivity applies them (the browser viewer's
 * listener mode is covered by BrowserViewerViewTest from the start).
 */
@RunWith(RobolectricTestRunner.class)
public class MarginInsetsControllerTest {

    /**
     * Status bar 60 at the top and navigation bar 90 at the bottom, with no side insets, so each
     * strip can be told apart by its size.
     */
    private static WindowInsets bars() {
        return new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 60, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 90))
                .build();
    }

    @Test
    public void stripsTakeTheSizeOfTheSystemBars() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MarginInsetsController controller = new MarginInsetsController(activity);
        View content = new View(activity);
        controller.addView(content);
        View base = controller.getBaseMarginLayout();
        activity.setContentView(base);
        // The content's parent is the controller's inner layout and its grandparent the base, so
        // setting the base as content view shows the added view.
        assertSame(base, ((View) content.getParent()).getParent());

        // The controller's handling is installed before the insets are dispatched, and the
        // dispatch goes straight to the base view.
        controller.applySystemBarInsets();
        base.dispatchApplyWindowInsets(bars());
        // The 60 of the status bar becomes the top strip's height and the 90 of the navigation bar
        // the bottom strip's; with no left inset the left strip is 0 wide.
        assertEquals(60, base.findViewById(ConstantAliases.IntAliasGroupH.marginTop).getLayoutParams().height);
        assertEquals(90, base.findViewById(ConstantAliases.IntAliasGroupH.marginBottom).getLayoutParams().height);
        assertEquals(0, base.findViewById(ConstantAliases.IntAliasGroupH.marginLeft).getLayoutParams().width);
    }
}
