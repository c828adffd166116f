/*
 * One object serves every post, because it holds no state and its constructor is private.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

public final class PeerConnectionStatsRunnable implements Runnable {
    /**
     * Stateless singleton. run() only forwards to the static
     * onPeerConnectionStatsReadyAudioCallActivity().
     */
    public static final PeerConnectionStatsRunnable INSTANCE = new PeerConnectionStatsRunnable();

    private PeerConnectionStatsRunnable() {
    }

    public final void run() {
        CallConnectAudioActivityy.onPeerConnectionStatsReadyAudioCallActivity();
    }
}
