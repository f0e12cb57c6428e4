/*
 * Implements f_2 and adds the public methods h and i, but every body, the constructor included,
 * throws RuntimeException("Stub!"). The class therefore fixes only signatures, and calling any of
 * them fails at runtime.
 */
package android.net.http;

public class j_2 implements f_2 {

    /**
     * Because the constructor throws, no j_2 can be created, so none of the other methods is
     * reachable through an instance.
     */
    public j_2() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void a(int errorCode, String message){
        throw new RuntimeException("Stub!");
    }
    @Override
    public void e(g_2 headers){
        throw new RuntimeException("Stub!");
    }
    @Override
    public void c(){
        throw new RuntimeException("Stub!");
    }
    @Override
    public void d(int major, int minor, int statusCode, String statusLine){
        throw new RuntimeException("Stub!");
    }

    @Override
    public void b(o_2 handle){
        throw new RuntimeException("Stub!");
    }
    @Override
    public boolean f(p_2 cert){
        throw new RuntimeException("Stub!");
    }

    @Override
    public void g(byte[] data, int size){
        throw new RuntimeException("Stub!");
    }

    public void h(String text, boolean flag) {
        throw new RuntimeException("Stub!");
    }

    public void i() {
        throw new RuntimeException("Stub!");
    }
}
