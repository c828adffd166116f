package brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall;

public final class CallAudiooAAACallRun implements Runnable {
    /**
     * Stateless singleton. run() only forwards to the static onPeerConnectionStatsReady$15().
     */
    public static final CallAudiooAAACallRun INSTANCE = new CallAudiooAAACallRun();

    private CallAudiooAAACallRun() {
    }

    public final void run() {
        CallConnectAudioActivityy.onPeerConnectionStatsReady$15();
    }
}
