/*
 * Parses a JSON configuration into a name, a mode, an ordered list of sdk/pid/ctr entries, a
 * maximum count and a percent, logging each value as it is read. parse returns null for null or
 * empty input, for a missing or empty "pids" array, and for malformed JSON. A missing scalar key
 * falls back to the optString or optInt default ("" or 0) instead of failing.
 */
package com.smart.utils.ads;

import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeConfig {
    public String name;
    public String mode;
    /**
     * Initialised by the constructor, so it is never null, and it keeps the order of the JSON
     * array.
     */
    public List<NativePid> pids;
    public int maxCount;
    public int percent;

    public NativeConfig() {
        pids = new ArrayList<>();
    }

    public static NativeConfig parse(String configJson) {
        if (configJson == null || configJson.equals("")) {
            return null;
        }
        NativeConfig config = new NativeConfig();
        try {
            JSONObject o = new JSONObject(configJson);
            config.name = o.optString("name");
            Logger.log("NativeConfig", "name = " + config.name);
            config.mode = o.optString("mode");
            Logger.log("NativeConfig", "mode = " + config.mode);
            // optJSONArray returns null both when the key is absent and when its value is not an
            // array, so both count as having no pids.
            JSONArray pidArray = o.optJSONArray("pids");
            if (pidArray == null || pidArray.length() == 0) {
                return null;
            }
            for (int i = 0; i < pidArray.length(); i++) {
                NativePid pid = new NativePid();
                // getJSONObject throws JSONException when an entry is not an object, which sends
                // the whole parse to the catch and returns null.
                pid.sdk = pidArray.getJSONObject(i).optString("sdk");
                Logger.log("NativeConfig", "pid.sdk = " + pid.sdk);
                pid.pid = pidArray.getJSONObject(i).optString("pid");
                Logger.log("NativeConfig", "pid.pid = " + pid.pid);
                pid.ctr = pidArray.getJSONObject(i).optInt("ctr");
                Logger.log("NativeConfig", "pid.ctr = " + pid.ctr);
                config.pids.add(pid);
            }

            // Read from the lowercase key "maxcount"; if the key is absent the value is 0.
            config.maxCount = o.optInt("maxcount");
            Logger.log("NativeConfig", "maxCount = " + config.maxCount);

            config.percent = o.optInt("percent");
            Logger.log("NativeConfig", "percent = " + config.percent);

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error discards the partly filled config rather than returning it.
            config = null;
        }
        return config;
    }

    @Override
    public String toString() {
        return "NativeConfig{" +
                "name='" + name + '\'' +
                ", mode='" + mode + '\'' +
                ", pids=" + pids +
                ", maxCount=" + maxCount +
                ", percent=" + percent +
                '}';
    }

    /**
     * One placement entry in the "pids" array; ctr is 0 when the key is absent.
     */
    public static class NativePid {
        public String sdk;
        public String pid;
        public int ctr;

        @Override
        public String toString() {
            return "NativePID{" +
                    "sdk='" + sdk + '\'' +
                    ", pid='" + pid + '\'' +
                    ", ctr=" + ctr +
                    '}';
        }
    }
}
