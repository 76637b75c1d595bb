/*
 * Boots the app's splash activity under Robolectric while a StubServer listens on the port of the
 * default API host. It then follows every activity the chain starts until none is left. After the
 * main looper has run for about two seconds, it prints the final activity's visible view tree and
 * renders its decor view into a PNG. The server is stopped in a finally block, so a failure
 * anywhere still shuts it down.
 */
package com.brarara.qianji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarara.qianji.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;

import stubserver.StubServer;

/**
 * The README's start command runs this (it is no test: its name keeps it out of `mvn test`). It starts the
 * stand-in server on the port of the app's default API host setting, then the app under Robolectric from its
 * manifest: CoreApp, the launcher, and each activity the app starts in turn. It prints the activity on screen
 * with its visible views and texts, and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer();
        // URI.getPort returns -1 when the host string has no explicit port, so the setting must
        // carry one.
        server.start(URI.create(app.getString(R.string.default_api_host)).getPort());
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next;
            // getNextStartedActivity removes each intent it returns, so the loop walks from the
            // splash screen to each activity it starts in turn, until one starts nothing. The last
            // activity built stays in activity. Each started intent must name its component
            // explicitly.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
            // 40 rounds of idling plus 50 ms sleeps give background work about two seconds to post
            // its results to the main thread.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("On screen: " + activity.getClass().getName());
            print(screen, "");
            // The decor view has a size only because setup() made the activity visible.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app's own resource package, get a name. Example: a
        // visible TextView with id title and text Hi, two levels deep, prints as four spaces
        // followed by TextView #title "Hi".
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
