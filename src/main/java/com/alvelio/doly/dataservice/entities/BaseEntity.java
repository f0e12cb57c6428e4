/*
 * Base for the parcelable entities: writeToParcel first writes the runtime class name, then the
 * subclass's fields, and createFromParcel reads that name, creates the class by reflection and
 * hands the rest of the parcel to doReadFromParcel. Every subclass therefore needs a public
 * no-argument constructor and identical read and write orders.
 */
package com.alvelio.doly.dataservice.entities;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseEntity implements Parcelable {
    protected abstract void doReadFromParcel(Parcel source);

    protected abstract void doWriteToParcel(Parcel dest, int flags);

    public String getClassName() {
        // Returns the slash form of the name, so com.alvelio.doly.dataservice.entities.DicInfo
        // becomes com/alvelio/doly/dataservice/entities/DicInfo.
        return this.getClass().getName().replace('.', '/');
    }

    protected static BaseEntity createFromParcel(Parcel source) {
        try {
            String className = source.readString();
            Class<?> clazz = Class.forName(className);
            BaseEntity instance = (BaseEntity) clazz.newInstance();
            instance.doReadFromParcel(source);
            return instance;
        } catch (Throwable err) {
            // An unknown class name, a missing no-argument constructor or a class that is not a
            // BaseEntity all surface as one unchecked RuntimeException that wraps the cause.
            throw new RuntimeException(err);
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getClass().getName());
        doWriteToParcel(dest, flags);
    }

    public static final Creator<BaseEntity> CREATOR = new Creator<BaseEntity>() {

        @Override
        public BaseEntity createFromParcel(Parcel source) {
            return BaseEntity.createFromParcel(source);
        }

        @Override
        public BaseEntity[] newArray(int size) {
            return new BaseEntity[size];
        }
    };
}
