/*
 * An edit text for layouts whose one constructor passes the context and XML attributes unchanged
 * to AppCompatEditText.
 */
package brilemex.voicechatwith.frdfun;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
