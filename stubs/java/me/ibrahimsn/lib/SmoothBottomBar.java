// Stand-in for me.ibrahimsn.lib.SmoothBottomBar (JitPack only, not served here): a bar of four
// items; a tap makes the item active and reports its index.
package me.ibrahimsn.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmoothBottomBar extends LinearLayout {
    /**
     * This stub always shows these four items and ignores any menu set in the layout; the
     * SmoothBottomBar library takes its items from the menu resource named there.
     */
    private static final String[] ITEMS = {"Home", "Report", "Profile", "Help"};
    private final TextView[] itemViews = new TextView[ITEMS.length];
    private OnItemSelectedListener onItemSelectedListener;
    private int itemActiveIndex = 0;

    public SmoothBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < ITEMS.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(ITEMS[i]);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setItemActiveIndex(index);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelect(index);
                    }
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            itemViews[i] = item;
        }
        setItemActiveIndex(0);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setItemActiveIndex(int index) {
        itemActiveIndex = index;
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
            itemViews[i].setAlpha(i == index ? 1f : 0.5f);
        }
    }

    public int getItemActiveIndex() {
        return itemActiveIndex;
    }
}
