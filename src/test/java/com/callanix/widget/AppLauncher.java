/*
 * Drives the app in Robolectric as a device would and reports what results. Each run starts a
 * local weather server and routes plain HTTP through it by proxy properties, then either follows
 * the chain of activities from a launcher intent or places the widget. Screens are printed as a
 * tree of visible texts and images and drawn to a PNG with native graphics. The static helpers
 * placeWidget, runStartedServices, idle and startWeatherServer are shared with the other tests.
 */
package com.callanix.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.widget.customComponents.ClockWidget;
import com.callanix.widget.start.StartActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import weather.WeatherServer;

/**
 * Plays the host for the README's start commands (not part of the plain test run):
 * AppLauncher#app starts the app from the launcher icon, AppLauncher#widget places the clock widget.
 * Each prints what the screen shows and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HomeScreenShadow.class)
public class AppLauncher {

    private HttpServer weatherServer;

    @Before
    public void startWeatherServer() throws IOException {
        weatherServer = startWeatherServer(0);
    }

    @After
    public void stopWeatherServer() {
        weatherServer.stop(0);
    }

    /**
     * Starts the weather stand-in and points the app's fixed URL at it through the proxy settings.
     */
    public static HttpServer startWeatherServer(int port) throws IOException {
        // The proxy port is read back from the running server, not taken from the argument, so
        // callers can pass 0.
        HttpServer server = WeatherServer.start(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @Test
    public void app() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        // setup runs create, start, resume and visible, so StartActivity's consent step has
        // already run here.
        Activity top = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        idle();
        // Each activity that the current one started is built with its intent, draining the looper
        // between; the loop stops at the first activity that starts none, the screen a user would
        // be left on.
        for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null; idle()) {
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("== " + top.getClass().getSimpleName());
        View screen = top.getWindow().getDecorView();
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing is added.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("== dialog");
            print(dialogView);
        }
        // The dialog is centred over the screen: at 360dp xhdpi the screen is 720 px wide, so a
        // 600 px dialog lands at x = (720 - 600) / 2 = 60.
        Bitmap png = draw(screen);
        if (dialogView != null)
            new Canvas(png).drawBitmap(draw(dialogView), (png.getWidth() - dialogView.getWidth()) / 2f,
                    (png.getHeight() - dialogView.getHeight()) / 2f, null);
        save(png, "target/app.png");
    }

    @Test
    public void widget() throws Exception {
        View widget = placeWidget();
        System.out.println("== widget, design " + widget.getContext().getSharedPreferences("MyPrefs", 0).getAll());
        print(widget);
        save(draw(widget), "target/widget.png");
    }

    /**
     * Places a ClockWidget as a home screen does, runs the services that it starts and returns the
     * widget's view, laid out at the widget's size.
     */
    public static View placeWidget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(ClockWidget.class, R.layout.design_1_layout_n);
        // Services the provider started are run first, so the view read next already carries their
        // result.
        runStartedServices();
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
        // Exact specs fix the size at 320 x 110 dp: 640 x 220 px at xhdpi, 320 x 110 px at the
        // default density.
        widget.measure(View.MeasureSpec.makeMeasureSpec(dp(context, 320), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dp(context, 110), View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        return widget;
    }

    public static void runStartedServices() throws Exception {
        // A service started while another runs is still picked up, because the queue is polled
        // again after each idle.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; idle()) {
            Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next)
                    .create().startCommand(0, 1);
        }
    }

    /**
     * Runs the main looper until the app's background tasks are done and nothing is left to run.
     */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // Each pass drains the main looper, then sleeps 50 ms so AsyncTask threads can finish
            // and post back; it repeats while the pool has running or queued tasks or the looper
            // holds messages.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
        // A last drain runs what the final tasks posted after the check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // The else-if means a view prints at most one line; a TextView with empty text prints
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(view.getClass().getSimpleName() + " " + name(view) + ": " + ((TextView) view).getText());
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            System.out.println("ImageView " + name(view) + ": " + ((ImageView) view).getDrawable().getIntrinsicWidth()
                    + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight() + " image");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    private static String name(View view) {
        // A view without an id has View.NO_ID, which is -1, and prints with an empty name.
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
    }

    private static int dp(Context context, int dp) {
        // The cast truncates: 3 dp at density 1.5 gives 4 px, not 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    private static Bitmap draw(View view) {
        // The view must be laid out first; createBitmap throws IllegalArgumentException for a
        // width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(Bitmap bitmap, String file) throws IOException {
        // FileOutputStream creates no directories, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file);
    }
}
