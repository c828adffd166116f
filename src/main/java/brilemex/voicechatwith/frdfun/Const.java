package brilemex.voicechatwith.frdfun;

public class Const {
    // Store page that lists this publisher's apps; opened by the entry page's More button.
    public static final String MoreApp = "https://play.google.com/store/search?q=pub:brilemex&c=apps";
}
