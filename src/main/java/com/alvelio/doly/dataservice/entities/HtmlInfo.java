/*
 * Pairs a view code with a schema string whose query part holds a URI-encoded JSON object, and
 * lets callers add values to that object. Both strings travel through parcels via the BaseEntity
 * hooks, view code first and then schema.
 */
package com.alvelio.doly.dataservice.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvelio.doly.dataservice.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlInfo extends BaseEntity implements JsonAttribute {
    private static final Logger.Java  logger    = Logger.createJavaLogger("HtmlInfo");
    public static final Parcelable.Creator<HtmlInfo> CREATOR = new Parcelable.Creator<HtmlInfo>() {
        @Override
        public HtmlInfo createFromParcel(Parcel in) {
            return (HtmlInfo)BaseEntity.createFromParcel(in);
        }

        @Override
        public HtmlInfo[] newArray(int size) {
            return new HtmlInfo[size];
        }
    };

    private String viewCode;
    private String schema;

    public HtmlInfo(){
    }

    public HtmlInfo(String viewCode, String schema) {
        this.viewCode = viewCode;
        this.schema = schema;
    }

    @Override
    protected void doReadFromParcel(Parcel in) {
        viewCode = in.readString();
        schema = in.readString();
    }

    @Override
    protected void doWriteToParcel(Parcel parcelDest, int flags) {
        parcelDest.writeString(viewCode);
        parcelDest.writeString(schema);
    }

    public String getSchema() {
        return schema;
    }

    public String getViewCode() {
        return viewCode;
    }

    @Override
    public void putJsonAttribute(String name, Object value) {
        // Splits only at the first '?', so the schema must contain one; without it splitStrs has a
        // single element and reading splitStrs[1] throws ArrayIndexOutOfBoundsException, and a
        // null schema throws NullPointerException.
        String[] splitStrs = this.schema.split("\\?", 2);
        String urlPath = splitStrs[0];
        String queryString = Uri.decode(splitStrs[1]);
        try {
            // Example: schema "view?%7B%22a%22%3A1%7D" decodes to {"a":1}, and putting ("b", 2)
            // rewrites it to "view?" plus the encoded {"a":1,"b":2}; a name that already exists is
            // overwritten.
            JSONObject json = new JSONObject(queryString);
            json.put(name, value);
            this.schema = urlPath + '?' + Uri.encode(json.toString());
            logger.traceb("putJsonAttribute").format("updateSchema", this.schema);
        } catch (JSONException e) {
            // Malformed JSON in the query becomes an unchecked exception, and schema keeps its old
            // value because it is assigned only after the JSON work succeeds.
            throw new RuntimeException(e);
        }
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setViewCode(String viewCode) {
        this.viewCode = viewCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
