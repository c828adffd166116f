/*
 * A non-cancellable dialog shows an image above a white caption and spins the image while shown.
 * The constructor builds the window and a vertical layout holding both views. show() animates the
 * image view that the constructor creates.
 */
package brilemex.voicechatwith.frdfun;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TransparentProgressDialog extends Dialog {

    private ImageView imageView;
    private TextView textView;

    @Override
    public void show() {
        super.show();
        // The pivot is half the view's own width and height, so the image turns about its centre.
        // It makes one full 0–360 turn every 3000 ms at constant speed and repeats without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(3000);
        imageView.setAnimation(rotateAnimation);
        imageView.startAnimation(rotateAnimation);
    }

    public TransparentProgressDialog(Activity a, int bitmapID) {
        super(a, R.style.TransparentProgressDialog);
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
        setTitle(null);
        // Back presses and outside touches don't close the dialog, so the owner has to call
        // dismiss().
        setCancelable(false);
        setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(a);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView = new ImageView(a);
        textView = new TextView(a);
        textView.setText("Showing Ads");
        textView.setTextColor(Color.WHITE);
        imageView.setImageResource(bitmapID);
        // Both children share one set of params: full width, with height wrapped to the content.
        // The image sits above the caption.
        layout.addView(imageView, params);
        layout.addView(textView, params);

        addContentView(layout, params);
    }
}
