package com.smart.clean.ui.view.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Ad cover image: takes the width it is given and a height of width / 1.91, the shape of a native
 * ad's cover picture.
 */
public class AspectRatioImageView extends AppCompatImageView {
    private static final float RATIO = 1.91f;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, Math.round(width / RATIO));
    }
}
