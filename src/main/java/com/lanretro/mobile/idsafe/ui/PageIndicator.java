/*
 * Inflates a fixed row of eight indicator images and highlights the one that matches the current
 * page. setNumberOfIndicators hides the trailing ones, and onPageSelected recolors all eight each
 * time it is called.
 */
package com.lanretro.mobile.idsafe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretro.mobile.idsafe.R;

public class PageIndicator extends LinearLayout {

    /**
     * The order of these ids defines the page index, and the inflated layout must contain each of
     * them.
     */
    private int[] indicatorIds = {R.id.first_page, R.id.second_page, R.id.third_page, R.id.fourth_page,
            R.id.fifth_page, R.id.sixth_page, R.id.seventh_page, R.id.eighth_page};
    private ImageView[] indicators;

    public PageIndicator(Context context) {
        super(context);
        initViews(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater systemService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        systemService.inflate(R.layout.welcome_page_indicator, this);
        indicators = new ImageView[indicatorIds.length];
        for (int i = 0; i < indicatorIds.length; i++){
            indicators[i] = (ImageView)findViewById(indicatorIds[i]);
        }
    }

    /**
     * Every indicator turns grey first, so at most one is orange. An index out of range, such as
     * -1 or 8, leaves all of them grey. Hidden indicators are recolored as well.
     */
    private void selectIndicator(int index) {
        for (ImageView indicator: indicators) {
            indicator.setImageResource(R.drawable.indicator_grey);
        }
        if (index >= 0 && index < indicators.length) {
            indicators[index].setImageResource(R.drawable.indicator_orange);
        }
    }

    public void onPageSelected(int index) {
        selectIndicator(index);
    }

    /**
     * This method can only shrink the row. With 3, indicators 0 to 2 are shown and 3 to 7 are
     * hidden. Any value of 8 or more changes nothing, and a negative value throws when the array
     * is sized.
     */
    public void setNumberOfIndicators(int numberOfIndicators) {
        int currentLength = indicatorIds.length;
        if (numberOfIndicators < currentLength) {
            int[] resultIds = new int[numberOfIndicators];
            for (int i = 0; i < numberOfIndicators; i++){
                resultIds[i] = indicatorIds[i];
                indicators[i].setVisibility(View.VISIBLE);
            }
            for (int i = numberOfIndicators; i < currentLength; i++) {
                indicators[i].setVisibility(View.GONE);
            }
        }
    }
}
