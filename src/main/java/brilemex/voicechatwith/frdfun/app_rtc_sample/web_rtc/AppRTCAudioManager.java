/*
 * Switches the device's audio into communication mode for a call, picks an output once when start
 * runs, and restores the saved settings on stop. start and stop must pair. Because of running, a
 * second start is a logged no-op and a stop without a start does nothing, so the saved values are
 * never overwritten mid-call.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

/**
 * The call's audio: communication mode, and the device that plays the call (a wired headset when
 * one is plugged in, else the earpiece where the device has telephony, else the speakerphone).
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE }

    /**
     * Told the chosen device and the available ones.
     */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private boolean running;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;

    private AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents events) {
        if (running) {
            Log.e(TAG, "AudioManager is already active");
            return;
        }
        running = true;
        // These three values are saved before anything changes, because stop restores them.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);

        // Speakerphone is always available. A plugged-in headset rules out the earpiece here, and
        // the earpiece also needs the telephony feature.
        Set<AudioDevice> available = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        // Checked once per start, so plugging or unplugging a headset later does not change the
        // choice.
        if (audioManager.isWiredHeadsetOn()) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            available.add(AudioDevice.EARPIECE);
        }
        // A headset beats the earpiece and the earpiece beats the speaker. A phone with a headset
        // gets WIRED_HEADSET with speakerphone off, and a tablet without telephony gets
        // SPEAKER_PHONE with it on.
        AudioDevice selected = available.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET
                : available.contains(AudioDevice.EARPIECE) ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE;
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        events.onAudioDeviceChanged(selected, available);
    }

    /**
     * Puts back the mode, speakerphone and microphone state that start found.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
    }
}
