// Stand-in for AppIntro 4 (served only for the old support library): shows the added slides one
// at a time above Skip, Next and Done buttons. Skip calls onSkipPressed and Done, on the last
// slide, onDonePressed, each with the current slide. Views are built in code.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private int containerId;
    private boolean progressButtonEnabled = true;
    private Button skip, next, done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The bar holds only the three buttons; the library also shows dots marking the current
        // slide, which this stub does not.
        LinearLayout bar = new LinearLayout(this);
        skip = button(bar, "SKIP", v -> onSkipPressed(currentSlide()));
        // Slides advance only through Next here, whereas the library's pager also lets the user
        // swipe between slides.
        next = button(bar, "NEXT", v -> showSlide(current + 1));
        done = button(bar, "DONE", v -> onDonePressed(currentSlide()));
        root.addView(bar);
        setContentView(root);
    }

    private Button button(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private Fragment currentSlide() {
        return current < 0 ? null : slides.get(current);
    }

    private void showSlide(int index) {
        current = index;
        getSupportFragmentManager().beginTransaction().replace(containerId, slides.get(index)).commit();
        updateButtons();
    }

    private void updateButtons() {
        boolean last = current == slides.size() - 1;
        next.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        done.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (current < 0) {
            showSlide(0);
        } else {
            updateButtons();
        }
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showSkipButton(boolean show) {
        skip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        updateButtons();
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
