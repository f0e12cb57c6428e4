/*
 * Parcelable holder of one string that callers treat either as a JSON object or as a URL whose
 * query part is URL-encoded JSON. The getters parse the string afresh on each call, and the put
 * methods parse it, add one key and write the serialized result back into the same field.
 * Malformed input throws RuntimeException from the put methods.
 */
package com.alvelio.doly.dataservice.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvelio.doly.dataservice.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StringParam extends BaseEntity implements JsonAttribute {
    private static final Logger.Java logger = Logger.createJavaLogger("StringParam");
    private String param;
    public StringParam(){}
    public StringParam(String param){
        this.param = param;
    }

    @Override
    protected void doReadFromParcel(Parcel in) {
        this.param = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel dest, int flags) {
        dest.writeString(this.param);
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Reads key from the freshly parsed param; org.json converts non-string values to their string
     * form, and a missing key ends in the caught JSONException and a null return.
     */
    public String getParam(String key) {
        try {
            return getParamAsJSONObject().getString(key);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Boxed Integer so that null can report a missing or non-numeric key; org.json coerces
     * compatible values, so "7" gives 7.
     */
    public Integer getIntParam(String key) {
        try {
            return getParamAsJSONObject().getInt(key);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Builds a new JSONObject on every call, so edits to the returned object do not change param;
     * null comes back when the string is not a valid JSON object.
     */
    public JSONObject getParamAsJSONObject() {
        try {
            return new JSONObject(this.param);
        } catch (JSONException e) {
        }
        return null;
    }

    public static final Parcelable.Creator<StringParam> CREATOR = new Parcelable.Creator<StringParam>() {
        public StringParam createFromParcel(Parcel in) {
            return (StringParam) BaseEntity.createFromParcel(in);
        }

        public StringParam[] newArray(int size) {
            return new StringParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets key to value, replacing any existing entry. On JSONException param is left unchanged,
     * because the assignment comes after put.
     */
    @Override
    public void putJsonAttribute(String key, Object value) {
        try {
            JSONObject jsonObject = new JSONObject(this.param);
            jsonObject.put(key, value);
            this.param = jsonObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires param in the form url?encodedJson with at least one '?'; the split stops at the
     * first one, so later '?' characters stay in the query part. Example: a?%7B%7D with key k and
     * value 1 becomes a?%7B%22k%22%3A1%7D.
     */
    public void putJsonAttributeAsUrl(String key, Object value) {
        String[] splitStr = this.param.split("\\?", 2);
        String url = splitStr[0];
        String jsonStr = Uri.decode(splitStr[1]);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put(key, value);
            this.param = url + "?" + Uri.encode(jsonObject.toString());
            logger.traceb("putJsonAttribute").format("updateSchema", this.param);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
