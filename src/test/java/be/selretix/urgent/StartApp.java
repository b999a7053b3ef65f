package be.selretix.urgent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import be.selretix.urgent.activities.MainActivity;
import be.selretix.urgent.activities.SplashActivity;
import be.selretix.urgent.dialogs.LanguageDialog;

/**
 * The README's start command (mvn -q test -Dtest=StartApp [-Dlang=fr]): starts the stub API
 * server, launches the app from its launcher activity, picks the language on the first-start
 * dialog, lets the splash run on to the main menu, prints the screen's texts and writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        SplashActivity splash = launchSplash().get();
        sendPosition();
        LanguageDialog dialog = (LanguageDialog) splash.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LanguageDialog).findFirst().get();
        boolean french = "fr".equals(System.getProperty("lang"));
        dialog.getView().findViewById(french ? R.id.button_french : R.id.button_dutch).performClick();
        MainActivity main = followToMain();
        System.out.println("Screen texts: " + texts(main));
        System.out.println("Screenshot: " + screenshot(main, "target/start-screen.png"));
    }

    static String screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
