/*
 * Holds shared public string key constants and nothing else; the values are case-sensitive and
 * mixed in case, for example Launcher, Viewer and SD against sync, store and tool, so callers must
 * match them exactly.
 */
package jp.co.welrirel.util;

public class ModuleKeys {
    public static final String launcherKey = "Launcher";
    public static final String exHomeAppKey = "ExHomeApp" ;
    public static final String syncKey = "sync";
    public static final String storeKey = "store";
    public static final String verupKey = "verup";
    public static final String bookshelfKey = "bookshelf";
    public static final String browserKey = "browser";
    public static final String viewerKey = "Viewer";
    public static final String toolKey = "tool";
    public static final String backKey = "back";
    public static final String sdKey = "SD";
    public static final String dlmKey = "DLM";
    public static final String nfyKey = "NFY";

    public static final String okKey = "ok";
    public static final String naKey = "na";
    public static final String deskKey = "Desk";

}
