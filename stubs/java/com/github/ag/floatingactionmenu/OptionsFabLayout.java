/*
 * Stand-in for the floating action menu's OptionsFabLayout (not served here), built on the first
 * commit's R$ classes of this package: a main button that opens one labelled mini button per item
 * of the menu named by its options_menu attribute.
 */
package com.github.ag.floatingactionmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class OptionsFabLayout extends LinearLayout {
    public interface OnMiniFabSelectedListener {
        void onMiniFabSelected(MenuItem fabItem);
    }

    private final Menu menu;
    private final FloatingActionButton mainFab;
    private OnMiniFabSelectedListener miniFabSelectedListener;
    private View.OnClickListener mainFabListener;
    private int[] miniFabsColors = {};
    private boolean opened;

    public OptionsFabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.OptionsFabLayout);
        int menuRes = a.getResourceId(R$styleable.OptionsFabLayout_options_menu, 0);
        int icon = a.getResourceId(R$styleable.OptionsFabLayout_src, 0);
        a.recycle();
        menu = new PopupMenu(context, this).getMenu();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        LayoutInflater.from(context).inflate(R$layout.fab_options, this, true);
        mainFab = findViewById(R$id.mega_fab);
        mainFab.setColorNormal(getResources().getColor(R$color.colorAccent));
        mainFab.setIcon(icon);
        mainFab.setOnClickListener(v -> {
            if (opened) {
                closeOptionsMenu();
            } else {
                openOptionsMenu();
            }
            if (mainFabListener != null) {
                mainFabListener.onClick(v);
            }
        });
    }

    public void setMiniFabsColors(int... colorResIds) {
        miniFabsColors = colorResIds;
    }

    public void setMainFabOnClickListener(View.OnClickListener listener) {
        mainFabListener = listener;
    }

    public void setMiniFabSelectedListener(OnMiniFabSelectedListener listener) {
        miniFabSelectedListener = listener;
    }

    public boolean isOptionsMenuOpened() {
        return opened;
    }

    private void openOptionsMenu() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            View row = inflater.inflate(R$layout.fab_with_label, this, false);
            ((TextView) row.findViewById(R$id.title_text)).setText(item.getTitle());
            row.findViewById(R$id.title_card).setBackgroundColor(getResources().getColor(R$color.cardview_light_background));
            FloatingActionButton mini = row.findViewById(R$id.mini_fab);
            mini.setSize(FloatingActionButton.SIZE_MINI);
            mini.setColorNormal(getResources().getColor(i < miniFabsColors.length ? miniFabsColors[i] : R$color.colorPrimary));
            mini.setIconDrawable(item.getIcon());
            mini.setOnClickListener(v -> {
                if (miniFabSelectedListener != null) {
                    miniFabSelectedListener.onMiniFabSelected(item);
                }
            });
            mini.startAnimation(AnimationUtils.loadAnimation(getContext(), R$anim.enlarge));
            row.findViewById(R$id.title_card).startAnimation(AnimationUtils.loadAnimation(getContext(), R$anim.fade_and_translate));
            addView(row, i);
        }
        opened = true;
    }

    public void closeOptionsMenu() {
        while (getChildCount() > 1) {
            removeViewAt(0);
        }
        opened = false;
    }
}
