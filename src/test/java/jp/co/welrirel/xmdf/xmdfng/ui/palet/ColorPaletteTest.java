package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.viewer.MarkerView;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;

/** The marker colour palette as MarkerColorManager builds it for the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ColorPaletteTest {

    private final StringBuilder calls = new StringBuilder();

    @Test
    public void pickedColourReachesTheMarkerViewAndIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MarkerColorManager manager = new MarkerColorManager(activity);
        manager.setMarkColorListener((MarkerView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MarkerView.class}, (p, m, args) -> {
                    calls.append(m.getName());
                    if (args != null && args.length == 1) {
                        calls.append(':').append(args[0]);
                    }
                    calls.append(' ');
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        ColorPalette palette = manager.createPalette();
        activity.setContentView(palette);
        palette.showPalette();

        palette.findViewById(ConstantAliases.ViewIds.colorGold).performClick();
        assertTrue(calls.toString(), calls.toString().endsWith("setMarkColor:16305224 setMarkColor:16305224 clearMarks "));
        assertEquals(16305224, palette.getSelectedColor());
        assertEquals(16305224, new MarkerColorManager(activity).getColor());
    }
}
