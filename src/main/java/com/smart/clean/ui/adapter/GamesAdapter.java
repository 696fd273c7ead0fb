/*
 * Backs a RecyclerView list of game cards, with a native ad card that can be put at the top. The
 * parallel cellTypes list holds one view type per adapter position, and ad entries are only ever
 * inserted at its front, so each game's index equals its position minus (cellTypes.size() -
 * games.size()). The constructor starts an ad load and takes a ready ad at once or later through a
 * listener, adding the ad cell and refreshing the list. Tapping a game card either launches the
 * game or opens its store page.
 */
package com.smart.clean.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.smart.clean.mod.GameGuideManager.GameGuide;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.clean.ui.util.PackageUtils;
import com.smart.clean.ui.view.widgets.AspectRatioImageView;
import com.smart.clean.ui.view.widgets.AdCardView;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

public class GamesAdapter extends RecyclerView.Adapter {

    private static final String TAG = "GAdapter";

    private List<GameGuide> games;

    /**
     * Fills cellTypes with one GAME_CELL per game before any ad is added, so with no ad the
     * positions map one-to-one onto games.
     */
    public GamesAdapter (List<GameGuide> games, Context context) {
        this.games = games;
        cellTypes = new ArrayList<>();
        for (GameGuide g: games) {
            cellTypes.add(GAME_CELL);
        }

        // The region flag is passed through to the ad loader unchanged.
        boolean mLocalizeA = LocalUtil.isAllowedRegion(context);

        // Requests an ad with size arguments 320 by 80 before asking for one, so getNative may
        // find it ready or may report it later through the listener.
        NativeModel.getInstance(context, NativeModel.gameCenterNative)
                .loadNative(context, 320, 80, mLocalizeA);
        // The return value may be null when no ad is ready yet; then only the listener below can
        // add the ad cell.
        currentAd = NativeModel.getInstance(context, NativeModel.gameCenterNative)
            .getNative(new NativeModel.OnAdLoadedListener() {
                @Override
                public void onAdLoaded(NativeHolder loadedAd) {
                    Logger.log(TAG, "on adloaded callback");
                    currentAd = loadedAd;
                    if (currentAd != null) {

                        // Only these four type strings insert a cell, so any other type leaves the
                        // list as it was.
                        if (currentAd.type.equals("fb")) {
                            cellTypes.add(0, Integer.valueOf(AD_CELL));
                            Logger.log(TAG, "add medium");
                        } else if (currentAd.type.equals("admob")) {
                            cellTypes.add(0, Integer.valueOf(AD_CELL));
                        } else if (currentAd.type.equals("adx")) {
                            cellTypes.add(0, Integer.valueOf(AD_CELL));
                        } else if (currentAd.type.equals("admob_banner")) {
                            cellTypes.add(0, Integer.valueOf(AD_CELL));
                        }
                        // A full refresh is used because the insert at index 0 shifts every game
                        // card down by one position.
                        notifyDataSetChanged();
                        Logger.log(TAG, "notifyItemInserted");
                    }
                }
            });
        // An AD_CELL is only added while currentAd is non-null, which onBindViewHolder relies on
        // when it reads currentAd.type.
        if (currentAd != null) {
            if (currentAd.type.equals("fb")) {
                Logger.log(TAG, "add in cons");
                cellTypes.add(0, Integer.valueOf(AD_CELL));
            } else if (currentAd.type.equals("admob")) {
                cellTypes.add(0, Integer.valueOf(AD_CELL));
            } else if (currentAd.type.equals("adx")) {
                cellTypes.add(0, Integer.valueOf(AD_CELL));
            } else if (currentAd.type.equals("admob_banner")) {
                cellTypes.add(0, Integer.valueOf(AD_CELL));
            }
        }
    }

    /**
     * Only GAME_CELL is tested when views are created, so any other value, AD_CELL included, gets
     * the ad layout.
     */
    private static final int AD_CELL = 11;
    private static final int GAME_CELL = 12;

    /**
     * One entry per adapter position; getItemCount and getItemViewType read straight from this
     * list.
     */
    private List<Integer> cellTypes;
    /**
     * Set from getNative and replaced by the listener; onBindViewHolder reads its type and ad
     * object for every ad card.
     */
    private NativeHolder currentAd;

