/*
 * Holds one process-wide set of reader settings and book-related lists, reached through the
 * instance that getInstance creates on first use. Each setting is a public field with a default,
 * mirrored by plain getters and setters that store values without checks. The nested enums give
 * each choice a fixed int code, and pairs of static methods convert between those codes and the
 * constants. Unknown codes fall back to a default constant, and a null constant makes the reverse
 * conversion throw.
 */
package com.alvelio.app;

import java.util.ArrayList;

public class BookProperty {
    /**
     * Created on the first getInstance call and never cleared, so every caller after that shares
     * the same field values.
     */
    private static BookProperty mInstance;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private BookProperty() {}

    /**
     * Codes 0 to 4, equal to each constant's declaration position. This is the only enum here read
     * through getOrientation rather than getInt.
     */
    public static enum BookFixedOrientation {
        BOOK_FIXEDORIENTATION_AUTO(0),
        BOOK_FIXEDORIENTATION_VERTICAL(1),
        BOOK_FIXEDORIENTATION_HORIZONTAL_RIGHT(2),
        BOOK_FIXEDORIENTATION_HORIZONTAL_LEFT(3),
        BOOK_FIXEDORIENTATION_VERTICAL_REVERSE(4);

        /**
         * The field initializer runs before the constructor body, so this 0 is always replaced by
         * the code passed to the constructor; the same holds for every enum below.
         */
        private int orientation = 0;
        private BookFixedOrientation(int o) { orientation = o; }
        /**
         * Package-private, like each getInt below, so code outside com.alvelio.app reads the code
         * through getBookFixedOrientationInt instead.
         */
        int getOrientation() { return orientation; }
    };

    /**
     * RESET is 0 and MAINTAIN is 1. The imageMagnificationAfterMoving field starts at MAINTAIN,
     * while getAfterMoving falls back to RESET for an unknown code.
     */
    public static enum BookMagnificationAfterMoving {
        BOOK_MAGNIFICATION_AFTERMOVING_RESET(0),
        BOOK_MAGNIFICATION_AFTERMOVING_MAINTAIN(1);

        private int moving = 0;
        private BookMagnificationAfterMoving(int m) { moving = m; }
        int getInt() { return moving; }
    };

    /**
     * NEXT is 0 and SEPARATE is 1. The tapType field starts at SEPARATE, while getTapType maps
     * unknown codes to NEXT.
     */
    public static enum BookTapType {
        BOOK_TAPTYPE_NEXT(0),
        BOOK_TAPTYPE_SEPARATE(1);

        private int type = 0;
        private BookTapType(int t) { type = t; }
        int getInt() { return type; }
    };

    /**
     * Unlike the other enums, its codes start at 1, so 0 is not a valid effect code:
     * getBookEffect(0) lands in the default branch and returns PAGE_EFFECT_CARD, the same constant
     * the pageEffect field starts with.
     */
    public static enum BookEffect {
        PAGE_EFFECT_OFF(1),
        PAGE_EFFECT_PAGETURN(2),
        PAGE_EFFECT_CARD(3),
        PAGE_EFFECT_3D(4),
        PAGE_EFFECT_HORIZONTAL_FLIP(5),
        PAGE_EFFECT_VERTICAL_FLIP(6);

        private int effect = 0;
        private BookEffect(int e) { effect = e; }
        int getInt() { return effect; }
    };

    /**
     * The charOrientation field defaults to VERTICAL_WRITING (1), but getCharOrientation returns
     * HORIZONTAL_WRITING (0) for an unknown code.
     */
    public static enum BookCharOrientation {
        HORIZONTAL_WRITING(0),
        VERTICAL_WRITING(1);

        private int orientation = 0;
        private BookCharOrientation(int o) { orientation = o; }
        int getInt() { return orientation; }
    };

