package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The global "effect running" state the viewer pins its orientation on. */
@RunWith(RobolectricTestRunner.class)
public class EffectSupportTest {

    @After
    public void tearDown() {
        EffectSupport.clearEffects();
    }

    @Test
    public void listenerIsToldOnFirstStartAndLastEnd() {
        List<Boolean> changes = new ArrayList<>();
        EffectSupport.setStatusListener(changes::add);
        EffectSupport.startEffect();
        EffectSupport.startEffect();
        EffectSupport.endEffect();
        assertTrue(EffectSupport.isEffectActive());
        EffectSupport.endEffect();
        EffectSupport.endEffect();
        assertFalse(EffectSupport.isEffectActive());
        assertEquals(List.of(true, false), changes);
    }

    @Test
    public void cancelEndsEveryRunningEffect() {
        List<Boolean> changes = new ArrayList<>();
        EffectSupport.setStatusListener(changes::add);
        EffectSupport.startEffect();
        EffectSupport.startEffect();
        EffectSupport.cancelEffect();
        assertFalse(EffectSupport.isEffectActive());
        assertEquals(List.of(true, false), changes);
    }
}
