/*
 * Read-only record of a pointer event: its kind, whether an event was selected, and the object
 * type, all fixed by the constructor.
 */
package jp.co.welrirel.android.xmdf;

/**
 * ポインタ情報クラス.
 */
public class PointerStatusInfo {
    private long eventKind;
    private boolean eventSelected;
    private long objectType;

    /**
     * eventKind and objectType are longs; any values are accepted without checks.
     */
    public PointerStatusInfo(long eventKind, boolean eventSelected, long objectType) {
        this.eventKind = eventKind;
        this.eventSelected = eventSelected;
        this.objectType = objectType;
    }

    public long getEventKind() {
        return eventKind;
    }

    public boolean getEventSelected() {
        return eventSelected;
    }

    public long getObjectType() {
        return objectType;
    }
}
