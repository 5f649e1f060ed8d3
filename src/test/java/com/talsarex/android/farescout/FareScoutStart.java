/*
 * Launches the app's launcher activity, waits for an access token, then prints a summary line and
 * an indented tree of every visible view with its resource name. The tree walk skips hidden
 * subtrees and reports text, hint, toolbar logo or image presence by view type.
 */
package com.talsarex.android.farescout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import com.talsarex.android.farescout.client.SabreValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host here: launches the activity that the manifest's launcher intent
 * names (FareScoutApplication starts first), waits for the Sabre token from the stand-in
 * service, and prints what the screen shows.
 */
public class FareScoutStart extends FareScoutTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // The boolean result is ignored; after 20 s without a token the summary line simply
        // reports it as missing.
        waitFor(SabreValues::isAccessTokenValid);
        System.out.println("== " + activity.getClass().getSimpleName() + " started by "
                + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + "; Sabre token " + (SabreValues.isAccessTokenValid() ? "received" : "missing"));
        // Starts from the window's decor view, so system frames print as well as the app's layout.
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Returning here also skips every child, so nothing under an INVISIBLE or GONE view
        // prints.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id (getId() of NO_ID, -1) print an empty name instead of looking one
        // up.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // TextView is tested first, so its subclasses such as buttons and edit fields print their
        // text and hint.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + id + " [" + view.getClass().getSimpleName() + "] text=\""
                    + text.getText() + "\" hint=\"" + (text.getHint() == null ? "" : text.getHint()) + "\"");
        } else if (view instanceof Toolbar) {
            System.out.println(indent + id + " [Toolbar] logo " + (((Toolbar) view).getLogo() != null ? "shown" : "empty"));
        } else if (view instanceof ImageView) {
            System.out.println(indent + id + " [image] " + (((ImageView) view).getDrawable() != null ? "shown" : "empty"));
        }
        // Each level of nesting adds two spaces of indent.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
