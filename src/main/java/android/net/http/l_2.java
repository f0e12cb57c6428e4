/*
 * Four operations: get a k_2 for an HttpHost or with no argument, pass a k_2 in, and test an
 * HttpHost.
 */
package android.net.http;

import org.apache.http.HttpHost;

interface l_2 {
    k_2 a(HttpHost host);

    void b(k_2 hcon);

    boolean c(HttpHost host);

    k_2 d();
}
