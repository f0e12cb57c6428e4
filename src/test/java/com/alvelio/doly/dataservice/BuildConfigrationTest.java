package com.alvelio.doly.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvelio.doly.dataservice.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BuildConfigration reads its values from the DataServiceSDK stand-in library. */
@RunWith(RobolectricTestRunner.class)
public class BuildConfigrationTest {

    @Test
    public void valuesComeFromTheNativeLibrary() {
        // The first logger loads the native libraries (Logger -> JNIGetDataInfo).
        Logger.createJavaLogger("BuildConfigrationTest");
        assertTrue(BuildConfigration.VERIFY_SSL);
        assertFalse(BuildConfigration.IS_UPDATE_ENC_FORCE);
        assertEquals(0, BuildConfigration.ADJUST_ENVIRONMENT);
        assertNull(BuildConfigration.getInstance().downloadUrl());
    }
}
