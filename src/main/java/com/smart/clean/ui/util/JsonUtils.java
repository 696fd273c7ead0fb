/*
 * Turns JSON array text into a list of GameGuide objects, copying each element's string fields by
 * key.
 */
package com.smart.clean.ui.util;

import java.util.ArrayList;

import com.smart.clean.mod.GameGuideManager.GameGuide;
import com.smart.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private final static String TAG = "JsonUtils";

    /**
     * Throws JSONException when the text is not a JSON array, for example when it is a single
     * object.
     */
    public static ArrayList<GameGuide> parseJson(String json) throws JSONException {
        Logger.log(TAG, "json = " + json);
        JSONArray obj = new JSONArray(json);
        return parseArray(obj);
    }

    public static ArrayList<GameGuide> parseArray(JSONArray array) throws JSONException {
        Logger.log(TAG, "json = ");

        ArrayList<GameGuide> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            GameGuide guide = new GameGuide();

            // optString gives an empty string for a missing key. The keys coverUrl, title and CTA
            // fill url, name and category, and the list keeps the array's order.
            guide.setIconUrl(object.optString("iconUrl"));
            guide.setDescription(object.optString("description"));
            guide.setPackageName(object.optString("packageName"));
            guide.setUrl(object.optString("coverUrl"));
            guide.setName(object.optString("title"));
            guide.setCategory(object.optString("CTA"));
            list.add(guide);

        }
        return  list;
    }

}
