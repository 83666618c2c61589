package com.baidu.game.publish.base.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private HttpServer server;
    private final AtomicInteger downloads = new AtomicInteger();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] image = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            if (exchange.getRequestURI().getPath().equals("/icon.png")) {
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        ImageLoader.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        resetLoader();
    }

    private static void resetLoader() throws Exception {
        Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static ImageView sizedView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
        return view;
    }

    private ImageView display(String uri) {
        return await(start(uri, sizedView()));
    }

    private ImageView start(String uri, ImageView view) {
        events.clear();
        ImageLoader.getInstance().displayImage(uri, view, new LoadingListener() {
            public void onLoadingStarted() { events.add("started"); }
            public void onLoadingComplete(Bitmap loadedImage) { events.add("complete"); }
            public void onLoadingFailed() { events.add("failed"); }
            public void onLoadingCancelled() { events.add("cancelled"); }
        });
        return view;
    }

    private ImageView await(ImageView view) {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static Bitmap shown(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void downloadsAnImageAndShowsIt() {
        ImageView view = display(url("/icon.png"));
        assertEquals("[started, complete]", events.toString());
        assertEquals(16, shown(view).getWidth());
        assertEquals(1, downloads.get());
    }

    @Test
    public void showsTheSameImageAgainFromMemoryThenDiskCache() throws Exception {
        Bitmap downloaded = shown(display(url("/icon.png")));
        ImageView fromMemory = display(url("/icon.png"));
        assertEquals("[started, complete]", events.toString());
        assertSame(downloaded, shown(fromMemory));
        resetLoader();
        ImageLoader.init(RuntimeEnvironment.getApplication());
        ImageView fromDisk = display(url("/icon.png"));
        assertEquals("[started, complete]", events.toString());
        assertNotSame(downloaded, shown(fromDisk));
        assertEquals(16, shown(fromDisk).getWidth());
        assertEquals(1, downloads.get());
    }

    @Test
    public void showsAnImageInAViewWithNoLayoutParamsYet() {
        ImageView view = await(start(url("/icon.png"), new ImageView(RuntimeEnvironment.getApplication())));
        assertEquals("[started, complete]", events.toString());
        assertEquals(16, shown(view).getWidth());
    }

    @Test
    public void aLoadWaitsWhilePausedAtEachStageAndShowsTheImageOnResume() throws Exception {
        AtomicBoolean pause = ImageLoader.getInstance().getPaused();
        pause.set(true);
        ImageView view = start(url("/icon.png"), sizedView());
        Thread.sleep(300);
        synchronized (pause) {
            pause.notifyAll(); // the disk stage goes on; the network stage finds loading still paused
        }
        Thread.sleep(300);
        assertEquals(0, downloads.get());
        synchronized (pause) {
            pause.set(false);
            pause.notifyAll();
        }
        await(view);
        assertEquals("[started, complete]", events.toString());
        assertEquals(1, downloads.get());
    }

    @Test
    public void aFirstCallRacingAnotherGetsTheSameLoader() throws Exception {
        resetLoader();
        Thread other = new Thread(ImageLoader::getInstance);
        ImageLoader mine;
        synchronized (ImageLoader.class) {
            other.start();
            while (other.getState() != Thread.State.BLOCKED) {
                Thread.yield();
            }
            mine = ImageLoader.getInstance();
        }
        other.join();
        assertSame(mine, ImageLoader.getInstance());
    }

    @Test
    public void aFailedDownloadReachesOnLoadingFailed() {
        ImageView view = display(url("/missing.png"));
        assertEquals("[started, failed]", events.toString());
        assertNull(shown(view));
        assertTrue(downloads.get() >= 1);
    }
}