    /**
     * Picks one of three paths: launch the installed game, open its Play Store page in the store
     * app, or open the web page in a browser. Each path logs its own analytics event with the
     * package name.
     */
    private void openGame(View v, int i) {
        String pkgName = games.get(i).getPackageName();
        Logger.log("GamePkgName", "name = " + pkgName);
        if (PackageUtils.isInstalled(pkgName, v.getContext()
                .getPackageManager())) {
            Analytics.logEvent(v.getContext(), "Installed_open", pkgName);
            Intent intent = v.getContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(pkgName);
            // getLaunchIntentForPackage returns null for a package with no launcher activity; then
            // the tap does nothing.
            if (intent != null) {
                v.getContext()
                        .startActivity(intent);
            }
        } else if (PackageUtils.isInstalled("com.android.vending", v.getContext()
                .getPackageManager())) {
            Analytics.logEvent(v.getContext(), "market_install", pkgName);
            Uri uri = Uri.parse("market://details?id="
                    + pkgName
                    + "&referrer=utm_source%3DSmartCleaner");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT together with
            // MULTIPLE_TASK opens it in its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                v.getContext()
                        .startActivity(goToMarket);
            } catch (android.content.ActivityNotFoundException anfe) {
                v.getContext()
                        .startActivity(
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                                "http://play.google.com/store/apps/details?id="
                                                        + pkgName
                                                        + "&referrer=utm_source%3DSmartCleaner"
                                        )
                                )
                        );
            }
        } else {
            Analytics.logEvent(v.getContext(), "web_install", pkgName);
            v.getContext()
                    .startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                        + pkgName
                                        + "&referrer=utm_source%3DSmartCleaner"
                                    )
                            )
                    );
        }
    }

    /**
     * Builds a fresh AdCardView on each bind from the Facebook ad's title, text, icon and
     * call-to-action text, then replaces whatever the container held before.
     */
    private void bindFacebookAd(AdViewHolder adViewHolder, NativeAd ad) {
        AdCardView adView1 = new AdCardView(adViewHolder.itemView.getContext());
        adView1.setVisibility(View.VISIBLE);
        // Set the Text.
        adView1.setAdTitle(ad.getAdTitle());

        // Uses the body as the subtitle when there is no subtitle.
        if (ad.getAdSubtitle() != null ) {
            adView1.setAdSubTitle(ad.getAdSubtitle());
        } else {
            adView1.setAdSubTitle(ad.getAdBody());
        }
        // Set the Icon Image.
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adView1.getAdIconView());

        adView1.setAdActionText(ad.getAdCallToAction());

        // The AdChoices view goes in at child index 0 and is then raised so the card's other
        // children do not cover it.
        AdChoicesView mAdMedia = new AdChoicesView(adViewHolder.itemView.getContext(), ad, true);
        adView1.addView(mAdMedia, 0);
        adView1.bringChildToFront(mAdMedia);
        // Register the action button for ad clicks
        ad.registerViewForInteraction(adView1.getActionButton());
        // Holders are reused, so old children are cleared before the new card is added.
        adViewHolder.adContainer.removeAllViews();
        adViewHolder.adContainer.addView(adView1);
    }

    @Override
    public int getItemCount() {
        return cellTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cellTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GameViewHolder) {
            GameViewHolder gameViewHolder = (GameViewHolder) holder;
            gameViewHolder.actionButton.setText(games.get(position - (cellTypes.size() - games.size())).getCategory());
            gameViewHolder.detail.setText(games.get(position - (cellTypes.size() - games.size())).getDescription());
            gameViewHolder.title.setText(games.get(position - (cellTypes.size() - games.size())).getName());
            // Any exception while parsing a URL or starting a Glide load is ignored, and that
            // image is left as it was.
            try {
                Glide.with(holder.itemView.getContext())
                        .load(Uri.parse(games.get(position - (cellTypes.size() - games.size())).getUrl()))
                        .into(gameViewHolder.coverImage);

                Glide.with(holder.itemView.getContext())
                        .load(Uri.parse(games.get(position - (cellTypes.size() - games.size())).getIconUrl()))
                        .into(gameViewHolder.icon);
            } catch (Exception exce) {

            }


            // The click handlers work out the game index again when tapped, from the bound
            // position and the list sizes at that moment.
            gameViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGame(v, position - (cellTypes.size() - games.size()));
                }
            });

            gameViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGame(v, position - (cellTypes.size() - games.size()));
                }
            });
        } else if (holder instanceof  AdViewHolder) {
            // For the three non-Facebook types the ad object is itself a View and is put directly
            // into the container; a type outside the four leaves the recycled container as it was.
            if (currentAd.type.equals("fb")) {
                Logger.log(TAG, "add in cons");
                bindFacebookAd((AdViewHolder) holder, (NativeAd) currentAd.ad);
            } else if (currentAd.type.equals("admob")) {
                ((AdViewHolder) holder).adContainer.removeAllViews();
                ((AdViewHolder) holder).adContainer.addView((View) currentAd.ad);
            } else if (currentAd.type.equals("adx")) {
                ((AdViewHolder) holder).adContainer.removeAllViews();
                ((AdViewHolder) holder).adContainer.addView((View) currentAd.ad);
            } else if (currentAd.type.equals("admob_banner")) {
                ((AdViewHolder) holder).adContainer.removeAllViews();
                ((AdViewHolder) holder).adContainer.addView((View) currentAd.ad);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types come from cellTypes, so the layout follows what was inserted there.
        if (viewType == GAME_CELL) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.i_games, parent, false);
            holder = new GameViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.i_fb_ad_banner, parent, false);
            holder = new AdViewHolder(v);
        }
        return holder;
    }

    /**
     * Caches the views of one game card; icon and title are found by ids from org.litepal.R, the
     * other three by ids from the app's own R.
     */
    private class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        AspectRatioImageView coverImage;
        TextView actionButton;
        TextView title;
        TextView detail;

        GameViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(org.litepal.R.id.icon);
            coverImage = (AspectRatioImageView) itemView.findViewById(R.id.coverImage);
            actionButton = (TextView) itemView.findViewById(R.id.action_btn);
            title = (TextView) itemView.findViewById(org.litepal.R.id.title);
            detail = (TextView) itemView.findViewById(R.id.detail);
        }
    }

    /**
     * Holds only the container that each bind clears and refills with an ad view.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;
        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.ad_container);
        }
    }
}
