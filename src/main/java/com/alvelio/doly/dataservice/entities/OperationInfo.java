/*
 * Describes one operation on an element (element id and type, operation type, callback, data,
 * target) together with an optional string-to-string map, and carries it across Android parcels
 * through BaseEntity's read and write hooks. The map is the only field that may be absent. It
 * stays null until it is set, and the parcel records whether it is present with an int marker
 * written before it.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class OperationInfo extends BaseEntity {
    private String elementId;
    private String elementType;
    private String operationType;
    private String callbackFn;
    private String data;
    private String target;

    /**
     * Null means no map. setNativeDic installs a copy, while getNativeDic returns the stored map
     * itself.
     */
    private HashMap<String, String> nativeDic = null;

    public String getCallbackFn() {
        return callbackFn;
    }

    public String getData() {
        return data;
    }

    public String getElementId() {
        return elementId;
    }

    public String getElementType() {
        return elementType;
    }

    public Map<String, String> getNativeDic() {
        return nativeDic;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getTarget() {
        return target;
    }
    public void setCallbackFn(String callbackFn) {
        this.callbackFn = callbackFn;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public void setNativeDic(Map<String, String> nativeDic) {
        // Copies the argument, so later changes to the caller's map do not reach this object; a
        // null argument throws NullPointerException from the HashMap constructor.
        this.nativeDic = new HashMap<String, String>(nativeDic);
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public static final Parcelable.Creator<OperationInfo> CREATOR = new Parcelable.Creator<OperationInfo>() {
        @Override
        public OperationInfo createFromParcel(Parcel in) {
            return (OperationInfo)BaseEntity.createFromParcel(in);
        }

        @Override
        public OperationInfo[] newArray(int size) {
            return new OperationInfo[size];
        }
    };

    @Override
    protected void doReadFromParcel(Parcel in) {
        elementId = in.readString();
        elementType = in.readString();
        operationType = in.readString();
        callbackFn = in.readString();
        data = in.readString();
        target = in.readString();

        // Marker 1 means a map follows. Any other value leaves nativeDic as it was, which is null
        // for a newly created instance.
        if (in.readInt() == 1) {
            nativeDic = new HashMap<>();
            in.readMap(nativeDic, HashMap.class.getClassLoader());
        }
    }

    @Override
    protected void doWriteToParcel(Parcel parcelDest, int flags) {
        parcelDest.writeString(elementId);
        parcelDest.writeString(elementType);
        parcelDest.writeString(operationType);
        parcelDest.writeString(callbackFn);
        parcelDest.writeString(data);
        parcelDest.writeString(target);

        // Example: {"k":"v"} writes 1 and then the map; null writes only 0, which doReadFromParcel
        // reads back as no map.
        if (nativeDic != null) {
            parcelDest.writeInt(1);
            parcelDest.writeMap(nativeDic);
        } else {
            parcelDest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
