/*
 * Sends the user to the launcher's home screen through one static call that keeps no state.
 */
package com.smart.lock.app.helper;

import android.content.Context;
import android.content.Intent;

public class SystemUtil {

    /** Opens the launcher's home screen. */
    public static void goToHome(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets a context that is not an Activity, such as a service, start the launcher.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }
}
