/*
 * Five-star rating control built from an inflated layout. All stars start gray; tapping the n-th
 * star lights stars 1..n, grays the rest and passes n to the RatingChangeListener. The rating is
 * not kept in the view, so the listener is its only output. The listener must be set before any
 * tap, because each click handler calls it without a null check.
 */
package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bubble.shooter.casual.game.booster.R;

import java.util.ArrayList;
import java.util.List;

public class CustomRatingBar extends LinearLayout {

    List<ImageView> stars;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private RatingChangeListener ratingListener;

    public CustomRatingBar(Context context){
        super(context);
        initStars();
    }

    public CustomRatingBar(Context context, AttributeSet attrs){
        super(context, attrs);
        initStars();
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initStars();
    }

    private void initStars(){
        // Adds v_custom_ratingbar as children of this layout. It must contain ImageViews with ids
        // star_1 to star_5 for the lookups and casts below.
        inflate(getContext(), R.layout.v_custom_ratingbar, this);
        stars = new ArrayList<ImageView>();

        star1 = (ImageView)findViewById(R.id.star_1);
        star2 = (ImageView)findViewById(R.id.star_2);
        star3 = (ImageView)findViewById(R.id.star_3);
        star4 = (ImageView)findViewById(R.id.star_4);
        star5 = (ImageView)findViewById(R.id.star_5);

        // List order fixes the index rule the handlers rely on: index i holds star i+1.
        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);
        for (int i = 0; i < stars.size(); i++){
            stars.get(i).setImageResource(R.mipmap.star_gray);
        }

        star1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler follows this pattern with n as its star number: gray indices n..4,
                // light 0..n-1, then report n. For star 1 that grays indices 1–4 and lights only
                // index 0.
                for (int i = 1; i < stars.size(); i++){
                    stars.get(i).setImageResource(R.mipmap.star_gray);
                }

                for (int i = 0; i < 1; i++){
                    stars.get(i).setImageResource(R.mipmap.star);
                }

                ratingListener.onRatingChanged(1);
            }
        });

        star2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 2; i < stars.size(); i++){
                    stars.get(i).setImageResource(R.mipmap.star_gray);
                }

                for (int i = 0; i < 2; i++){
                    stars.get(i).setImageResource(R.mipmap.star);
                }

                ratingListener.onRatingChanged(2);
            }
        });

        star3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example for star 3: indices 3 and 4 go gray, 0–2 are lit, and 3 is reported.
                for (int i = 3; i < stars.size(); i++){
                    stars.get(i).setImageResource(R.mipmap.star_gray);
                }

                for (int i = 0; i < 3; i++){
                    stars.get(i).setImageResource(R.mipmap.star);
                }

                ratingListener.onRatingChanged(3);
            }
        });

        star4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 4; i < stars.size(); i++){
                    stars.get(i).setImageResource(R.mipmap.star_gray);
                }

                for (int i = 0; i < 4; i++){
                    stars.get(i).setImageResource(R.mipmap.star);
                }

                ratingListener.onRatingChanged(4);
            }
        });

        star5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 5, equal to the list size, so nothing is grayed and all five stars
                // light.
                for (int i = 5; i < stars.size(); i++){
                    stars.get(i).setImageResource(R.mipmap.star_gray);
                }

                for (int i = 0; i < 5; i++){
                    stars.get(i).setImageResource(R.mipmap.star);
                }

                ratingListener.onRatingChanged(5);
            }
        });
    }

    public void setOnRatingChangeListener(RatingChangeListener ratingListener) {
        // Single listener slot; a later call replaces the earlier listener.
        this.ratingListener = ratingListener;
    }

    public interface RatingChangeListener {
        void onRatingChanged(int rating);
    }
}
