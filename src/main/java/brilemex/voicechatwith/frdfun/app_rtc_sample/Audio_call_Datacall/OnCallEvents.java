/*
 * Callbacks from call controls: hang up, switch camera, change capture width, height and frame
 * rate, and toggle the mic.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

public interface OnCallEvents {
    void onCallHangUp();
    void onCameraSwitch();
    void onCaptureFormatChange(int width, int height, int framerate);
    boolean onToggleMic();
}
