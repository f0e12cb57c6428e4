/*
 * Holds a set of integer reader settings plus a JSON string of raw configs, and converts setting
 * entries between the viewer and books key forms. The static converters rewrite a KeyValue in
 * place. toViewerKeyValues parses configs into KeyValue entries and passes each one through
 * convertKeyValueToViewer. The integer settings and configs travel through parcels via
 * BaseEntity's hooks, in a fixed order that doReadFromParcel and doWriteToParcel share.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SettingInfo extends BaseEntity {
    /**
     * A mutable setting entry: a string key and an int value that the converters rewrite in place.
     */
    public static class KeyValue {
        public String key;
        public int value;
        public boolean exist;

        public KeyValue(String key, int value) {
            this.key = key;
            this.value = value;
            // Every new entry starts with exist set to false.
            this.exist = false;
        }
    }

    /**
     * ViewerとBookshelfにおける設定値の差分を吸収します.
     * キー"33"を"201"に置き換え, キー"9"の値2と3を入れ替えます.
     *
     * @param vKeyValue 変換する設定値
     */
    public static void convertKeyValueToBooks(KeyValue vKeyValue) {
        // Example: ("33", 4) becomes ("201", 4). The key is renamed before the "9" check, which
        // then cannot match, and a null key throws NullPointerException.
        if (vKeyValue.key.equals("33")) {
            vKeyValue.key = "201";
        }

        // Only values 2 and 3 change for key "9": ("9", 2) becomes ("9", 3) and the other way
        // round, while ("9", 1) stays as it is. The swap is its own inverse.
        if (vKeyValue.key.equals("9")) {
            if (vKeyValue.value == 2) {
                vKeyValue.value = 3;
            } else if (vKeyValue.value == 3) {
                vKeyValue.value = 2;
            }
        }
    }

    /**
     * ViewerとBookshelfにおける設定値の差分を吸収します.
     * キー"201"を"33"に置き換え, キー"9"の値2と3を入れ替えます.
     *
     * @param vKeyValue 変換する設定値
     */
    public static void convertKeyValueToViewer(KeyValue vKeyValue) {
        // Mirror of convertKeyValueToBooks: ("201", 4) becomes ("33", 4), and keys other than
        // "201" and "9" pass through unchanged.
        if (vKeyValue.key.equals("201")) {
            vKeyValue.key = "33";
        }

        // The same 2-and-3 swap as in convertKeyValueToBooks; applying it twice gives back the
        // original value.
        if (vKeyValue.key.equals("9")) {
            if (vKeyValue.value == 2) {
                vKeyValue.value = 3;
            } else if (vKeyValue.value == 3) {
                vKeyValue.value = 2;
            }
        }
    }

    /**
     * Plain ints with no range checks in their setters; parceling copies them unchanged.
     */
    private int fontSize;
    private int fontFamily;
    private int rubyEnabled;
    private int imageSize;
    private int bookColorPreset;
    private int horizontalFitEnabled;
    private int boldEnabled;
    private int charOrientation;
    private int columnEnabled;
    private int pageEffect;
    private int rotationEnabled;
    private int imageTextSwitchEnabled;
    private int vibrationEnabled;
    private int marginAdjustment;
    private int menuType;
    private int tapType;
    private int flickAreaHeight;
    /**
     * toViewerKeyValues parses this as a JSON object whose values are ints; the setter and the
     * parcel code store it without checking.
     */
    private String configs;

    public int getBoldEnabled() {
        return boldEnabled;
    }

    public int getBookColorPreset() {
        return bookColorPreset;
    }

    public int getCharOrientation() {
        return charOrientation;
    }

    public int getColumnEnabled() {
        return columnEnabled;
    }

    public String getConfigs() {
        return configs;
    }

    public int getFlickAreaHeight() {
        return flickAreaHeight;
    }

    public int getFontFamily() {
        return fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getHorizontalFitEnabled() {
        return horizontalFitEnabled;
    }

    public int getImageSize() {
        return imageSize;
    }

    public int getImageTextSwitchEnabled() {
        return imageTextSwitchEnabled;
    }

    public int getMarginAdjustment() {
        return marginAdjustment;
    }

    public int getMenuType() {
        return menuType;
    }

    public int getPageEffect() {
        return pageEffect;
    }

    public int getRotationEnabled() {
        return rotationEnabled;
    }

    public int getRubyEnabled() {
        return rubyEnabled;
    }

    public int getTapType() {
        return tapType;
    }

    public int getVibrationEnabled() {
        return vibrationEnabled;
    }
    public void setBoldEnabled(int boldEnabled) {
        this.boldEnabled = boldEnabled;
    }

    public void setBookColorPreset(int bookColorPreset) {
        this.bookColorPreset = bookColorPreset;
    }

    public void setCharOrientation(int charOrientation) {
        this.charOrientation = charOrientation;
    }

    public void setColumnEnabled(int columnEnabled) {
        this.columnEnabled = columnEnabled;
    }

    public void setConfigs(String configs) {
        this.configs = configs;
    }

    public void setFlickAreaHeight(int flickAreaHeight) {
        this.flickAreaHeight = flickAreaHeight;
    }

    public void setFontFamily(int fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setHorizontalFitEnabled(int horizontalFitEnabled) {
        this.horizontalFitEnabled = horizontalFitEnabled;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setImageTextSwitchEnabled(int imageTextSwitchEnabled) {
        this.imageTextSwitchEnabled = imageTextSwitchEnabled;
    }

    public void setMarginAdjustment(int marginAdjustment) {
        this.marginAdjustment = marginAdjustment;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public void setPageEffect(int pageEffect) {
        this.pageEffect = pageEffect;
    }

    public void setRotationEnabled(int rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setRubyEnabled(int rubyEnabled) {
        this.rubyEnabled = rubyEnabled;
    }

    public void setTapType(int tapType) {
        this.tapType = tapType;
    }

    public void setVibrationEnabled(int vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    /**
     * Builds one KeyValue for each top-level key in configs, already converted to the viewer form,
     * in the order json.keys() yields them.
     */
    public ArrayList<KeyValue> toViewerKeyValues() throws Exception {
        ArrayList<KeyValue> keyValues = new ArrayList<KeyValue>();

        // Throws JSONException if configs is not the text of a JSON object; the method declares
        // Exception, so callers must handle it.
        JSONObject json = new JSONObject(configs);
        Iterator<String> keys = json.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            // getInt throws JSONException if a value cannot be read as an int. Example: configs
            // {"201":1,"9":2} yields the entries ("33",1) and ("9",3).
            KeyValue keyValue = new KeyValue(key, json.getInt(key));
            convertKeyValueToViewer(keyValue);
            keyValues.add(keyValue);
        }
        return keyValues;
    }

    public static final Parcelable.Creator<SettingInfo> CREATOR = new Parcelable.Creator<SettingInfo>() {
        @Override
        public SettingInfo createFromParcel(Parcel in) {
            // Throws ClassCastException if BaseEntity.createFromParcel returns something other
            // than a SettingInfo.
            return (SettingInfo)BaseEntity.createFromParcel(in);
        }

        @Override
        public SettingInfo[] newArray(int size) {
            return new SettingInfo[size];
        }
    };

    @Override
    protected void doReadFromParcel(Parcel in) {
        // Reads seventeen ints and then configs, in the order doWriteToParcel writes them; since
        // every int slot looks alike, a reordering would put settings in the wrong fields without
        // any error.
        fontSize = in.readInt();
        fontFamily = in.readInt();
        rubyEnabled = in.readInt();
        imageSize = in.readInt();
        bookColorPreset = in.readInt();
        horizontalFitEnabled = in.readInt();
        boldEnabled = in.readInt();
        charOrientation = in.readInt();
        columnEnabled = in.readInt();
        pageEffect = in.readInt();
        rotationEnabled = in.readInt();
        imageTextSwitchEnabled = in.readInt();
        vibrationEnabled = in.readInt();
        marginAdjustment = in.readInt();
        menuType = in.readInt();
        tapType = in.readInt();
        flickAreaHeight = in.readInt();
        configs = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel parcelDest, int flags) {
        // A new setting must be added at the same position here and in doReadFromParcel.
        parcelDest.writeInt(fontSize);
        parcelDest.writeInt(fontFamily);
        parcelDest.writeInt(rubyEnabled);
        parcelDest.writeInt(imageSize);
        parcelDest.writeInt(bookColorPreset);
        parcelDest.writeInt(horizontalFitEnabled);
        parcelDest.writeInt(boldEnabled);
        parcelDest.writeInt(charOrientation);
        parcelDest.writeInt(columnEnabled);
        parcelDest.writeInt(pageEffect);
        parcelDest.writeInt(rotationEnabled);
        parcelDest.writeInt(imageTextSwitchEnabled);
        parcelDest.writeInt(vibrationEnabled);
        parcelDest.writeInt(marginAdjustment);
        parcelDest.writeInt(menuType);
        parcelDest.writeInt(tapType);
        parcelDest.writeInt(flickAreaHeight);
        parcelDest.writeString(configs);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
