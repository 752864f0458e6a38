package com.mivitra.tuitionclassmanagementsystem;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A screen's options menu as the user finds it: on the screen's one bar, shown there or in its overflow. */
public final class BarMenu {

    public static Toolbar bar(Activity activity) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return find(activity.getWindow().getDecorView());
    }

    public static Menu menu(Activity activity) {
        return bar(activity).getMenu();
    }

    /** Taps an item of the bar's menu; fails when the bar doesn't offer it. */
    public static void click(Activity activity, int itemId) {
        Menu menu = menu(activity);
        MenuItem item = menu.findItem(itemId);
        assertTrue("no item " + itemId + " on the bar", item != null && item.isVisible() && item.isEnabled());
        menu.performIdentifierAction(itemId, 0);
    }

    static Toolbar find(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar bar = find(((ViewGroup) view).getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }
}
