/*
 * Maps objects to int handles in a SparseArray, with handles taken from a counter that starts at
 * 1, so 0 is never issued until the counter wraps. All three methods synchronize on the instance,
 * so a handle is never given out twice at once.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.util.SparseArray;

/**
 * オブジェクトをintのハンドルで管理するクラス.
 */
public class ObjectManage<T> {
    private final SparseArray<T> mObjects = new SparseArray<T>();
    private int mNextHandle = 1;

    /**
     * オブジェクトを登録する
     * @param object 登録するオブジェクト
     * @return ハンドル
     */
    public synchronized int setObject(T object) {
        // Handles are not reused after deletion. After Integer.MAX_VALUE registrations the counter
        // wraps to negative values.
        int handle = mNextHandle++;
        // Registering the same object twice yields two separate handles.
        mObjects.put(handle, object);
        return handle;
    }

    /**
     * ハンドルからオブジェクトを取得する
     * @param handle ハンドル
     * @return オブジェクト。未登録の場合はnull
     */
    public synchronized T getObject(int handle) {
        return mObjects.get(handle);
    }

    /**
     * ハンドルのオブジェクトを削除する
     * @param handle ハンドル
     */
    public synchronized void deleteObject(int handle) {
        // Removing a handle that is not registered does nothing.
        mObjects.remove(handle);
    }
}