    /**
     * Eight presets with codes 0 to 7, equal to each constant's declaration position.
     */
    public static enum BookColorPreset {
        BOOKCOLOR_PRESET1(0),
        BOOKCOLOR_PRESET2(1),
        BOOKCOLOR_PRESET3(2),
        BOOKCOLOR_PRESET4(3),
        BOOKCOLOR_PRESET5(4),
        BOOKCOLOR_PRESET6(5),
        BOOKCOLOR_PRESET7(6),
        BOOKCOLOR_PRESET8(7);

        private int preset = 0;
        private BookColorPreset(int p) { preset = p; }
        int getInt() { return preset; }
    };

    /**
     * The imageSize field defaults to BOOK_IMAGESIZE_2X (1), whereas getImageSize maps an unknown
     * code to BOOK_IMAGESIZE_1X (0).
     */
    public static enum BookImageSize {
        BOOK_IMAGESIZE_1X(0),
        BOOK_IMAGESIZE_2X(1);

        private int size = 0;
        private BookImageSize(int s) { size = s; }
        int getInt() { return size; }
    };

    /**
     * synchronized makes the null check and the creation one step, so two threads that call this
     * first at the same moment still get one instance. The fields themselves are read and written
     * without this lock.
     */
    public static synchronized BookProperty getInstance() {
        if (mInstance == null) {
            mInstance = new BookProperty();
        }

        return mInstance;
    }

    /**
     * Maps a stored code to a preset. Any value outside 0 to 7, for example 9 or -1, returns
     * PRESET1, so getBookColorPresetInt(getBookColorPreset(9)) gives 0, not 9.
     */
    public static BookColorPreset getBookColorPreset(int preset) {
        switch(preset) {
            case 0:
                return BookColorPreset.BOOKCOLOR_PRESET1;
            case 1:
                return BookColorPreset.BOOKCOLOR_PRESET2;
            case 2:
                return BookColorPreset.BOOKCOLOR_PRESET3;
            case 3:
                return BookColorPreset.BOOKCOLOR_PRESET4;
            case 4:
                return BookColorPreset.BOOKCOLOR_PRESET5;
            case 5:
                return BookColorPreset.BOOKCOLOR_PRESET6;
            case 6:
                return BookColorPreset.BOOKCOLOR_PRESET7;
            case 7:
                return BookColorPreset.BOOKCOLOR_PRESET8;
            default:
                return BookColorPreset.BOOKCOLOR_PRESET1;
        }
    }

    /**
     * Every case returns that constant's own code, so the default branch is reached only if a
     * constant is added without a case. A null argument throws NullPointerException at the switch
     * instead.
     */
    public static int getBookColorPresetInt(BookColorPreset preset) {
        switch(preset) {
            case BOOKCOLOR_PRESET1:
                return BookColorPreset.BOOKCOLOR_PRESET1.getInt();
            case BOOKCOLOR_PRESET2:
                return BookColorPreset.BOOKCOLOR_PRESET2.getInt();
            case BOOKCOLOR_PRESET3:
                return BookColorPreset.BOOKCOLOR_PRESET3.getInt();
            case BOOKCOLOR_PRESET4:
                return BookColorPreset.BOOKCOLOR_PRESET4.getInt();
            case BOOKCOLOR_PRESET5:
                return BookColorPreset.BOOKCOLOR_PRESET5.getInt();
            case BOOKCOLOR_PRESET6:
                return BookColorPreset.BOOKCOLOR_PRESET6.getInt();
            case BOOKCOLOR_PRESET7:
                return BookColorPreset.BOOKCOLOR_PRESET7.getInt();
            case BOOKCOLOR_PRESET8:
                return BookColorPreset.BOOKCOLOR_PRESET8.getInt();
            default:
                return BookColorPreset.BOOKCOLOR_PRESET1.getInt();
        }
    }

    /**
     * Any code other than 1 gives HORIZONTAL_WRITING; for example, 2 comes back with code 0. It
     * overloads the instance getter getCharOrientation(), which reads the field instead of
     * decoding.
     */
    public static BookCharOrientation getCharOrientation(int orientation) {
        switch(orientation) {
            case 0:
                return BookCharOrientation.HORIZONTAL_WRITING;
            case 1:
                return BookCharOrientation.VERTICAL_WRITING;
            default:
                return BookCharOrientation.HORIZONTAL_WRITING;
        }
    }

