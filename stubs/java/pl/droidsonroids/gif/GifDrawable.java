// Stand-in for pl.droidsonroids.gif.GifDrawable: the served android-gif-drawable's native decoder
// does not load in Robolectric on any machine. It shows the GIF's first frame.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    // The first frame is all there is to show: nothing to play or loop.
    public void start() {
    }

    public void setLoopCount(int loopCount) {
    }

    public void recycle() {
        getBitmap().recycle();
    }
}
