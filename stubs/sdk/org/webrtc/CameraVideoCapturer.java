// Stand-in for the WebRTC engine (org.webrtc: a native engine with camera and renderer, not
// served here).
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void changeCaptureFormat(int width, int height, int framerate);
}
