package com.smart.utils;

import com.bubble.shooter.casual.game.booster.R;

/**
 * The app's resource ids that the ad code renders MoPub native ads with.
 */
public class ResourceIds {

    public static class LayoutIds {
        public static final int mopub_native_ad = R.layout.mopub_native_ad;
    }

    public static class ViewIds {
        public static final int native_title = R.id.native_title;
        public static final int native_text = R.id.native_text;
        public static final int native_main_image = R.id.native_main_image;
        public static final int native_icon_image = R.id.native_icon_image;
        public static final int native_cta = R.id.native_cta;
        public static final int native_privacy_information_icon_image = R.id.native_privacy_information_icon_image;
    }
}
