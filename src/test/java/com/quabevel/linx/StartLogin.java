/*
 * Runs one login through the LoginTest helpers, taking credentials from the start.user and
 * start.password system properties, with alice and alice123 as defaults. If the login started
 * another screen it follows to MainActivity; otherwise it stays on the login screen. It then
 * prints the visible text of the shown screen, of the latest dialog if still showing, and of the
 * latest toast. Last, it draws the window into target/start.png using native graphics.
 */
package com.quabevel.linx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start, run by the README's start command (not by the test run): LoginActivity
 * under Robolectric, pointed at the server stand-in through the app's settings dialog, logs in
 * with -Dstart.user and -Dstart.password, then prints what the screen shows and saves it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLogin {

    @Test
    public void start() throws IOException {
        Host host = new Host();
        LoginActivity login = LoginTest.openLogin(host);
        LoginTest.logIn(host, login, System.getProperty("start.user", "alice"),
                System.getProperty("start.password", "alice123"));
        // peekNextStartedActivity leaves the intent in place for host.follow. A login that starts
        // nothing keeps the login screen as the one reported.
        Activity shown = shadowOf(login).peekNextStartedActivity() != null
                ? host.follow(login, MainActivity.class) : login;
        host.runUntil(() -> false, 2000);

        System.out.println("== Activity: " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        }

        // The decor view's width and height size the ARGB bitmap it is drawn into. The view must
        // therefore be laid out already, because createBitmap refuses a zero size.
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved app/target/start.png");
    }

    /**
     * Walks the view tree depth first. It skips any view that is not VISIBLE, along with all of
     * its children, and prints non-empty TextView text with the same indent at every depth.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
