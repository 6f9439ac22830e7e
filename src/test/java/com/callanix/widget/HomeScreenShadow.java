package com.callanix.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the home screen's part of AppWidgetManager: views given for a provider reach each of its
 * placed widgets, as on a device (Robolectric's own shadow drops that form of the call).
 */
@Implements(AppWidgetManager.class)
public class HomeScreenShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Views go to every widget id placed for this provider; with none placed, no widget
        // receives them.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
