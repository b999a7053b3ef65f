package be.selretix.urgent.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The font fitting, measured with the real fonts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontFitTextViewTest {

    private static FontFitTextView laidOut(int width, int height, int padding) {
        FontFitTextView view = new FontFitTextView(RuntimeEnvironment.getApplication());
        view.setPadding(padding, padding, padding, padding);
        view.setText("Noodnummers");
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void textFillsTheRoomInsideThePadding() {
        // 100 px high with 20 px padding above and below leaves 60 px for the text.
        float size = laidOut(2000, 100, 20).getTextSize();
        assertTrue(String.valueOf(size), size > 40 && size < 60);
        // No room between the side paddings: the size stays as it was.
        FontFitTextView none = laidOut(30, 100, 20);
        assertEquals(new FontFitTextView(RuntimeEnvironment.getApplication()).getTextSize(), none.getTextSize(), 0f);
    }
}
