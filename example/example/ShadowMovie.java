/*
 * Stand-in for the device's GIF player behind android.graphics.Movie, whose native part Robolectric
 * does not have (there Movie.decodeStream always gives null). decodeStream reads a GIF's size, its
 * frames and their delays from its blocks; setTime picks the frame shown at that time; draw paints
 * that frame as a plain rectangle, one colour a frame, instead of its pixels. Registered for every
 * run in src/test/resources/robolectric.properties.
 */
package example;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(Movie.class)
public class ShadowMovie {

    private static final int[] COLOURS = {0xffd03030, 0xff30a040, 0xff3060d0, 0xffe0b020, 0xff9040c0};

    private int width;
    private int height;
    private final List<Integer> delays = new ArrayList<>();
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream in) {
        byte[] data;
        try {
            data = in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = Shadow.extract(movie);
        return shadow.read(data) ? movie : null;
    }

    /** Walks the GIF's blocks; false when it is not a whole GIF with a frame. */
    private boolean read(byte[] d) {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            return false;
        }
        width = u16(d, 6);
        height = u16(d, 8);
        int p = 13 + ((d[10] & 0x80) != 0 ? 3 * (2 << (d[10] & 7)) : 0);
        int delay = 0;
        try {
            while (true) {
                int block = d[p++] & 0xff;
                if (block == 0x3B) {
                    return !delays.isEmpty();
                } else if (block == 0x21) {
                    if ((d[p] & 0xff) == 0xF9) {
                        delay = u16(d, p + 3) * 10;
                    }
                    p = skipSubBlocks(d, p + 1);
                } else if (block == 0x2C) {
                    int flags = d[p + 8] & 0xff;
                    p += 9 + ((flags & 0x80) != 0 ? 3 * (2 << (flags & 7)) : 0);
                    p = skipSubBlocks(d, p + 1);
                    delays.add(delay > 0 ? delay : 100);
                    delay = 0;
                } else {
                    return false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    private static int skipSubBlocks(byte[] d, int p) {
        while ((d[p] & 0xff) != 0) {
            p += (d[p] & 0xff) + 1;
        }
        return p + 1;
    }

    private static int u16(byte[] d, int p) {
        return (d[p] & 0xff) | (d[p + 1] & 0xff) << 8;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected boolean isOpaque() {
        return true;
    }

    @Implementation
    protected int duration() {
        int sum = 0;
        for (int delay : delays) {
            sum += delay;
        }
        return sum;
    }

    @Implementation
    protected boolean setTime(int time) {
        boolean changed = frameAt(time) != frameAt(this.time);
        this.time = time;
        return changed;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        Paint plain = new Paint();
        plain.setColor(COLOURS[frame() % COLOURS.length]);
        canvas.drawRect(x, y, x + width, y + height, plain);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    /** The frame shown at the time last set. */
    public int frame() {
        return frameAt(time);
    }

    public int frames() {
        return delays.size();
    }

    public int time() {
        return time;
    }

    private int frameAt(int t) {
        int duration = duration();
        t = duration > 0 ? t % duration : 0;
        for (int i = 0; i < delays.size(); i++) {
            t -= delays.get(i);
            if (t < 0) {
                return i;
            }
        }
        return 0;
    }
}
