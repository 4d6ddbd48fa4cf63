/*
 * Launches the launcher through TestApp and prints the stub server's port, the application and
 * activity classes, the whole content view tree and the sorted pet model names. It then checks
 * that the application's mLauncher refers to this activity and that the live2D layout exists.
 */
package com.valrarix.live.launcher;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/**
 * The start: the stub server, then the app as a device starts it; prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void theHomeScreenComesUp() throws Exception {
        Activity home = TestApp.launch();
        System.out.println("stub server on 127.0.0.1:" + TestApp.server().getPort() + " (http.proxyHost/Port and https.proxyHost/Port point at it)");
        System.out.println("application " + home.getApplication().getClass().getName() + " started " + home.getClass().getName());
        print(home.findViewById(android.R.id.content), "  ");
        // A TreeSet sorts the model names so the printout is the same each run.
        System.out.println("pets: " + new java.util.TreeSet<>(((Launcher) home).live2DMgr.getAllModels().keySet()));
        assertSame(home, ((baseApplication) home.getApplication()).mLauncher.get());
        assertNotNull(home.findViewById(R.id.live2DLayout));
    }

    /**
     * Prints one line per view, indented two spaces per depth, with its resource entry name when
     * it has an id and its text when it is a TextView; children follow depth-first.
     */
    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
