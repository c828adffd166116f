// Stand-in for the WebRTC engine (org.webrtc: a native engine with camera and renderer, not
// served here).
package org.webrtc;

/** No GL here: the context is a plain token. */
public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
