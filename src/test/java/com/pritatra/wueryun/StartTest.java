/*
 * Drives the app from its launcher intent through the splash screen into the home screen, once as
 * a guest and once after a teacher login, and checks which bottom tabs each one sees. launch
 * follows the launch intent and requires the splash to finish itself and hand off to HomeActivity.
 * It then starts that intent and waits until a fragment is attached. assertTabs compares the five
 * role-dependent tab visibilities and requires the Mine tab to be visible in every case. The guest
 * test also renders the window to a PNG and prints its texts.
 */
package com.pritatra.wueryun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.launch.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The app's start from the launcher; the README's start command runs this class. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void guestReachesHomeWithGuestTabs() throws Exception {
        // No login happens before the launch, so this is the guest's home: timeline shown, office
        // gone.
        HomeActivity home = launch();
        assertTabs(home, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        assertTrue(home.findViewById(R.id.TextView_Tab_Info).isSelected());

        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The whole decor view is drawn at its current size into an ARGB bitmap. The PNG path
        // comes from the shot.file system property and defaults to target/start.png.
        // Try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("shot.file", "target/start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== first screen ==\n" + texts(root));
    }

    @Test
    public void teacherReachesHomeWithOfficeTab() throws Exception {
        // Logging in before the launch is what turns the home's timeline tab into the office tab.
        login("teacher01");
        HomeActivity home = launch();
        assertTabs(home, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
    }

    private HomeActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pritatra.wueryun");
        // The launcher entry must resolve to the splash; otherwise the rest of the path is not the
        // one a user takes.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // setup() runs the splash through its lifecycle, and by then it must already have asked to
        // finish and queued HomeActivity.
        assertTrue(splash.isFinishing());
        Intent next = nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = start(HomeActivity.class, next);
        // Fragments attach after the activity starts, so waiting for at least one keeps the tab
        // checks from running on an empty home.
        waitFor("the info tab", () -> home.getSupportFragmentManager().getFragments().size() > 0);
        return home;
    }

    /**
     * The arguments are View visibility constants in tab order: school, class, info, timeline,
     * office.
     */
    private static void assertTabs(HomeActivity home, int school, int clazz, int info, int timeline, int office) {
        assertEquals(school, home.findViewById(R.id.TextView_Tab_School).getVisibility());
        assertEquals(clazz, home.findViewById(R.id.TextView_Tab_Class).getVisibility());
        assertEquals(info, home.findViewById(R.id.TextView_Tab_Info).getVisibility());
        assertEquals(timeline, home.findViewById(R.id.TextView_Tab_Timeline).getVisibility());
        assertEquals(office, home.findViewById(R.id.TextView_Tab_Office).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.TextView_Tab_Mine).getVisibility());
    }
}
