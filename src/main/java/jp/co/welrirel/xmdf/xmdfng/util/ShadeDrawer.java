/*
 * Paints a shadow band of width sz as a horizontal linear gradient at the right edge, at the left
 * edge, or centred on width / 2. SHADE_NONE or any other direction draws nothing. Each variant
 * clips the canvas and leaves the clip in place, so later drawing on that canvas stays clipped
 * unless the caller saved and restores it.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class ShadeDrawer {
    public static final int SHADE_NONE = 0;
    public static final int SHADE_RIGHT = 1;
    public static final int SHADE_LEFT = 2;
    public static final int SHADE_CENTER = 3;
    public static final int SHADOW_ALPHA_HIGH = 80;
    public static final int SHADOW_ALPHA_LOW = 30;

    private static int parseHexByte(String hex) {
        char[] chars = hex.toCharArray();
        // Two hex digits to 0-255: "9a" gives 9 * 16 + 10 = 154.
        return Character.digit(chars[0], 16) * 16 + Character.digit(chars[1], 16);
    }

    public static void drawShade(Canvas c, float width, float height, float sz, int shade_color1, int shade_color2,
            int direction) {
        switch (direction) {
        case SHADE_RIGHT:
            drawRightShade(c, width, height, sz, shade_color1, shade_color2);
            break;
        case SHADE_LEFT:
            drawLeftShade(c, width, height, sz, shade_color1, shade_color2);
            break;
        case SHADE_CENTER:
            drawCenterShade(c, width, height, sz, shade_color1, shade_color2);
            break;
        }
    }

    private static void drawLeftShade(Canvas canvas, float width, float height, float shadow, int color1, int color2) {
        Paint paint = new Paint();
        paint.setDither(true);
        // The gradient runs from color1 at x = shadow to color2 at the left edge.
        paint.setShader(new LinearGradient(shadow, 0, 0, 0, color1, color2, Shader.TileMode.CLAMP));
        canvas.clipRect(0, 0, shadow, height);
        canvas.drawRect(0, 0, shadow, height, paint);
        paint.setShader(null);
    }

    private static void drawCenterShade(Canvas canvas, float width, float height, float shadow, int color1, int color2) {
        Paint paint = new Paint();
        paint.setDither(true);
        float x = width / 2;
        float sx = x - shadow;
        float ex = x + shadow;
        canvas.clipRect(sx, 0, ex, height);
        int shaded = toColor(color1, 0);
        int mainShadowed = toColor(color2, SHADOW_ALPHA_HIGH);
        int subShadowed = toColor(color2, SHADOW_ALPHA_LOW);
        // The left half fades from shaded at sx to subShadowed at the centre, and the right half
        // from mainShadowed at the centre back to shaded at ex. The rects cover each whole half,
        // but the clip keeps only sx..ex.
        paint.setShader(new LinearGradient(sx, 0, x, 0, shaded, subShadowed, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, x, height, paint);
        paint.setShader(null);
        paint.setShader(new LinearGradient(x, 0, ex, 0, mainShadowed, shaded, Shader.TileMode.CLAMP));
        canvas.drawRect(x, 0, width, height, paint);
        paint.setShader(null);
    }

    private static void drawRightShade(Canvas canvas, float width, float height, float shadow, int color1, int color2) {
        Paint paint = new Paint();
        paint.setDither(true);
        float sx = width - shadow;
        paint.setShader(new LinearGradient(sx, 0, width, 0, color1, color2, Shader.TileMode.CLAMP));
        canvas.clipRect(sx, 0, width, height);
        canvas.drawRect(sx, 0, width, height, paint);
        paint.setShader(null);
    }

    private static int toColor(int intColor, int alpha) {
        // toHexString drops leading zeros, so any value below 0x100000, such as 0x0000FF ("ff"),
        // has fewer than six digits and yields 0.
        String hex = Integer.toHexString(intColor);
        if (hex.length() < 6) {
            return 0;
        }
        int b = parseHexByte(hex.substring(hex.length() - 2, hex.length()));
        int g = parseHexByte(hex.substring(hex.length() - 4, hex.length() - 2));
        int r = parseHexByte(hex.substring(hex.length() - 6, hex.length() - 4));
        // alpha works as a transparency percentage: 80 gives 256 - (int) 204.8 = 52, 30 gives 256
        // - 76 = 180, and 0 gives 256. Example: 0xFF336699 yields r 51, g 102, b 153.
        return Color.argb(256 - (int) (0.01 * alpha * 256), r, g, b);
    }
}