    /**
     * As with getBookColorPresetInt, a null orientation throws NullPointerException at the switch
     * rather than reaching default.
     */
    public static int getCharOrientationInt(BookCharOrientation orientation) {
        switch(orientation) {
            case HORIZONTAL_WRITING:
                return BookCharOrientation.HORIZONTAL_WRITING.getInt();
            case VERTICAL_WRITING:
                return BookCharOrientation.VERTICAL_WRITING.getInt();
            default:
                return BookCharOrientation.HORIZONTAL_WRITING.getInt();
        }
    }

    /**
     * Codes 1 to 6 map one to one. 0, negative values and anything above 6 return
     * PAGE_EFFECT_CARD, so a stored 0 reads back as code 3.
     */
    public static BookEffect getBookEffect(int effect) {
        switch(effect) {
            case 1:
                return BookEffect.PAGE_EFFECT_OFF;
            case 2:
                return BookEffect.PAGE_EFFECT_PAGETURN;
            case 3:
                return BookEffect.PAGE_EFFECT_CARD;
            case 4:
                return BookEffect.PAGE_EFFECT_3D;
            case 5:
                return BookEffect.PAGE_EFFECT_HORIZONTAL_FLIP;
            case 6:
                return BookEffect.PAGE_EFFECT_VERTICAL_FLIP;
            default:
                return BookEffect.PAGE_EFFECT_CARD;
        }
    }

    /**
     * getBookEffect(getBookEffectInt(e)) returns e for every constant, because each case returns
     * that constant's own code; a null effect throws at the switch.
     */
    public static int getBookEffectInt(BookEffect effect) {
        switch(effect) {
            case PAGE_EFFECT_OFF:
                return BookEffect.PAGE_EFFECT_OFF.getInt();
            case PAGE_EFFECT_PAGETURN:
                return BookEffect.PAGE_EFFECT_PAGETURN.getInt();
            case PAGE_EFFECT_CARD:
                return BookEffect.PAGE_EFFECT_CARD.getInt();
            case PAGE_EFFECT_3D:
                return BookEffect.PAGE_EFFECT_3D.getInt();
            case PAGE_EFFECT_HORIZONTAL_FLIP:
                return BookEffect.PAGE_EFFECT_HORIZONTAL_FLIP.getInt();
            case PAGE_EFFECT_VERTICAL_FLIP:
                return BookEffect.PAGE_EFFECT_VERTICAL_FLIP.getInt();
            default:
                return BookEffect.PAGE_EFFECT_CARD.getInt();
        }
    }

    /**
     * The static overload of getImageSize: with an int argument it decodes, and with none it
     * returns the instance field. 0 gives 1X, 1 gives 2X, and anything else gives 1X.
     */
    public static BookImageSize getImageSize(int size) {
        switch(size) {
            case 0:
                return BookImageSize.BOOK_IMAGESIZE_1X;
            case 1:
                return BookImageSize.BOOK_IMAGESIZE_2X;
            default:
                return BookImageSize.BOOK_IMAGESIZE_1X;
        }
    }

    /**
     * 1X yields 0 and 2X yields 1; a null size throws at the switch.
     */
    public static int getImageSizeInt(BookImageSize size) {
        switch(size) {
            case BOOK_IMAGESIZE_1X:
                return BookImageSize.BOOK_IMAGESIZE_1X.getInt();
            case BOOK_IMAGESIZE_2X:
                return BookImageSize.BOOK_IMAGESIZE_2X.getInt();
            default:
                return BookImageSize.BOOK_IMAGESIZE_1X.getInt();
        }
    }

    /**
     * 0 gives NEXT, 1 gives SEPARATE, and other codes give NEXT. Called with no argument, the
     * instance getTapType() returns the field instead.
     */
    public static BookTapType getTapType(int type) {
        switch(type) {
            case 0:
                return BookTapType.BOOK_TAPTYPE_NEXT;
            case 1:
                return BookTapType.BOOK_TAPTYPE_SEPARATE;
            default:
                return BookTapType.BOOK_TAPTYPE_NEXT;
        }
    }

