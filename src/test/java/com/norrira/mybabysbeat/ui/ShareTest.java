/*
 * Uploads a shared recording to a local ShareServer that the app reaches as its HTTPS proxy. The
 * setup seeds one recording and a temporary store folder. openSharing reaches SharingActivity from
 * the recordings tab, and pickPicture feeds images back as the system picker's result. Covers a
 * successful upload and its link, airplane mode blocking the upload, and failures from unexpected
 * answers or a closed port.
 */
package com.norrira.mybabysbeat.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrira.mybabysbeat.AppTestBase;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.controllers.AudioController;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import shareserver.ShareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    /**
     * Folder the server writes uploads into, each under a numbered subfolder.
     */
    private File store;

    @Before
    public void recordingToShare() throws Exception {
        acceptDisclaimer();
        RecordingsTest.addRecording("shared", 3, AudioController.FilterType.FILTER_TYPE_REGULAR);
        store = Files.createTempDirectory("share-server").toFile();
    }

    /**
     * Clears the proxy properties so later tests in the same JVM connect directly.
     */
    @After
    public void noProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** HTTPS requests, the upload among them, go to this port as to a proxy. */
    private static void proxyTo(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** Opens SharingActivity from the recordings tab's share, as the user does. */
    private static ActivityController<SharingActivity> openSharing() {
        RootActivity root = launch(null).get();
        root.findViewById(R.id.recordings_button).performClick();
        shadowOf(root.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ListView) root.findViewById(R.id.recordings_listView)).getChildAt(0).findViewById(R.id.share_button).performClick();
        return Robolectric.buildActivity(SharingActivity.class, nextStarted(root)).setup();
    }

    /** Robolectric keeps the setting where the app reads it; Android moved it to Settings.Global. */
    /** Taps an image page and picks a picture of that width in the system picker. */
    private static void pickPicture(SharingActivity sharing, int page, int width) throws Exception {
        Fragment imagePage = sharing.getSupportFragmentManager().getFragments().get(page);
        imagePage.getView().findViewById(R.id.share_image).performClick();
        Intent pick = nextStarted(sharing);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The two pages get pictures of different widths, 40 and 30, so the uploaded images differ
        // in bytes.
        ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Registers the PNG bytes for a content URI with the shadow resolver, then returns that
        // URI as the picker's result.
        Uri picture = Uri.parse("content://pictures.example/" + page);
        shadowOf(context().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(sharing).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Picking resizes the picture and keeps it on the page fragment.
        assertNotNull(((ShareImageFragment) imagePage).resizedImage);
    }

    private static void setAirplaneMode(int on) {
        // 1 turns airplane mode on and 0 turns it off for the share check.
        Settings.System.putInt(context().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void sharedRecordingIsUploadedAndItsLinkGoesToTheChannels() throws Exception {
        // Port 0 lets the server take a free port, which getPort reads back.
        ShareServer server = new ShareServer(0, store);
        proxyTo(server.getPort());
        ActivityController<SharingActivity> screen = openSharing();
        SharingActivity sharing = screen.get();
        assertEquals("shared", ((TextView) sharing.findViewById(R.id.rec_number)).getText().toString());

        pickPicture(sharing, 0, 40);
        pickPicture(sharing, 1, 30);
        // Recreates the screen before sharing, so the two differing images uploaded later show
        // that the picks outlived recreation.
        sharing = screen.recreate().get();

        // With airplane mode on, share only warns and nothing reaches the store.
        setAirplaneMode(1);
        sharing.findViewById(R.id.shareNowButton).performClick();
        assertEquals("Airplane mode is enabled!\nYou must disable airplane mode to allow sharing", latestMessage());
        assertEquals(0, store.list().length);

        setAirplaneMode(0);
        sharing.findViewById(R.id.shareNowButton).performClick();
        // The activity finishes once the server's answer arrives, so the test idles until then.
        idleUntil("the upload's answer", sharing::isFinishing);
        server.stop();
        // The first upload lands in folder 1 with both recordings, the two images, and user_images
        // holding the count 2.
        File upload = new File(store, "1");
        assertTrue(new File(upload, "recording").exists());
        assertTrue(new File(upload, "orig_recording").exists());
        assertFalse(Arrays.equals(Files.readAllBytes(new File(upload, "image1").toPath()),
                Files.readAllBytes(new File(upload, "image2").toPath())));
        assertEquals("2", new String(Files.readAllBytes(new File(upload, "user_images").toPath())));

        // On success the activity starts the channel list for a recording (SHARE_APP "0") with the
        // link built from the upload number.
        Intent channels = nextStarted(sharing);
        assertEquals(ShareSelectionActivity.class.getName(), channels.getComponent().getClassName());
        assertEquals("0", channels.getStringExtra("SHARE_APP"));
        assertEquals("https://mobile.app-backend.example/uploads/1/recording", channels.getStringExtra("SHARE_LINK"));
    }

    @Test
    public void failedUploadShowsItsMessageAndKeepsTheScreen() throws Exception {
        for (String answer : new String[] {"0", "no answer"}) {
            // A server answering 200 with either body instead of a link makes the app show the
            // failure message and keep the screen open.
            ShareServer server = new ShareServer(0, store) {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    exchange.sendResponseHeaders(200, answer.length());
                    exchange.getResponseBody().write(answer.getBytes());
                    exchange.close();
                }
            };
            proxyTo(server.getPort());
            SharingActivity sharing = openSharing().get();
            sharing.findViewById(R.id.shareNowButton).performClick();
            idleUntil("the failure message", () -> latestMessage().equals("Loading failed\nPlease try again"));
            assertFalse(sharing.isFinishing());
            server.stop();
        }
        // Binds a free port and then closes it, so the proxy points at nothing; the refused
        // connection must give the same failure message.
        ServerSocket closed = new ServerSocket(0);
        proxyTo(closed.getLocalPort());
        closed.close();
        SharingActivity sharing = openSharing().get();
        sharing.findViewById(R.id.shareNowButton).performClick();
        idleUntil("the failure message", () -> latestMessage().equals("Loading failed\nPlease try again"));
        assertFalse(sharing.isFinishing());
    }
}
