/*
 * Drives the calculator activity under Robolectric by clicking key views found by their tags and
 * reading the display's text. Before each test a fresh activity is built from the package's launch
 * intent, so no state carries between tests. Within one test, type() calls build on the state left
 * by earlier calls, so each expected value depends on the keys typed before it. Qualifiers switch
 * the locale for the separator tests, and recreate() stands in for a rotation.
 */
package net.cymerel.dashcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt before every test and shared by type() and display() within it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test looks them up.
        controller = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
    }

    /** Taps each key, separated by spaces, on its button and returns the display. */
    private String type(String keys) {
        // Keys must be split by exactly one space: a double space gives an empty tag,
        // findViewWithTag returns null and the click throws a NullPointerException.
        for (String key : keys.split(" ")) {
            // Each button's tag must equal the key string typed, such as "X" for multiply or "+/-"
            // for the sign.
            controller.get().findViewById(R.id.layout).findViewWithTag(key).performClick();
        }
        return display().getText().toString();
    }

    private TextView display() {
        return controller.get().findViewById(R.id.textViewDisplay);
    }

    @Test
    public void launchShowsZeroFullScreenWithSizedText() {
        MainActivity activity = controller.get();
        assertEquals("0", display().getText().toString());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TextView decimalKey = activity.findViewById(R.id.button41);
        assertEquals(".", decimalKey.getText().toString());
        // Robolectric's screen is 320 x 470 dp at density 1: the display gets 320 / 6, the keys 2/3 of it.
        assertEquals(53f, display().getTextSize(), 0f);
        assertEquals(35f, decimalKey.getTextSize(), 0f);
    }

    @Test
    public void numberEntry() {
        assertEquals("7", type("0 7"));
        // The second separator is ignored, and a leading separator becomes "0.".
        assertEquals("0.5", type("C . . 5"));
        assertEquals("-0.5", type("+/-"));
        assertEquals("0.5", type("+/-"));
        assertEquals("0", type("C +/-"));
    }

    @Test
    public void arithmetic() {
        assertEquals("5", type("9 - 4 ="));
        assertEquals("42", type("C 6 X 7 ="));
        assertEquals("0.25", type("C 1 / 4 ="));
        // A second "+" first works out the pending 2 + 3.
        assertEquals("5", type("C 2 + 3 +"));
        assertEquals("9", type("4 +"));
        assertEquals("8", type("C 5 + 3 ="));
        // Repeated "=" applies the last operation again: 8 + 3 = 11.
        assertEquals("11", type("="));
        assertEquals("3", type("2 + 1 ="));
        // An operator after "=" goes on from the result with the next number typed.
        assertEquals("10", type("C 5 + 3 = + 2 +"));
        // The pending "10 +" takes 1, giving 11.
        assertEquals("11", type("1 ="));
        // A separator or the sign after "=" starts anew, as a digit does.
        assertEquals("1.5", type("C 5 + 3 = . 5 + 1 ="));
        assertEquals("-6", type("C 5 + 3 = +/- + 2 ="));
    }

    @Test
    public void percentOfFirstOperand() {
        // Percent takes 15% of the first operand 200, so the display shows 30.
        assertEquals("30", type("2 0 0 + 1 5 %"));
        // 200 + 30 = 230.
        assertEquals("230", type("="));
        assertEquals("235", type("C 2 0 0 + 1 5 % + 5 ="));
        // The result 8 is the first operand, and 10% of it is 0.8.
        assertEquals("0.8", type("C 5 + 3 = + 1 0 %"));
    }

    @Test
    public void errorIgnoresKeysUntilClear() {
        assertEquals("ERROR", type("5 / 0 ="));
        // After ERROR, separator, sign, percent, digits and operators all leave the display
        // unchanged.
        assertEquals("ERROR", type("7 + 1 = . +/- %"));
        assertEquals("0", type("C"));
        // "C" also drops the pending "5 +", so "2 =" shows only 2.
        assertEquals("2", type("5 + 3 C 2 ="));
    }

    @Test
    @Config(qualifiers = "it")
    public void commaLocale() {
        assertEquals(",", ((TextView) controller.get().findViewById(R.id.button41)).getText().toString());
        // Tags stay "." even when the button label is ",".
        assertEquals("3,0", type("1 . 5 + 1 . 5 ="));
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicSeparatorLocale() {
        // The tag is still ".", but the result shows the Arabic decimal separator.
        assertEquals("2\u066B5", type("1 . 5 + 1 ="));
    }

    @Test
    public void rotationKeepsTheCalculation() {
        type("5");
        // The typed 5 survives recreation.
        controller.recreate();
        assertEquals("8", type("+ 3 ="));
        controller.recreate();
        // The operation that "=" repeats survives recreation.
        assertEquals("11", type("="));
        controller.recreate();
        assertEquals("3", type("2 + 1 ="));
        type("C 5 + 3");
        // The pending "5 +" and the typed 3 both survive recreation.
        controller.recreate();
        assertEquals("8", type("="));
    }

    @Test
    public void operatorRules() {
        // A separator right after an operator starts the new number as 0 and separator.
        assertEquals("5.5", type("5 + . 5 ="));
        // A second operator in a row replaces the first instead of calculating.
        assertEquals("6", type("C 2 + X 3 ="));
        // Percent with no first operand shows 0.
        assertEquals("0", type("C 5 %"));
    }
}
