/*
 * Wires ten key buttons and a call button. Each key plays its tone through KeySoundPlayer and
 * appends its digit to the number text. The call button passes the typed text to
 * CallHelper.makeCall. The player is created in onCreate and released in onDestroy, so it lasts as
 * long as the screen.
 */
package com.fentevan.contactsmanager.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.fentevan.contactsmanager.utils.KeySoundPlayer;

/**
 * Ten digit keys that play their tone and add their digit, and a call button for the typed
 * number.
 */
public class DialPadActivity extends AppCompatActivity {
    // Index equals the digit, as in KeySoundPlayer.
    private final int[] keyIds = {R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
            R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9};
    private KeySoundPlayer keySoundPlayer;
    private TextView numberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_pad);

        keySoundPlayer = new KeySoundPlayer(this);
        numberText = (TextView) findViewById(R.id.txtDialNumber);

        for (int i = 0; i < keyIds.length; i++) {
            // A final copy for the anonymous listener, so each key keeps its own digit rather than
            // the loop's last value.
            final int digit = i;
            findViewById(keyIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keySoundPlayer.playKey(digit);
                    numberText.append(String.valueOf(digit));
                }
            });
        }

        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberText.getText().toString();
                // With nothing typed, pressing call does nothing.
                if (number.length() > 0) {
                    CallHelper.makeCall(DialPadActivity.this, number);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releasing here frees the player's resources when the screen is destroyed. Key presses
        // cannot reach it after this point.
        keySoundPlayer.release();
        super.onDestroy();
    }
}