    /**
     * Returns 0 or 1; the default branch is reached only if a constant lacks a case.
     */
    public static int getTapTypeInt(BookTapType type) {
        switch(type) {
            case BOOK_TAPTYPE_NEXT:
                return BookTapType.BOOK_TAPTYPE_NEXT.getInt();
            case BOOK_TAPTYPE_SEPARATE:
                return BookTapType.BOOK_TAPTYPE_SEPARATE.getInt();
            default:
                return BookTapType.BOOK_TAPTYPE_NEXT.getInt();
        }
    }

    /**
     * 0 gives RESET, 1 gives MAINTAIN, and any other code gives RESET.
     */
    public static BookMagnificationAfterMoving getAfterMoving(int moving) {
        switch(moving) {
            case 0:
                return BookMagnificationAfterMoving.BOOK_MAGNIFICATION_AFTERMOVING_RESET;
            case 1:
                return BookMagnificationAfterMoving.BOOK_MAGNIFICATION_AFTERMOVING_MAINTAIN;
            default:
                return BookMagnificationAfterMoving.BOOK_MAGNIFICATION_AFTERMOVING_RESET;
        }
    }

    public static int getAfterMovingInt(BookMagnificationAfterMoving moving) {
        switch(moving) {
            case BOOK_MAGNIFICATION_AFTERMOVING_RESET:
                return BookMagnificationAfterMoving.BOOK_MAGNIFICATION_AFTERMOVING_RESET.getInt();
            case BOOK_MAGNIFICATION_AFTERMOVING_MAINTAIN:
                return BookMagnificationAfterMoving.BOOK_MAGNIFICATION_AFTERMOVING_MAINTAIN.getInt();
            default:
                return BookMagnificationAfterMoving.BOOK_MAGNIFICATION_AFTERMOVING_RESET.getInt();
        }
    }

    /**
     * Codes 0 to 4 map in declaration order. Anything else, such as 5 or -1, returns
     * BOOK_FIXEDORIENTATION_AUTO, whose code is 0.
     */
    public static BookFixedOrientation getBookFixedOrientation(int orientation) {
        switch(orientation) {
            case 0:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_AUTO;
            case 1:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_VERTICAL;
            case 2:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_HORIZONTAL_RIGHT;
            case 3:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_HORIZONTAL_LEFT;
            case 4:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_VERTICAL_REVERSE;
            default:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_AUTO;
        }
    }

    /**
     * Uses getOrientation because this enum has no getInt; a null argument throws
     * NullPointerException at the switch.
     */
    public static int getBookFixedOrientationInt(BookFixedOrientation orientation) {
        switch(orientation) {
            case BOOK_FIXEDORIENTATION_AUTO:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_AUTO.getOrientation();
            case BOOK_FIXEDORIENTATION_VERTICAL:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_VERTICAL.getOrientation();
            case BOOK_FIXEDORIENTATION_HORIZONTAL_RIGHT:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_HORIZONTAL_RIGHT.getOrientation();
            case BOOK_FIXEDORIENTATION_HORIZONTAL_LEFT:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_HORIZONTAL_LEFT.getOrientation();
            case BOOK_FIXEDORIENTATION_VERTICAL_REVERSE:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_VERTICAL_REVERSE.getOrientation();
            default:
                return BookFixedOrientation.BOOK_FIXEDORIENTATION_AUTO.getOrientation();
        }
    }

