/*
 * A four-function calculator screen that keeps its input as text on one TextView and tracks a
 * pending calculation in string fields. Every button press reaches onClick, which edits the shown
 * text. On operator, percent or equals keys, onClick passes the stored operands and operator to
 * calculate, which parses them as BigDecimal and formats the result with the locale decimal
 * separator. onCreate must run first, because it sets the display view, the decimal separator and
 * the click listeners that later calls rely on. The pending state is saved and restored across
 * instance-state changes under fixed bundle keys.
 */
package net.cymerel.dashcalc;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Single-character string taken from the default locale in onCreate, used both to show numbers
     * and to parse them back in calculate.
     */
    private String decimalSeparator;
    private TextView display;
    /**
     * Empty means no calculation is pending; after a chained operator or "=" it holds the last
     * result as displayed text.
     */
    private String firstOperand = "";
    /**
     * When true, the next digit replaces the shown text instead of appending to it; operator,
     * percent and equals keys set it.
     */
    private boolean clearDisplay = false;
    private String operator = "";
    /**
     * Kept after "=" so that pressing "=" again repeats the last operation on the new result.
     */
    private String secondOperand = "";

    /**
     * Returns the result text, or "ERROR" if either operand fails to parse or the arithmetic
     * throws, as division by zero does. DECIMAL64 keeps 16 significant digits, so 1 / 3 gives
     * 0.3333333333333333. Percent computes a times b over 100, so 200 and 15 give 30.
     */
    private String calculate(String a, String b, char operator) {
        String result = "";
        boolean error = false;
        BigDecimal op1;
        BigDecimal op2;
        BigDecimal risultato = null;

        try {
            // BigDecimal parses only '.', but the display uses the locale separator, so a comma or
            // the locale separator is swapped before parsing.
            op1 = new BigDecimal(a.replace(',', '.').replace(decimalSeparator, "."));
        } catch (NumberFormatException e1) {
            op1 = new BigDecimal("0");
            error = true;
        }

        try {
            op2 = new BigDecimal(b.replace(',', '.').replace(decimalSeparator, "."));
        } catch (NumberFormatException e1) {
            op2 = new BigDecimal("0");
            error = true;
        }

        // Arithmetic runs only when both operands parsed, so the zeros assigned on a parse failure
        // never reach a result.
        if (!error) {
            try {
                switch (operator) {
                    case '%':
                        risultato = op1.multiply(op2, MathContext.DECIMAL64).divide(new BigDecimal("100"), MathContext.DECIMAL64);
                        break;
                    case '+':
                        risultato = op1.add(op2, MathContext.DECIMAL64);
                        break;
                    case '-':
                        risultato = op1.subtract(op2, MathContext.DECIMAL64);
                        break;
                    case '/':
                        risultato = op1.divide(op2, MathContext.DECIMAL64);
                        break;
                    case 'X':
                        risultato = op1.multiply(op2, MathContext.DECIMAL64);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                error = true;
            }

        }

        if (error) {
            result = "ERROR";
        } else {
            // The '.' from toString is turned back into the locale separator so the text can be
            // shown and later parsed again by this method.
            result = risultato.toString().replace(".", decimalSeparator);
        }

        return result;
    }

    /**
     * The clicked view's tag names the key. "C" resets everything first. Unless the display shows
     * "ERROR", the blocks below edit a local copy of the text and the pending fields, and the text
     * is written back once at the end. While "ERROR" is shown, only "C" gets through, because it
     * has already replaced the text with "0".
     */
    public void onClick(View view) {
        String key = view.getTag().toString();
        String display = this.display.getText().toString();

        if (key.equals("C")) {
            display = "0";
            this.firstOperand = "";
            this.secondOperand = "";
            this.clearDisplay = false;
            this.operator = "";
        }

        if (!display.equals("ERROR")) {
            if ("0123456789".contains(key)) {
                // A lone zero or a pending clear is dropped, so "0" then "5" shows "5". After an
                // operator, "." sets "0" plus the separator without resetting clearDisplay; this
                // exclusion keeps that "0," so the next digit extends it.
                if ((display.equals("0") || this.clearDisplay) && !display.equals("0" + this.decimalSeparator)) {
                    display = "";
                }
                display = display + key;
                this.clearDisplay = false;
                // A digit typed right after "=" starts a new calculation, so the pending operands
                // are dropped.
                if (this.lastKey.equals("=")) {
                    this.firstOperand = "";
                    this.secondOperand = "";
                }
            }

            if (key.equals(".")) {
                if (this.clearDisplay) {
                    display = "0";
                }
                if (!display.contains(this.decimalSeparator)) {
                    display = display + this.decimalSeparator;
                }
            }

            if (key.equals("+/-")) {
                if (display.charAt(0) == '-') {
                    display = display.substring(1);
                } else if (!display.equals("0")) {
                    display = "-" + display;
                }
            }

            // Like a digit, a separator or the sign typed right after "=" starts a new calculation
            // from the value shown.
            if ((key.equals(".") || key.equals("+/-")) && this.lastKey.equals("=")) {
                this.firstOperand = "";
                this.secondOperand = "";
            }


            if ("+-X/".contains(key)) {
                // Consecutive operator keys only replace the operator: "5 + -" keeps 5 as the
                // first operand and uses "-".
                if (!"+-X/".contains(this.lastKey)) {
                    if (this.firstOperand.equals("")) {
                        this.firstOperand = display;
                        this.operator = key;
                    } else if (!this.lastKey.equals("=")) {
                        this.secondOperand = display;
                        display = calculate(this.firstOperand, this.secondOperand, this.operator.charAt(0));
                        this.firstOperand = display;
                        this.secondOperand = "";
                    } else {
                        // After "=", the result is already the first operand; the second operand
                        // kept for a repeated "=" is dropped.
                        this.secondOperand = "";
                    }
                }
                this.operator = key;
                this.clearDisplay = true;
            }

            // With 200 and "+" pending, typing 15 then "%" shows 30 and stores it as the second
            // operand. Then "=" computes 200 + 30 = 230. With no first operand, the key just shows
            // 0.
            if (key.equals("%")) {
                if (!this.firstOperand.equals("")) {
                    if (this.secondOperand.equals("")) {
                        this.secondOperand = display;
                    }
                    display = calculate(this.firstOperand, this.secondOperand, '%');
                    this.secondOperand = display;
                } else {
                    display = "0";
                }
                this.clearDisplay = true;
            }

            if (key.equals("=")) {
                if (!this.firstOperand.equals("")) {
                    // A repeated "=" reuses the stored second operand, so "2 + 3 = =" shows 5 and
                    // then 8.
                    if (!this.lastKey.equals("=")) {
                        this.secondOperand = display;
                    }
                    // firstOperand is only set from empty together with an operator, so operator
                    // is non-empty here.
                    display = calculate(this.firstOperand, this.secondOperand, this.operator.charAt(0));
                    this.firstOperand = display;
                }
                this.clearDisplay = true;
            }

            this.display.setText(display);
            // Selection keeps the marquee set in onCreate scrolling for text longer than the
            // single line.
            this.display.setSelected(true);
            this.lastKey = key;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main1);

        // Ottieni l'oggetto di utilità ActionBar correlato all'activity ed utilizza
        // i metodi per nascondere la barra del titolo
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags = attrs.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        this.display = findViewById(R.id.textViewDisplay);

        // Below API 26 the digital font is applied in code to the display and every key.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "digital_bold.ttf");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.display.setTypeface(typeFace);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The size in dp is a sixth of the shorter screen side in dp. For example, 1080 px at
        // density 3 gives 360 dp, so the display is 60 dp and the buttons are round(60 / 1.5) = 40
        // dp.
        int minSize = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density / 6);
        this.display.setTextSize(TypedValue.COMPLEX_UNIT_DIP, minSize);

        ViewGroup mainLayout = findViewById(R.id.layout);
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            View childView = mainLayout.getChildAt(i);

            // Every child is cast to TextView here, so on those versions the layout may hold only
            // TextView-based views.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ((TextView) childView).setTypeface(typeFace);
            }

            if (childView instanceof Button) {
                childView.setOnClickListener(this);
                ((Button) childView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.round(minSize / 1.5));
            }
        }

        // button41 is relabelled with the same separator, so the key and the display match.
        this.decimalSeparator = ""
                + new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();

        ((Button) findViewById(R.id.button41)).setText(this.decimalSeparator);

        this.display.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.display.setSingleLine(true);
    }

    /**
     * Restores the fields under the same keys that onSaveInstanceState writes and restarts the
     * marquee.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.display.setText(savedInstanceState.getCharSequence("mDisplay"));
        this.firstOperand = savedInstanceState.getString("mValore1");
        this.secondOperand = savedInstanceState.getString("mValore2");
        this.operator = savedInstanceState.getString("mOperazione");
        this.clearDisplay = savedInstanceState.getBoolean("mAzzeraDisplay");
        this.lastKey = savedInstanceState.getString("mUltimoTasto");
        this.display.setSelected(true);
    }

    /**
     * These keys must stay in step with onRestoreInstanceState.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence("mDisplay", this.display.getText());
        outState.putString("mValore1", this.firstOperand);
        outState.putString("mValore2", this.secondOperand);
        outState.putString("mOperazione", this.operator);
        outState.putBoolean("mAzzeraDisplay", this.clearDisplay);
        outState.putString("mUltimoTasto", this.lastKey);
        super.onSaveInstanceState(outState);
    }

    /**
     * Tag of the last handled key, empty until the first press; digit, operator and equals
     * handling all branch on it.
     */
    private String lastKey = "";
}
