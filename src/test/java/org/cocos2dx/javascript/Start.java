/*
 * A manual run rather than a check: start asserts nothing and only writes to standard output,
 * first the app's log as it happens, then a text picture of the activity, of each dialog still
 * showing and of the latest toast, each drawn by print.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/**
 * The start: does the host's part for AppActivity and no more. Starts the server stand-in, runs
 * the activity through its real lifecycle under Robolectric, lets the main looper run past the
 * 3 s splash, then prints the app's log (as it goes) and what is on screen.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Set before anything runs, so log lines from onCreate onward are echoed live rather than
        // only kept in ShadowLog's buffer.
        ShadowLog.stream = System.out;
        System.out.println("stand-in servers on 127.0.0.1:" + StandInServer.start() + " (http proxy)");

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The splash is a java.util.Timer: a real thread that posts to the UI thread after 3 s.
        Thread.sleep(3200);
        // The paused main looper runs nothing on its own: idleFor moves its clock 3200 ms and runs
        // what is due, including the post the timer thread made during the sleep.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3200));

        System.out.println("==== on screen ====");
        System.out.println("activity " + controller.get().getClass().getSimpleName() + ":");
        print(controller.get().findViewById(android.R.id.content), "  ");
        // This lists every dialog ever shown, so dismissed ones are filtered out by isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog " + dialog.getClass().getSimpleName() + ":");
                print(dialog.getWindow().findViewById(android.R.id.content), "  ");
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Walks the tree depth first, two more spaces per level; a view that is INVISIBLE or GONE is
     * skipped along with all its children. A Button with id btn and text "OK" prints as Button
     * #btn "OK".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
