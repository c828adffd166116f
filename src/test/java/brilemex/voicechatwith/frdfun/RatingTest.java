/*
 * Tests the rating screen. Clicking an option must highlight it alone, and after a pick Submit
 * must show while Cancel hides. Submit or Cancel must then finish the screen.
 */
package brilemex.voicechatwith.frdfun;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brilemex.voicechatwith.frdfun.app_rtc_sample.Audio_call_Datacall.RateActivityy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * These are the four choices, each clicked in turn by the first test.
     */
    private static final int[] OPTIONS = {R.id.badRating, R.id.averageRating, R.id.niceRating, R.id.veryNiceRating};

    /**
     * Checks highlighting by text colour: the chosen option must be #21c101 and each of the other
     * three #0000ff. A click that leaves an earlier pick green therefore fails here.
     */
    private static void assertOnlyChosen(RateActivityy rate, int chosen) {
        for (int option : OPTIONS) {
            int color = ((TextView) rate.findViewById(option)).getCurrentTextColor();
            assertEquals(option == chosen ? Color.parseColor("#21c101") : Color.parseColor("#0000ff"), color);
        }
    }

    @Test
    public void pickingAnOptionHighlightsItAloneAndSubmitCloses() {
        RateActivityy rate = Screens.start(RateActivityy.class, new Intent());
        View cancel = rate.findViewById(R.id.cancelButton);
        View submit = rate.findViewById(R.id.submitButton);
        assertEquals(View.GONE, submit.getVisibility());
        // Clicking all four in sequence means each later click must also clear the previous
        // option's highlight, not just colour its own.
        for (int option : OPTIONS) {
            rate.findViewById(option).performClick();
            assertOnlyChosen(rate, option);
        }
        // Submit starts hidden and must appear once any option has been picked, with Cancel hidden
        // at the same time.
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
        submit.performClick();
        assertTrue(rate.isFinishing());
    }

    @Test
    public void cancelCloses() {
        // The screen must still be open before Cancel is pressed, so the later finish is caused by
        // the click.
        RateActivityy rate = Screens.start(RateActivityy.class, new Intent());
        assertFalse(rate.isFinishing());
        rate.findViewById(R.id.cancelButton).performClick();
        assertTrue(rate.isFinishing());
    }
}
