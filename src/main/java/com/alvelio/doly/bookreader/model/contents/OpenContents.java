/*
 * Opens a book in the viewer activity from a JSON request and keeps enough state to reopen it
 * later. openContents parses the JSON into _BookOpenArgs, replaces its download and browser-viewer
 * URLs with build configuration values, and converts it into an OpenInfo through createOpenInfo.
 * It then copies the bookmarks, dictionaries, scrapbooks and terminal settings into the
 * BookProperty singleton before starting the viewer through the current MainActivity. The OpenInfo
 * is kept in currentInfo and its contents ID is saved through the model's local database.
 * reopenContentsIfNeeded hands that ID back to the model once and then clears it, and the model
 * itself is held only through a weak reference.
 */
package com.alvelio.doly.bookreader.model.contents;

import android.content.Intent;

import com.google.gson.Gson;
import com.alvelio.app.BookProperty;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ContentsInfo;
import com.alvelio.app.Dictionary;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.model.ServiceModel;
import com.alvelio.doly.dataservice.BuildConfigration;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.entities.DicInfo;
import com.alvelio.doly.dataservice.entities.OpenBookInfo;
import com.alvelio.doly.dataservice.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;

public final class OpenContents {

    private static final Logger.Java logger = Logger.createJavaLogger("OpenContents");
    /**
     * データファイル位置
     */
    private static final String contentsDirPath = "pdl" + File.separator + "contents";


    /**
     * Read with get() when the open contents ID is persisted and when a reopen is requested.
     */
    private WeakReference<ServiceModel> modelRef;

    public OpenContents(ServiceModel model) {
        modelRef = new WeakReference<>(model);
    }
    /**
     * Maps the viewer's numeric page_effect setting to a BookEffect: 2, 3, 5 and 6 map to the
     * card, page-turn, horizontal and vertical effects, and any other value, such as 4, turns the
     * effect off.
     */
    private BookProperty.BookEffect toPageEffect(int viewerValue) {
        switch (viewerValue) {
            case 2: // Card
                return BookProperty.BookEffect.PAGE_EFFECT_CARD;
            case 5: // 左右スライド
                return BookProperty.BookEffect.PAGE_EFFECT_HORIZONTAL_FLIP;
            case 6: // 上下スライド
                return BookProperty.BookEffect.PAGE_EFFECT_VERTICAL_FLIP;
            case 3: // ページめくり
                return BookProperty.BookEffect.PAGE_EFFECT_PAGETURN;
            default: // 設定なし
                return BookProperty.BookEffect.PAGE_EFFECT_OFF;
        }
    }
    /**
     * Builds an explicit intent for XmdfUIActivity that starts in a new task and always carries
     * the ContentInfo and the scrapbook flag.
     */
    private Intent buildViewerIntent(MainActivity activity, OpenInfo info) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClassName(activity.getApplicationContext(), XmdfUIActivity.class.getName());

