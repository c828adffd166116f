package brilemex.voicechatwith.frdfun.app_rtc_sample.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that holds one video renderer of the call screen.
 */
public class LayoutFramePercent extends FrameLayout {

    public LayoutFramePercent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
