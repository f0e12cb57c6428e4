package jp.co.welrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The R facade: the names the code reads lead to real resources. */
@RunWith(RobolectricTestRunner.class)
public class ConstantAliasesLayoutTest {

    @Test
    public void insetStripsLayoutInflatesThroughTheAliases() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        LayoutInflater.from(context).inflate(ConstantAliases.IntAliasGroupJ.insetsMarginLayout, root);
        assertTrue(root.findViewById(ConstantAliases.IntAliasGroupH.marginLeft) instanceof MarginLayoutView);
        assertTrue(root.findViewById(ConstantAliases.IntAliasGroupH.marginBottom) instanceof MarginLayoutView);
        assertEquals("最後のページです", context.getString(R.string.msg_last_page));
    }
}
