// Stand-in for the uni-app runtime (host program): a JS callback, handed in by the host.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Calls JS once; the callback is released after it. */
    void invoke(Object data);

    /** Calls JS and keeps the callback for later calls. */
    void invokeAndKeepAlive(Object data);
}
