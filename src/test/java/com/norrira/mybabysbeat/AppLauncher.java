package com.norrira.mybabysbeat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import shareserver.ShareServer;

/**
 * The start command (scripts/start.sh), not a test: launches the app in its host here as Android
 * does, against the local Parse Server and the share-server replacement, and saves a screenshot
 * of the first screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        ShareServer shareServer = new ShareServer(0, new File("target/share-server"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(shareServer.getPort()));
        try {
            RootActivity activity = launch(null).get();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File screenshot = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(screenshot);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("The app is running; its first screen is saved at " + screenshot.getAbsolutePath());
        } finally {
            shareServer.stop();
        }
    }
}
