/*
 * Maps marker colors to their position in a fixed eight-color palette and back, ignoring the alpha
 * byte.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class ColorPalette 
{
    // マーカー色（標準色）
	public static final int COLOR_1 = 0xF88CF8; // 248,140,248
	public static final int COLOR_2 = 0xF884A0; // 248,132,160
	public static final int COLOR_3 = 0x88B8F8; // 136,184,248
	public static final int COLOR_4 = 0x90FCF0; // 144,252,240
	public static final int COLOR_5 = 0x68E088; // 104,224,136
	public static final int COLOR_6 = 0xC0F020; // 192,240,32
	public static final int COLOR_7 = 0xF8CC48; // 248,204,72
	public static final int COLOR_8 = 0xA8ACA8; // 168,172,168
	
    private static final int[] PALETTE_COLORS = new int[]
    {
	    COLOR_1, COLOR_2, COLOR_3, COLOR_4, COLOR_5, COLOR_6, COLOR_7, COLOR_8
    };
    
	public static int indexOfColor(int color)
	{
		// Starts as the input, so a color with no palette match comes back unchanged; e.g.
		// 0xFF68E088 masks to 0x68E088, matches COLOR_5 and returns 4.
		int result = color;
		int rgb = 0x00FFFFFF & color;
		
		for (int i = 0; i < PALETTE_COLORS.length; i ++)
		{
			if (PALETTE_COLORS[i] == rgb)
			{
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	public static int colorValueAt(int index)
	{
		// Indices outside 0..7 are returned as given, e.g. 9 returns 9, while 4 returns 0x68E088.
		int result = index;
		
		if (index >= 0 && index < PALETTE_COLORS.length)
		{
			result = PALETTE_COLORS[index] & 0xFFFFFF;
		}
		
		return result;
	}
}
