/*
 * Logs each broadcast action it receives and passes the context and intent unchanged to the
 * ConfigManager singleton, which does all the handling.
 */
package com.smart.clean.ui.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.clean.mod.boost.ConfigManager;
import com.smart.utils.log.Logger;

public class ConfigInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("ConfigInfoReceiver", "action:" + intent.getAction());
        ConfigManager.getInstance().dispatch(context, intent);
    }
}
