/*
 * Holds the current marker color, stores it in a private SharedPreferences file and pushes each
 * change to the attached MarkerView. The constructor loads any saved value. setColor can be called
 * directly or through colorListener, which createPalette hands to the palette it builds; it
 * updates the cached value, writes it and forwards it. deleteMarker turns a marker's data into a
 * bookmark property and passes it to BookPropertyUtil for deletion.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.viewer.MarkerEventListener;
import app.viewer.MarkerView;

import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;

public class MarkerColorManager  implements MarkerEventListener {

	private static final String MARKER_COLOR_KEY = "MarkerColor";
	public static final int DEFAULT_MARKER_COLOR = 0xF88CF8;
	private jp.co.welrirel.xmdf.xmdfng.ui.palet.ColorPalette palette = null;
	private MarkerView markColorListener = null;
	private SharedPreferences preferences = null;
	private int markerColor = DEFAULT_MARKER_COLOR;
	private Context context;

	public MarkerColorManager(Context context) {
		
		this.context = context;
		loadPreferences();
	}

	private boolean hasSavedColor() 
	{
		return this.preferences.contains(MARKER_COLOR_KEY);
	}

	private void loadPreferences() 
	{
		if (this.context != null)
		{
			Context appContext = this.context.getApplicationContext();
			this.preferences = appContext.getSharedPreferences("PaletteCofig", Context.MODE_PRIVATE);
			// Without a context no preferences are opened and markerColor stays
			// DEFAULT_MARKER_COLOR.
			loadColor();
		}
	}
	
	private int readSavedColor() 
	{
		// loadColor calls this only after hasSavedColor confirms the key exists, so the 0 fallback
		// is not reached on that path.
		return preferences.getInt(MARKER_COLOR_KEY, 0);
	}

	private void saveColor(int markerColorCASA) 
	{
		SharedPreferences.Editor e = preferences.edit();
		e.putInt(MARKER_COLOR_KEY, markerColorCASA);
		// commit writes synchronously, so the color is stored by the time setColor returns.
		e.commit();
	}
	
	/* (非 Javadoc)
	 * @see app.viewer.MarkerEventListener#getColor()
	 */
	@Override
	public int getColor() {
		return markerColor;
	}
	
	/* (非 Javadoc)
	 * @see app.viewer.MarkerEventListener#deleteMarker(jp.co.welrirel.xmdf.xmdfng.util.BookmarkData, java.lang.String, int)
	 */
	@Override
	public void deleteMarker(BookmarkData bookmarkData, String page, int reflowSize) throws Exception
	{
		// マーカーをブックマークに変換
		bookmarkData.setCharOffset(ColorPalette.indexOfColor(bookmarkData.getCharOffset()));
		// The line above treats the char offset as a color and replaces it with its palette index,
		// or leaves it unchanged when there is no match. Type -1 with null text and location then
		// strips the marker-specific fields.
		bookmarkData.setType(-1);
		bookmarkData.setText(null);
		bookmarkData.setLocation(null);
		BookmarkProperty bookmarkProperty = BookmarkManager.toProperty(bookmarkData);
		// The reflow size travels to BookPropertyUtil.deleteMarker as the property's process
		// count.
		bookmarkProperty.setProcessCount(reflowSize);
		// ブックマークを削除
		BookPropertyUtil.deleteMarker(bookmarkProperty, page);
	}

	public jp.co.welrirel.xmdf.xmdfng.ui.palet.ColorPalette createPalette() {
		this.palette = null;
		this.palette = new jp.co.welrirel.xmdf.xmdfng.ui.palet.ColorPalette(this.context);
		// colorListener is a field initializer, so it is already set once the constructor has run.
		// The palette starts hidden.
		this.palette.setMarkerMarkerManagerListener(this.colorListener);
		this.palette.setXmdfMarkListner(this.markColorListener);
		this.palette.setVisibility(View.GONE);
		return this.palette;
	}
	
	public jp.co.welrirel.xmdf.xmdfng.ui.palet.ColorPalette getPalette() {
		return this.palette;
	}

	public int loadColor() {
		
		if(hasSavedColor()) {
			this.markerColor = readSavedColor();
		}
		
		return markerColor;
	}
	
	public void reapplyColor()
	{
		// Writes and forwards the cached color again, e.g. after setMarkColorListener attaches a
		// new view.
		setColor(markerColor);
	}

	public void setColor(int color)
	{
		this.markerColor = color;
		saveColor(markerColor);
		
		if(this.markColorListener != null) {
			this.markColorListener.setMarkColor(markerColor);
		}
	}

	public void setMarkColorListener(MarkerView markColorListener) {
		this.markColorListener = markColorListener;
	}

    public ColorListener colorListener = 
    		new ColorListener() {
				
				@Override
				public void onColorChanged(int color) {
					setColor(color);
				}
				
				@Override
				public int getColor() {
					return MarkerColorManager.this.getColor();
				}
			};

	public interface ColorListener
    {
    	public void onColorChanged(int color);
    	public int getColor();
    }
}
