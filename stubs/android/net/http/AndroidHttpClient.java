// Stand-in for android.net.http.AndroidHttpClient (removed from the Android SDK, so not in
// android-all 15): a user-agent-tagged HttpClient 4 client, here backed by the served
// org.apache.httpcomponents DefaultHttpClient.
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;

public final class AndroidHttpClient {
    private final DefaultHttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        delegate = new DefaultHttpClient();
        delegate.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        // Connect and read timeouts are 20 seconds each in this stub; the platform class used 60
        // seconds.
        HttpConnectionParams.setConnectionTimeout(delegate.getParams(), 20 * 1000);
        HttpConnectionParams.setSoTimeout(delegate.getParams(), 20 * 1000);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
