/*
 * Stand-in for the billing SDK's purchase state: it answers unpaid. Only a test's own call may set it.
 */
package app.server.v2;

import android.content.Context;

public class Slave {

    private static boolean purchased;

    public static boolean hasPurchased(Context context) {
        return purchased;
    }

    public static void setPurchasedForTest(boolean value) {
        purchased = value;
    }
}
