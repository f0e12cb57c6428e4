/*
 * Warms up the viewer at start-up by constructing throwaway instances of many classes, mostly with
 * null or bare arguments, and by running one core initialization cycle.
 * XmdfAppManager.initializeAll precedes the XmdfUIBase core initialization and destroyAll follows
 * it; the database is opened before font and layout setup and closed near the end, then the menu
 * manager is destroyed and garbage collection is requested. xmdfLoadLibrary loads the native
 * library through CmcManagerLoader at most once per process.
 */
package jp.co.welrirel.android.xmdf;

import android.content.Context;

import com.alvelio.menu.MenuManager;

import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfFontInfo;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfLayout;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectFrameLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.CharSelectLayout;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.GestureHandler2;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ItemViewContract;
import jp.co.welrirel.bsfw.cmc.manager.CmcManagerLoader;

/**
 * 起動時のプリロード処理を集約したクラスです。
 */
public class LoadLibraryHelper {
    /**
     * Gates the verbose and debug logging; with false, none of the guarded log calls run.
     */
    private static boolean DEBUG = false;
    private static final String TAG = "XmdfNg LoadLibraryHelper:";

    /**
     * Set by xmdfLoadLibrary after the first load.
     */
    private static boolean libxmdfLoaded = false;

    /**
     * 4 × 1024 × 1024 = 4194304 bytes, passed to XmdfAppManager.initializeAll.
     */
    private static final int HEAP_SIZE =  4 * 1024 * 1024;   // 4MB
    private static final String DEF_FONT_FILENAME = "/system/fonts/DNP12AJ-MP.TTF";


    /**
     * 各クラスを事前に生成・初期化してロードしておきます。
     */
    public static void preLoadClasses(Context context) {

        if(DEBUG) FenroLorLogger.verbose(TAG + "new XmdfUIActivity");
        new XmdfUIActivity();

        if(DEBUG) FenroLorLogger.verbose(TAG + "XmdfApp.initializeAll");
        // Must run before the core initialization below; destroyAll undoes it afterwards.
        XmdfAppManager.initializeAll(HEAP_SIZE, DeviceCompat.getModelLimitIndex(context));

        if(DEBUG) FenroLorLogger.verbose(TAG + "new XmdfSurface");
        // Built on the application context; this surface is handed to XmdfUIBase below.
        XmdfDrawView surf = new XmdfDrawView(context.getApplicationContext());

        // These three objects are built only so their classes load and initialize; they are not
        // kept.
        new XmdfTimer(null, null);
        new XmdfImageDecoder(null, null);
        new BackLightListenerImpl(null, null, null, null, null);

        if(DEBUG) FenroLorLogger.verbose(TAG + "ViewerSetting.Initialize");


        // Opened here and closed by ViewerDatabase.close near the end of this method.
        ViewerDatabase.init(context.getApplicationContext());
        XmdfFontInfo.init(context.getApplicationContext());
        XmdfBookView.setFontInfoBase(new FontInfo());

        XmdfLayout.init();

        loadFontData(context, false);

        // Runs one core initialization against the warm-up surface, with no other collaborator.
        new XmdfUIBase(surf, null).initializeXmdfCore();

        XmdfAppManager.destroyAll();


        new ViewerWebView(context);
        MenuManager.create(context,null);
        new BookmarkManager(context);
        new GestureHandler2(context, null);
        new LoupeLayout(context);
        new CharSelectLayout(context);
        new EffectFrameLayout(context.getApplicationContext());

        // Exercises bookmark conversion once; an IllegalArgumentException is swallowed, and logged
        // only when DEBUG is on.
        try {
            BookMark bm = new BookMark();
            bm.setFlowID(0L);
            Convert.bookMarkToString(bm);
        } catch(IllegalArgumentException e){
            if(DEBUG) FenroLorLogger.debug(TAG + "BookMark did not create");
        }

        new ItemViewContract(context);
        new MarkerColorManager(context);

        ViewerDatabase.close();

        MenuManager.destroy();

        // Requests collection of the throwaway objects created above.
        System.gc();
    }

    public static void loadFontData(Context context, boolean isMinimal) {
    }


	/**
	 * Returns true only on the call that performed the load, and false on every later call.
	 */
	public static boolean xmdfLoadLibrary(){
		if(!libxmdfLoaded){
			if(DEBUG)
				FenroLorLogger.verbose("XmdfNg LoadLibraryHelper:Load xmdf library");
			CmcManagerLoader.load();
			libxmdfLoaded = true;
			return true;
		} else {
			return false;
		}
	}
}
