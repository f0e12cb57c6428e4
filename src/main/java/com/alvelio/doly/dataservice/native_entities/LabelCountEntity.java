/*
 * Carries a label string and its integer count across a Parcel. CREATOR hands reconstruction to
 * BaseEntity.createFromParcel and casts the result. The two do-methods write and read the fields
 * in the same fixed order.
 */
package com.alvelio.doly.dataservice.native_entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvelio.doly.dataservice.entities.BaseEntity;

public class LabelCountEntity extends BaseEntity {

    public static final Parcelable.Creator<LabelCountEntity> CREATOR = new Parcelable.Creator<LabelCountEntity>() {
        @Override
        public LabelCountEntity createFromParcel(Parcel source) {
            return (LabelCountEntity) BaseEntity.createFromParcel(source);
        }

        @Override
        public LabelCountEntity[] newArray(int size) {
            return new LabelCountEntity[size];
        }
    };


    public String label;    //ラベル
    public int count;

    public LabelCountEntity() {
        this.label = null;
        this.count = 0;
    }

    @Override
    protected void doReadFromParcel(Parcel source) {
        // Reads label before count, the order doWriteToParcel writes them; changing one order
        // without the other mixes up the fields.
        this.label = source.readString();
        this.count = source.readInt();
    }

    @Override
    protected void doWriteToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeInt(this.count);
    }

    public LabelCountEntity(String label,int count){
        this.count = count;
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
