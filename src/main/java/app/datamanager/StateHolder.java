/*
 * Contract for state loaded from a Context that exposes a token, two flags and two timestamps.
 */
package app.datamanager;

import android.content.Context;

public interface StateHolder {
    public void load(Context context);
    public void refresh();
    public String getTokenValue();
    public boolean isFlagA();
    public boolean isFlagB();
    public long getTimestampA();
    public long getTimestampB();
    public void reset();
}
