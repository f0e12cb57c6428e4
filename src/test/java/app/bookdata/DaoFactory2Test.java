/*
 * Runs under Robolectric against the real settings DAO from DaoFactory2 and checks
 * read-before-save, overwrite and row count in one pass.
 */
package app.bookdata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewer's settings (the sound volume of MediaManager, key 17) in xmdf.db. */
@RunWith(RobolectricTestRunner.class)
public class DaoFactory2Test {

    @Test
    public void aSettingReadsMinusOneUntilSavedThenItsValue() {
        SettingsRepository settings = DaoFactory2.getInstance(RuntimeEnvironment.getApplication()).getFontDao();
        assertEquals(-1, settings.getIntSetting(17));
        // Two saves to the same key must replace the row rather than add one: the read then gives
        // 70000 and not 50000, and the count stays 1.
        settings.saveSetting(17, 50000);
        settings.saveSetting(17, 70000);
        assertEquals(70000, settings.getIntSetting(17));
        assertEquals(1, settings.countSettings());
    }
}
