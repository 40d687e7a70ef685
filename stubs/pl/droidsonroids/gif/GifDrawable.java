// Stand-in for android-gif-drawable's GifDrawable (its native decoder can't load on the JVM): a drawable
// that checks its GIF asset exists, draws nothing, and reports its single loop as finished.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable {
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();

    /** Throws IOException when the asset is missing or can't be read. */
    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        InputStream in = assets.open(assetName);
        in.close();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AnimationListener listener : listeners) {
                    listener.onAnimationCompleted(0);
                }
            }
        });
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void draw(Canvas canvas) {}

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
