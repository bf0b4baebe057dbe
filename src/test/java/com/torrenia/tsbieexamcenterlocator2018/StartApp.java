/*
 * Boots the app the way a launcher would and prints what each screen shows; it also supplies the
 * server setup that AppTest uses. open turns an Intent into a set-up activity, and show walks the
 * view tree depth first. start chains these: the splash, then whatever it started after 3000 ms of
 * virtual time.
 */
package com.torrenia.tsbieexamcenterlocator2018;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrenia.tsbieexamcenterlocator2018.Webservices.JsonApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.ExamBoardServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here (README's start command): points JsonApi at the stand-in exam board, launches the
 * app as Android would, lets the splash screen's 3000 ms pass and prints the screen that then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the stand-in exam board on a free local port and points the app at it. */
    static HttpServer serve() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back from getAddress to build the
        // host URL.
        HttpServer server = ExamBoardServer.start(0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // These static fields change every later request in the process, and HALL_TICKET_URL ends
        // in pregno= so a number can be appended.
        JsonApi.BASE_URL = host + "/tsbie/api/Hallticket/GetHallTicketOrCenter";
        JsonApi.HALL_TICKET_URL = host + "/api/StudenthallTicket/GetHallTicketType?pregno=";
        return server;
    }

    static Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException when the intent's component class is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        HttpServer server = serve();
        Activity splash = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        show(splash);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // If nothing was started, getNextStartedActivity gives null and open fails with a
        // NullPointerException.
        show(open(shadowOf(splash).getNextStartedActivity()));
        server.stop(0);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        show(activity.findViewById(android.R.id.content));
    }

    private static void show(View view) {
        // A GONE or INVISIBLE view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so they print as leaves; empty text prints the hint
        // in brackets, or [null] when there is no hint.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
