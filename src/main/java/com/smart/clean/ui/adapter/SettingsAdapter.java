/*
 * Builds the settings menu rows and opens the matching screen on tap. The constructor fills
 * parallel title and icon lists, drops the rate-us row when CountryCodeProvider reports "ID", and
 * gives every row view type 1. onBindViewHolder reads the country code again and maps each
 * position to an action through one of two switch tables. The constructor's row order and both
 * tables must therefore change together.
 */
package com.smart.clean.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.act.PIActivity;
import com.smart.clean.ui.act.SActivity;
import com.smart.clean.ui.dialog.RateUsDialog;
import com.smart.clean.ui.util.CountryCodeProvider;
import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter{

    /**
     * Holds one entry per row. Every value is 1, so all rows share one view type and one layout.
     */
    private List<Integer> itemTypes = new ArrayList<>();
    /**
     * titles and icons are parallel lists: index i of each belongs to row i.
     */
    private List<String> titles = new ArrayList<>();
    private List<Integer> icons = new ArrayList<>();

    public SettingsAdapter(Context context) {
        // The row set is fixed here for the adapter's life, because the lists are not rebuilt
        // afterwards.
        String cc = CountryCodeProvider.getCountryCode(context);
        // The comparison ignores case. For any other code the rate-us title and icon go first,
        // giving four rows. For ID there are three.
        if(!cc.equalsIgnoreCase("ID")){
            titles.add(context.getResources().getString(R.string.settings_rate_us));
            icons.add(R.mipmap.ic_rateus);
        }

        titles.add(context.getResources().getString(R.string.settings_privacy));
        titles.add(context.getResources().getString(R.string.email_us_title));
        titles.add(context.getResources().getString(R.string.action_settings));

        // Icons are added after the titles in the same order, so each index still pairs correctly.
        icons.add(R.mipmap.ic_privacypolicy);
        icons.add(R.mipmap.ic_emailus);
        icons.add(R.mipmap.ic_setting);


        // Adds one type entry per title, so getItemCount equals the number of titles.
        for(String s: titles){
            itemTypes.add(1);
        }
    }

    /**
     * Rebinds all rows without rebuilding the lists, so the titles and the row set stay as the
     * constructor built them.
     */
    public void refresh(){
        Logger.log("MRVAdapter", "onResume");
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Logger.log("MRVAdapter", "onBindViewHolder + " + position);
        // The instanceof check guards the cast. onCreateViewHolder only ever creates
        // SettingsViewHolder.
        if (holder instanceof SettingsViewHolder) {
            SettingsViewHolder viewHolder = (SettingsViewHolder) holder;

            viewHolder.titleView.setText(titles.get(position));
            viewHolder.iconView.setImageResource(icons.get(position));

            // The "rate us" entry is not shown for ID, so the positions shift by one
            String cc = CountryCodeProvider.getCountryCode(holder.itemView.getContext());
            if(cc.equalsIgnoreCase("ID")) {
                // This is the three-row table: 0 opens the privacy screen, 1 the email chooser and
                // 2 the settings screen.
                switch (position) {
                    case 0:
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Context context = view.getContext();
                                Intent intent = new Intent(context, PIActivity.class);
                                context.startActivity(intent);

                            }
                        });
                        break;
                    case 1:
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // ACTION_SENDTO with a mailto Uri limits the chooser to apps that
                                // handle email addresses. The chooser title is the email-us
                                // string.
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", "support@mail.example", null));
                                view.getContext().startActivity(Intent.createChooser(intent, view.getContext().getResources().getString(R.string.email_us_title)));
                            }
                        });
                        break;
                    case 2:
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(view.getContext(), SActivity.class);
                                view.getContext().startActivity(intent);
                            }
                        });
                        break;

                }
            }else {
                // This is the four-row table: 0 shows the rate-us dialog, 1 opens privacy, 2 the
                // email chooser and 3 settings.
                switch (position) {
                    case 0:
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                RateUsDialog.newInstance(view.getContext()).show(view.getContext());
                            }
                        });
                        break;
                    case 1:
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Context context = view.getContext();
                                Intent intent = new Intent(context, PIActivity.class);
                                context.startActivity(intent);

                            }
                        });
                        break;
                    case 2:
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", "support@mail.example", null));
                                view.getContext().startActivity(Intent.createChooser(intent, view.getContext().getResources().getString(R.string.email_us_title)));
                            }
                        });
                        break;
                    case 3:
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(view.getContext(), SActivity.class);
                                view.getContext().startActivity(intent);
                            }
                        });
                        break;

                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        SettingsViewHolder mrvViewHolder;
        // Every view type inflates the same row layout.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_sum, parent, false);
        mrvViewHolder = new SettingsViewHolder(view);

        return mrvViewHolder;

    }

    private class SettingsViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        ImageView iconView;

        SettingsViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.me_recycler_view_item);
            iconView = itemView.findViewById(R.id.me_item_icon);

        }
    }
}
