/*
 * Checks AdienceWrapper's revenue reporting by reading what it logs under the tag "Adience"
 * through Robolectric's ShadowLog. A purchase whose amount is 990000 millionths must be accepted
 * and logged as price=0.99, with an appStopped line after onDestroy. An amount of "n/a" must be
 * refused with no Adience line at all.
 */
package com.dalrodex.adience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.dalrodex.iap_utils.Transaction;
import com.dalrodex.utils.L;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdienceWrapperTest {

    @Test
    public void purchaseIsSentWithItsPriceInCurrencyUnits() {
        // with debug logging on, the lines that format the price run too
        ShadowLog.setLoggable(L.TAG, Log.DEBUG);
        Application app = RuntimeEnvironment.getApplication();
        AdienceWrapper adience = AdienceWrapper.getInstance();
        adience.onCreate(app);

        assertTrue(adience.sendRevenueEvent(new Transaction("gold", "t1", "USD", "$0.99", "990000")));
        assertFalse(adience.isServiceProcess(app));
        // Log items count from zero, so exactly one Adience line must come before the purchase
        // line.
        assertEquals("sendRevenueEvent currency=USD price=0.99 productId=gold",
                ShadowLog.getLogsForTag("Adience").get(1).msg);

        adience.onDestroy(app);
        // Index 3 means the stop line must be the fourth Adience line of this test.
        assertEquals("appStopped " + app.getPackageName(), ShadowLog.getLogsForTag("Adience").get(3).msg);
    }

    @Test
    public void amountThatIsNotANumberGivesFalse() {
        ShadowLog.setLoggable(L.TAG, Log.DEBUG);
        assertFalse(AdienceWrapper.getInstance().sendRevenueEvent(new Transaction("gold", "t1", "USD", "$0.99", "n/a")));
        assertTrue(ShadowLog.getLogsForTag("Adience").isEmpty());
    }
}