    /**
     * Null until a caller assigns a list. This field and the next two have no getter or setter, so
     * they are reached only as public fields.
     */
    public ArrayList<BookmarkProperty> bookmarks = null;
    public ArrayList<BookmarkProperty> deleteBookmarks = null;
    public BookmarkProperty currentBookmark = null;
    /**
     * These defaults apply once, when getInstance first builds the instance; nothing in this class
     * reloads or resets them.
     */
    public int fontSize = 20;
    public int fontFamily = 1000;
    public boolean rubyEnabled = true;
    public BookImageSize imageSize = BookImageSize.BOOK_IMAGESIZE_2X;
    public int linePitch = 50;
    public BookColorPreset bookColorPreset = BookColorPreset.BOOKCOLOR_PRESET1;
    public boolean horizontalFitEnabled = true;
    public boolean spreadsPage = true;
    public boolean boldEnabled = false;
    public BookCharOrientation charOrientation = BookCharOrientation.VERTICAL_WRITING;
    public boolean columnEnabled = true;
    public boolean columnCenterSpreadEnabled = false;
    public BookEffect pageEffect = BookEffect.PAGE_EFFECT_CARD;
    public boolean imageTextSwitchEnabled = true;
    public boolean vibrationEnabled = true;
    /**
     * Null until setAdditionalDictionaries stores a list. The setter keeps the caller's reference
     * and the getter hands back that same list, so changes made to it elsewhere show up here.
     */
    public ArrayList<Dictionary> additionalDictionaries = null;
    public int marginAdjustment = 7;
    public BookTapType tapType = BookTapType.BOOK_TAPTYPE_SEPARATE;
    public int scrollSpeed = 0;
    /**
     * Starts at -1; setEnableCopyCharNum stores any int without a range check.
     */
    public int enableCopyCharNum = -1;
    public String shareMessage = null;
    public String shareUrl = null;
    /**
     * Read and written through getBookMagnification and setBookMagnification, whose names differ
     * from the field name.
     */
    public BookMagnificationAfterMoving imageMagnificationAfterMoving = BookMagnificationAfterMoving.BOOK_MAGNIFICATION_AFTERMOVING_MAINTAIN;
    public String defaultScrapbookId = null;
    /**
     * Null until setScrapbooks runs, which stores the caller's list reference as-is.
     */
    public ArrayList<ScrapbookInfo> scrapbooks = null;
    public boolean scrapbookSpreadPageConfirm = false;
    public boolean isSelectScrapbookEachTime = false;
    public int selectScrapbookMenuType = 1;
    public BookFixedOrientation fixedOrientation = BookFixedOrientation.BOOK_FIXEDORIENTATION_AUTO;
    public boolean volumeKeyEnabled = false;

    /**
     * Returns the stored reference, which may be null.
     */
    public ArrayList<Dictionary> getAdditionalDictionaries() {
        return additionalDictionaries;
    }

    public boolean getBoldEnabled() {
        return boldEnabled;
    }

    public BookImageSize getImageSize() {
        return imageSize;
    }

    public BookCharOrientation getCharOrientation() {
        return charOrientation;
    }

    public BookColorPreset getBookColorPreset() {
        return bookColorPreset;
    }

    public boolean getColumnCenterSpreadEnabled() {
        return columnCenterSpreadEnabled;
    }

    public boolean getColumnEnabled() {
        return columnEnabled;
    }

    public int getLinePitch() {
        return linePitch;
    }

    public int getMarginAdjustment() {
        return marginAdjustment;
    }

    public BookEffect getPageEffect() {
        return pageEffect;
    }

    public int getFontFamily() {
        return fontFamily;
    }

    public boolean getVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean getVolumeKeyEnabled() {
        return volumeKeyEnabled;
    }

