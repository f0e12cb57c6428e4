/*
 * Implements l_2 and adds request-building and lifecycle methods, but every body, both
 * constructors included, throws RuntimeException("Stub!"), so the class defines only signatures.
 * The request methods h, i and k each take a URL, a method string, a header map, an f_2 listener,
 * and an InputStream body with its length. h and k also take a RequestContext, and all three
 * return an m_2.
 */
package android.net.http;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpHost;

import app.request.RequestContext;

public class n_2  implements l_2{

    @Override
    synchronized public k_2 a(HttpHost host) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void b(k_2 hcon) {
        throw new RuntimeException("Stub!");
    }

    @Override
    synchronized public boolean c(HttpHost host) {
        throw new RuntimeException("Stub!");
    }

    @Override
    synchronized public k_2 d(){
        throw new RuntimeException("Stub!");
    }

    /**
     * a, c, d, e, f and j are synchronized and so lock the instance against each other; b, g, h,
     * i, k, l, m and n are not.
     */
    synchronized public void e(){
        throw new RuntimeException("Stub!");
    }

    synchronized public void f(){
        throw new RuntimeException("Stub!");
    }

    public HttpHost g() {
        throw new RuntimeException("Stub!");
    }

    public m_2 h(String url, RequestContext callback, String method,
            Map<String, String> headers, f_2 listener, InputStream postData,
            int postDataLen) {
        throw new RuntimeException("Stub!");
    }

    public m_2 i(String url, String method,
            Map<String, String> headers, f_2 listener, InputStream postData,
            int postDataLen) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Protected, so subclasses can override it, and it takes the same instance lock as the other
     * synchronized methods.
     */
    synchronized protected void j(k_2 conn,
        boolean unrecoverable) {
        throw new RuntimeException("Stub!");
    }

    public m_2 k(String url,
            RequestContext requestContext, String method,
            Map<String, String> headers, f_2 responseListener, InputStream body,
            int length) {
        throw new RuntimeException("Stub!");
    }

    public void l() {
        throw new RuntimeException("Stub!");
    }

    public void m() {
        throw new RuntimeException("Stub!");
    }

    public void n() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Both constructors take a Context, and this one also takes a retry count; since both throw,
     * no n_2 can be constructed.
     */
    public n_2(Context context, int retryCount) {
        throw new RuntimeException("Stub!");
    }

    public n_2(Context context) {
        throw new RuntimeException("Stub!");
    }

}
