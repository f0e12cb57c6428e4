package jp.co.welrirel.xmdf.xmdfng;

import android.content.Intent;
import com.alvelio.app.ContentsInfo;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Probe8Test {
    static void dump(Object a) throws Exception {
        for (String n : new String[]{"mPermissionCheckState","mViewRectNextProcess","recreateFlgConunt","mBlankView","mContentView","mContentViewGroup"}) {
            Class<?> c = a.getClass(); java.lang.reflect.Field f = null;
            while (c != null && f == null) { try { f = c.getDeclaredField(n); } catch (NoSuchFieldException e) { c = c.getSuperclass(); } }
            if (f == null) { System.out.println(n + " ?"); continue; }
            f.setAccessible(true); System.out.println("PROBE " + n + " = " + f.get(a));
        }
    }
    @Test
    public void probe() throws Exception {
        File book = File.createTempFile("book", ".book");
        try (FileOutputStream out = new FileOutputStream(book)) { out.write(new byte[4096]); }
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("0001"); info.setMimeType("application/x-sharp-xmdf"); info.setTitle("book");
        info.setContenstsFilepath(book.getPath());
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("ContentInfo", info).putExtra("EnableScrapbook", false);
        org.robolectric.shadows.ShadowProcess.setPid(4321);
        XmdfUIActivity.pid = android.os.Process.myPid();
        org.robolectric.android.controller.ActivityController<XmdfUIActivity> c = Robolectric.buildActivity(XmdfUIActivity.class, intent);
        c.create(); System.out.println("PROBE after create fin=" + c.get().isFinishing()); dump(c.get());
        c.start(); c.resume(); System.out.println("PROBE after resume fin=" + c.get().isFinishing()); dump(c.get());
        c.visible(); ShadowLooper.idleMainLooper(); System.out.println("PROBE after visible"); dump(c.get());
        System.out.println("PROBE finishing=" + c.get().isFinishing());
    }
}
