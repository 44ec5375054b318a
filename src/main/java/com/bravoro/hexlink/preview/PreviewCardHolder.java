/*
 * Holds the views of one preview card row: title bar, "show all" text and icon, and the nested
 * item list. PreviewCardAdapter uses these fields without null checks, so the inflated layout must
 * provide each id. The touch listener on the text tints both the text and the icon with a pressed
 * colour, then restores both. The pair changes together, although only the text carries the
 * listener; touching the icon alone does not tint.
 */
package com.bravoro.hexlink.preview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.widget.PressAlphaTouchListener;

public final class PreviewCardHolder extends RecyclerView.ViewHolder {

    public final TextView title;

    public final TextView showAllText;

    public final RecyclerView contentList;

    public final ImageView showAllIcon;

    public final View titleContainer;



    public PreviewCardHolder(View rootView) {
        super(rootView);
        titleContainer = rootView.findViewById(R.id.preview_item_title_compound);
        title = (TextView) rootView.findViewById(R.id.preview_item_title);
        showAllText = (TextView) rootView.findViewById(R.id.preview_item_showall_text);
        showAllIcon = (ImageView) rootView.findViewById(R.id.preview_item_showall);
        contentList = (RecyclerView) rootView.findViewById(R.id.preview_item_content);
        showAllText.setOnTouchListener(new PressAlphaTouchListener() {
            @Override
            protected void applyPressedAlpha(View v) {
                showAllText.setTextColor(0xFFABC2F0);
                showAllIcon.setColorFilter(0xFFABC2F0);
            }
            @Override
            protected void restoreAlpha(View v) {
                showAllText.setTextColor(0xFF0288D1);
                showAllIcon.setColorFilter(0xFF0288D1);
            }
        });

    }
}
