package net.galsaria.CatCard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part that Robolectric lacks: a 480x800 surface whose lockCanvas() gives a Canvas,
 * with frames posted as a device would, and the surface callbacks called as a device would.
 */
@Implements(SurfaceView.class)
public class GameSurface extends ShadowSurfaceView {
    private final Bitmap back = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    private final Bitmap posted = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    private Thread renderThread;
    private boolean created;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            renderThread = Thread.currentThread();
            return new Canvas(back);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (posted) {
                new Canvas(posted).drawBitmap(back, 0, 0, null);
            }
        }
    };

    /** Makes the game's sound media known, so that MediaPlayer.create gives players. */
    public static void knowMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public void create() {
        created = true;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        }
    }

    /** Destroys the surface and waits for the render loop to end; true when it has ended. */
    public boolean destroy() throws InterruptedException {
        if (!created) return true;
        created = false;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        if (renderThread != null) renderThread.join(2000);
        return renderThread == null || !renderThread.isAlive();
    }

    /** The colour at (x, y) of the last posted frame. */
    public int pixel(int x, int y) {
        synchronized (posted) {
            return posted.getPixel(x, y);
        }
    }

    public Bitmap frame() {
        synchronized (posted) {
            return posted.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