    public boolean getImageTextSwitchEnabled() {
        return imageTextSwitchEnabled;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Returns horizontalFitEnabled; getHorizontarFitEnabled and setHorizontarFitEnabled are that
     * field's accessors.
     */
    public boolean getHorizontarFitEnabled() {
        return horizontalFitEnabled;
    }

    public boolean getRubyEnabled() {
        return rubyEnabled;
    }

    public BookTapType getTapType() {
        return tapType;
    }

    public boolean getSpreadsPage() {
        return spreadsPage;
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    public int getEnableCopyCharNum() {
        return enableCopyCharNum;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public BookMagnificationAfterMoving getBookMagnification() {
        return imageMagnificationAfterMoving;
    }

    public String getDefaultScrapbookId() {
        return defaultScrapbookId;
    }

    /**
     * Returns the stored list itself, so edits to it change this shared state.
     */
    public ArrayList<ScrapbookInfo> getScrapbooks() {
        return scrapbooks;
    }

    public boolean getScrapbookSpreadPageConfirm() {
        return scrapbookSpreadPageConfirm;
    }

    public boolean getIsSelectScrapbookEachTime() {
        return isSelectScrapbookEachTime;
    }

    public int getSelectScrapbookMenuType() {
        return selectScrapbookMenuType;
    }

    public BookFixedOrientation getFixedOrientation() {
        return fixedOrientation;
    }

    public void setAdditionalDictionaries(ArrayList<Dictionary> dics) {
        additionalDictionaries = dics;
    }

    public void setBoldEnabled(boolean value) {
        boldEnabled = value;
    }

    public void setColumnCenterSpreadEnabled(boolean value) {
        columnCenterSpreadEnabled = value;
    }

    public void setColumnEnabled(boolean value) {
        columnEnabled = value;
    }

    public void setLinePitch(int pitch) {
        linePitch = pitch;
    }

    public void setMarginAdjustment(int margin) {
        marginAdjustment = margin;
    }

    /**
     * Accepts null, after which getBookEffectInt(getPageEffect()) throws NullPointerException. The
     * same holds for the other enum setters and their Int converters.
     */
    public void setPageEffect(BookEffect effect) {
        pageEffect = effect;
    }

    public void setFontFamily(int family) {
        fontFamily = family;
    }

    public void setVibrationEnabled(boolean status) {
        vibrationEnabled = status;
    }

    public void setVolumeKeyEnabled(boolean status) {
        volumeKeyEnabled = status;
    }

    public void setImageTextSwitchEnabled(boolean status) {
        imageTextSwitchEnabled = status;
    }

    /**
     * No range check: any int, including zero or a negative value, is stored and then returned by
     * getFontSize.
     */
    public void setFontSize(int pt) {
        fontSize = pt;
    }

    public void setHorizontarFitEnabled(boolean isEnable) {
        horizontalFitEnabled = isEnable;
    }

    public void setRubyEnabled(boolean isEnable) {
        rubyEnabled = isEnable;
    }

    public void setTapType(BookTapType type) {
        tapType = type;
    }

    public void setCharOrientation(BookCharOrientation orientation) {
        charOrientation = orientation;
    }

    public void setImageSize(BookImageSize size) {
        imageSize = size;
    }

    public void setSpreadsPage(boolean isEnable) {
        spreadsPage = isEnable;
    }

    public void setScrollSpeed(int value) {
        scrollSpeed = value;
    }

    public void setBookColorPreset(BookColorPreset preset) {
        bookColorPreset = preset;
    }

    public void setEnableCopyCharNum(int num) {
        enableCopyCharNum = num;
    }

    public void setShareMessage(String message) {
        shareMessage = message;
    }

    public void setShareUrl(String url) {
        shareUrl = url;
    }

    public void setBookMagnification(BookMagnificationAfterMoving mag) {
        imageMagnificationAfterMoving = mag;
    }

    public void setDefaultScrapbookId(String id) {
        defaultScrapbookId = id;
    }

    /**
     * this. is needed here because the parameter has the same name as the field.
     */
    public void setScrapbooks(ArrayList<ScrapbookInfo> scrapbooks) {
        this.scrapbooks = scrapbooks;
    }

    public void setScrapbookSpreadPageConfirm(boolean enable) {
        scrapbookSpreadPageConfirm = enable;
    }

    public void setIsSelectScrapbookEachTime(boolean enable) {
        isSelectScrapbookEachTime = enable;
    }

    public void setSelectScrapbookMenuType(int type) {
        selectScrapbookMenuType = type;
    }

    /**
     * Accepts null like the other enum setters; getBookFixedOrientationInt would then throw.
     */
    public void setFixedOrientation(BookFixedOrientation orientation) {
        fixedOrientation = orientation;
    }
}
