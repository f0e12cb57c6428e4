/*
 * Declares a listener contract made of int constants and seven callbacks. The callbacks carry an
 * o_2 handle, a status line, a g_2 headers object, a byte buffer with its size, an error code with
 * a message, a no-argument event and a p_2 check that returns a boolean.
 */
package android.net.http;

public interface f_2 {

    /**
     * Zero followed by fifteen consecutive negative codes, -1 down to -15.
     */
    int o = 0;

    int a = -1;

    int g = -2;

    int k = -3;

    int b = -4;

    int h = -5;

    int d = -6;

    int f = -7;

    int j = -8;

    int i = -9;

    int l = -10;

    int e = -11;

    int c = -12;

    int m = -13;

    int n = -14;

    int p = -15;

    void b(o_2 handle);

    void d(int statusCode, int majorVersion, int minorVersion, String reasonPhase);

    void e(g_2 headers);

    void g(byte[] data, int size);

    void a(int errorCode, String message);

    void c();

    boolean f(p_2 info);
}
