/*
 * Keypad screen that builds a decimal number as text. Every button runs buttonClicked, which edits
 * numberText and then refreshes the display. OK returns the text as the result intent's action and
 * finishes, and that is how MainActivity receives the typed amount.
 */
package sk.dorvaro.ccalcpluss;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.TextView;

import sk.dorvaro.ccalcpluss.helper.ScreenTracker;

public class NumberActivity extends BaseActivity {

    /**
     * Starts empty, so pressing OK before any key returns "", which MainActivity treats as nothing
     * typed.
     */
    String numberText = "";

    final void updateDisplay() {
        ((TextView) findViewById(R.id.t_number)).setText(numberText);
    }

    /**
     * A lone "0" is replaced rather than extended, so "0" then 5 gives "5", not "05".
     */
    private void appendDigit(String digit) {
        if (numberText.equals("0")) {
            numberText = digit;
        } else {
            numberText += digit;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        ScreenTracker.trackScreen(googleApiClient, "Number screen");
    }

    public void buttonClicked(View view) {
        switch (view.getId()) {
            case R.id.i_delete:
                // Deleting from "12" gives "1", while deleting from one character or from empty
                // text gives "0".
                if (numberText.length() > 1) {
                    numberText = numberText.substring(0, numberText.length() - 1);
                } else {
                    numberText = "0";
                }
                break;
            case R.id.t_7:
                appendDigit("7");
                break;
            case R.id.t_8:
                appendDigit("8");
                break;
            case R.id.t_9:
                appendDigit("9");
                break;
            case R.id.t_4:
                appendDigit("4");
                break;
            case R.id.t_5:
                appendDigit("5");
                break;
            case R.id.t_6:
                appendDigit("6");
                break;
            case R.id.t_1:
                appendDigit("1");
                break;
            case R.id.t_2:
                appendDigit("2");
                break;
            case R.id.t_3:
                appendDigit("3");
                break;
            case R.id.t_0:
                // Zero is ignored on empty text or on "0", so no leading zeros appear, while "0."
                // still becomes "0.0".
                if (numberText.length() > 0 && !numberText.equals("0")) {
                    numberText += "0";
                }
                break;
            case R.id.t_point:
                if (!numberText.contains(".")) {
                    // A point on empty text becomes "0.", and a second point is never added.
                    if (numberText.length() == 0) {
                        numberText += "0.";
                    } else {
                        numberText += ".";
                    }
                }
                break;
            case R.id.i_ok:
                setResult(RESULT_OK, new Intent().setAction(numberText));
                finish();
                break;
        }
        updateDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numbers);
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // The number view exists only after inflation, so the first display happens here.
                updateDisplay();
            }
        });
    }
}
