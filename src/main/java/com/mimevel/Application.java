/*
 * Startup hook that first checks that MoveOrderStrategy's DIGIT_FIRST constant resolves by name
 * and reports the same name back, throwing IllegalStateException on any mismatch. It then posts a
 * SignatureChecker to the main looper after a random delay.
 */
package com.mimevel;

import android.os.Handler;
import android.os.Looper;

import com.mimevel.setting.MoveOrderStrategy;

import java.util.Random;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        verifyDigitFirstEnum();

        scheduleSignatureCheck();
    }

    private void scheduleSignatureCheck() {
        Handler h = new Handler(Looper.getMainLooper());
        // nextInt(30000) yields a value from 0 to 29999, so the check runs between 30000 and 59999
        // ms after start.
        long t = 30000 + new Random().nextInt(30000);
        h.postDelayed(new SignatureChecker(this), t);
    }

    @SuppressWarnings("ConstantConditions")
    private void verifyDigitFirstEnum() {
        // valueOf itself throws IllegalArgumentException if no constant carries this name, before
        // either check below is reached.
        MoveOrderStrategy o = MoveOrderStrategy.valueOf("DIGIT_FIRST");
        if (o != MoveOrderStrategy.DIGIT_FIRST) {
            throw new IllegalStateException();
        }
        if (!"DIGIT_FIRST".equals(o.name())) {
            throw new IllegalStateException();
        }
    }
}