        // The progressive-download extras are added only when a download query is present; the
        // download directory is the document path followed by pdl/contents.
        if (info.downloadQuery != null) {
            String dataDir = JNIGetDataInfo.getInstance().getDocumentPath() + File.separator + contentsDirPath;
            intent.putExtra("CustomerID", info.customerId)
                    .putExtra("ProgressiveDLUrl", info.downloadUrl)
                    .putExtra("ProgressiveDLHeader", info.downloadQuery)
                    .putExtra("ProgressiveDLDirectory", dataDir)
                    .putExtra("ProgressiveDLContentDelete", true);
        }
        intent.putExtra("ContentInfo", info.contentsInfo);
        intent.putExtra("EnableScrapbook", info.scrapbookEnabled);
        return intent;
    }

    private void showNormalBook(MainActivity activity, OpenInfo info) {
        logger.infob(":Read Normal Book").add("contentsCode", info.contentsId).build();
        activity.showViewerActivity(buildViewerIntent(activity, info));
    }


    /**
     * Carries everything needed to open one book; createOpenInfo fills it and currentInfo keeps
     * the most recent one for reopening.
     */
    public static class OpenInfo {
        public String contentsId;
        public String customerId;
        public String downloadUrl;
        public String downloadQuery;
        public ContentsInfo contentsInfo;
        public ArrayList<Dictionary> dictionaries;
        public String defaultScrapbookId;
        public ArrayList<ScrapbookInfo> scrapbooks;
        public boolean scrapbookEnabled = false;
    }
    /**
     * Copies the entity into an OpenInfo. The customer, URL and query fields stay null when the
     * entity has no download info, which later decides whether buildViewerIntent adds the download
     * extras.
     */
    public static OpenInfo createOpenInfo(OpenBookInfo inner) throws Exception {
        OpenInfo info = new OpenInfo();

        info.contentsId = inner.getContentsId();
        if (inner.getDownloadInfo() != null) {
            info.customerId = inner.getDownloadInfo().getCustomer_id();
            info.downloadUrl = inner.getDownloadInfo().getUrl();
            info.downloadQuery = inner.getDownloadInfo().getQuery();
        }


        // The ContentsInfo gets kind flag 0 and empty author and publisher; the remaining fields
        // come straight from the entity.
        ContentsInfo contentsInfo = new ContentsInfo();
        contentsInfo.setContentsId(inner.getContentsId());
        contentsInfo.setKindFlg(0);
        contentsInfo.setTitle(inner.getTitle());
        contentsInfo.setMimeType(inner.getMimeType());
        contentsInfo.setContenstsFilepath(inner.getFilePath());
        contentsInfo.setThumbnailFilepath(inner.getThumbnailPath());
        contentsInfo.setAuthor("");
        contentsInfo.setPubcom("");
        contentsInfo.setLimitEndDate(inner.getLimit_date());
        contentsInfo.setBrowserViewerUrl(inner.browserViewerUrl);
        info.contentsInfo = contentsInfo;


        // Each DicInfo becomes a Dictionary with an empty content ID, its title and its file path,
        // kept in the same order.
        ArrayList<Dictionary> dictionaries = new ArrayList<>();
        for (DicInfo elm : inner.getDicsInfo()) {
            Dictionary d = new Dictionary();
            d.setContentID("");
            d.setTitle(elm.getTitle());
            d.setContenstsFilepath(elm.getPath());
            dictionaries.add(d);
        }
        info.dictionaries = dictionaries;

        info.defaultScrapbookId = inner.getDefaultScrapbookId();
        // The scrapbook list is copied into a new ArrayList, so later changes to the entity's list
        // do not alter info.scrapbooks.
        info.scrapbooks = new ArrayList<>(inner.getScrapbookInfoList());
        info.scrapbookEnabled = inner.getIsScrapbookEnabled();

        return info;
    }


    /**
     * Non-null only between a successful openContents and the next clearReopenInfo, including the
     * one that reopenContentsIfNeeded performs.
     */
    private OpenInfo currentInfo = null;

    private void rememberOpenInfo(OpenInfo target) {
        currentInfo = target;
        modelRef.get().mLocalDb.saveContentsId(target.contentsId);
    }

    private boolean hasReopenInfo() {
        return currentInfo != null;
    }
    public void clearReopenInfo() {
        logger.debug("ForegroundActivityState Clear Reopen Info.");
        currentInfo = null;
    }

    private boolean reopenRequired = false;     // ダウンロードするコンテンツなら、表示開始時にtrueになる

    /**
     * Converts each bookmark from the open arguments into a BookmarkProperty and publishes the
     * list, the dictionaries, the scrapbooks, the share data and the terminal settings on the
     * BookProperty singleton. The update and add flags are turned from booleans into 1 or 0.
     */
    private void applyBookProperties(OpenInfo openInfo, JNIGetDataInfo._BookOpenArgs args) {

        ArrayList<BookmarkProperty> bookmarks = new ArrayList<BookmarkProperty>();
        BookmarkProperty autoBookmark = null;
        for (JNIGetDataInfo._Bookmark m : args.bookmark) {
            BookmarkProperty bookmark = new BookmarkProperty(
                    m._id,
                    openInfo.contentsId,
                    m.kind,
                    m.view_id,
                    m.flow_index,
                    (int)m.start_offset,
                    (int)m.end_offset,
                    m.position,
                    m.page_number,
                    m.currentposition,
                    m.bookmark_color,
                    m.color,
                    m.marker,
                    m.updated,
                    m.update_flg? 1:0,//boolean
                    m.add_flg? 1:0,//boolean
                    "",//String
                    m.created,
                    0,
                    m.process_count
            );
            // When several bookmarks are auto-bookmarks, the last one in the list becomes
            // currentBookmark.
            if(bookmark.kind == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK) {
                autoBookmark = bookmark;
            }
            bookmarks.add(bookmark);
        }

        BookProperty.getInstance().bookmarks = bookmarks;

        BookProperty.getInstance().currentBookmark = autoBookmark;
        if (autoBookmark == null) {
            logger.info("currentBookmark is null");
        }

        BookProperty.getInstance().additionalDictionaries = openInfo.dictionaries;
        BookProperty.getInstance().scrapbooks = openInfo.scrapbooks;
        BookProperty.getInstance().defaultScrapbookId = openInfo.defaultScrapbookId;
        BookProperty.getInstance().setShareMessage(args.share_message);
        BookProperty.getInstance().setShareUrl(args.share_url);

        //setting
        BookProperty.getInstance().setFontSize(args.terminal_setting.get("font_size"));
        BookProperty.getInstance().setFontFamily(args.terminal_setting.get("font_family"));
        BookProperty.getInstance().setBoldEnabled(args.terminal_setting.get("bold_enabled") != 0);
        BookProperty.getInstance().setRubyEnabled(args.terminal_setting.get("ruby_enabled") != 0);
        // Enum settings are stored as ordinals and used as array indexes, so a book_color_preset
        // of 1 selects BookColorPreset.values()[1]. Apart from spreads_page and
        // column_center_spread_enabled, every key read here must be present, since its value is
        // unboxed.
        BookProperty.getInstance().setBookColorPreset(BookProperty.BookColorPreset.values()[args.terminal_setting.get("book_color_preset")]);
        BookProperty.getInstance().setMarginAdjustment(args.terminal_setting.get("margin_adjustment"));
        BookProperty.getInstance().setFixedOrientation(BookProperty.BookFixedOrientation.values()[args.terminal_setting.get("rotation_enabled")]);
        BookProperty.getInstance().setHorizontarFitEnabled(args.terminal_setting.get("horizontal_fit_enabled") != 0);
        // spreads_page is optional: when it is absent, the current spreads setting on BookProperty
        // is left unchanged.
        Integer sp = args.terminal_setting.get("spreads_page");
        if(sp != null){
            BookProperty.getInstance().setSpreadsPage(sp != 0);
        }
        BookProperty.getInstance().setCharOrientation(BookProperty.BookCharOrientation.values()[args.terminal_setting.get("char_orientation")]);
        BookProperty.getInstance().setColumnEnabled(args.terminal_setting.get("column_enabled") != 0);
        Integer columnCenterSpread = args.terminal_setting.get("column_center_spread_enabled");
        // A missing column_center_spread_enabled counts as disabled.
        BookProperty.getInstance().setColumnCenterSpreadEnabled((columnCenterSpread != null && columnCenterSpread != 0));
        BookProperty.getInstance().setImageSize(BookProperty.BookImageSize.values()[args.terminal_setting.get("image_size")]);
        BookProperty.getInstance().setLinePitch(args.terminal_setting.get("line_pitch"));
        BookProperty.getInstance().setPageEffect(toPageEffect(args.terminal_setting.get("page_effect")));
        BookProperty.getInstance().setTapType(BookProperty.BookTapType.values()[args.terminal_setting.get("tap_type")]);
        BookProperty.getInstance().setVolumeKeyEnabled(args.terminal_setting.get("volume_key_enabled") != 0);
        BookProperty.getInstance().setBookMagnification(BookProperty.BookMagnificationAfterMoving.values()[args.terminal_setting.get("image_magnification_after_moving")]);
        BookProperty.getInstance().setIsSelectScrapbookEachTime(args.terminal_setting.get("scrap_target") != 0);
        BookProperty.getInstance().setSelectScrapbookMenuType(args.terminal_setting.get("scrap_reaction"));
        BookProperty.getInstance().setImageTextSwitchEnabled(args.terminal_setting.get("image_text_switch_enabled") != 0);
        BookProperty.getInstance().setVibrationEnabled(args.terminal_setting.get("vibration_enabled") != 0);
        BookProperty.getInstance().setEnableCopyCharNum(0);
    }


    /**
     * Clears any earlier reopen info first, so that an open failing partway leaves none behind.
     * The download URL is replaced only when the request has a download section, while the
     * browser-viewer URL is always taken from the build configuration.
     */
    public void openContents(String jsonData) throws Exception {
        clearReopenInfo();
        logger.info("doOpenContents");

        JNIGetDataInfo._BookOpenArgs args = new Gson().fromJson(jsonData, JNIGetDataInfo._BookOpenArgs.class);
        if (args.download != null) {
            args.download.url = BuildConfigration.getInstance().downloadUrl();
        }
        args.browserViewerUrl = BuildConfigration.getInstance().browserViewerUrl();
        OpenInfo openInfo = OpenContents.createOpenInfo(args.toEntity());
        applyBookProperties(openInfo, args);

        // A reopen is required only when there is a download section and the configured download
        // URL is non-null.
        setReopenRequired((args.download != null && args.download.url != null));

        MainActivity activity1 = MainActivity.getCurrent();
        if (activity1 == null) {
            logger.error("openContent::execute failed, MainActivity is null.");
            throw new RuntimeException();
        }
        // The info is remembered only after the viewer has been launched, so getContentsId
        // reflects the book actually shown.
        showNormalBook(activity1, openInfo);
        rememberOpenInfo(openInfo);
    }

    /**
     * Returns false when there is nothing to reopen. Otherwise it asks the model to reopen the
     * stored contents ID and clears the info, so a second call returns false until openContents
     * runs again.
     */
    public boolean reopenContentsIfNeeded() {
        if (!hasReopenInfo()) {
            logger.debug("ForegroundActivityState no Reopen Info");
            return false;
        }
        logger.debug("ForegroundActivityState doReopenContentsIfNeed start reopen.");
        modelRef.get().reopenContents(currentInfo.contentsId);
        clearReopenInfo();
        return true;
    }


    public boolean isReopenRequired() {
        return reopenRequired;
    }
    public void setReopenRequired(boolean required) {
        reopenRequired = required;
    }
    /**
     * Returns null when no book has been opened since the last clear.
     */
    public String getContentsId() { return currentInfo == null ? null :  currentInfo.contentsId; }
}
