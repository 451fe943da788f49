/*
 * Stand-in for libgifView, the native GIF decoder behind com.norraVik.widget.GifView, which is not
 * here. Decode reads the GIF's size from its header and counts its frames by walking its blocks;
 * Render fills the view's pixel buffer with one plain colour per frame instead of the frame's
 * pixels; MoveFrameJni steps to the next frame unless paused. A handle is an index into a table.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int width, height, frames, current, paused;
} Gif;

#define MAX_GIFS 64
static Gif *gifs[MAX_GIFS + 1];

/* Colours of the plain frames, as RGB, one after the other. */
static const unsigned char COLOURS[][3] = {
    {0xd0, 0x30, 0x30}, {0x30, 0xa0, 0x40}, {0x30, 0x60, 0xd0}, {0xe0, 0xb0, 0x20}, {0x90, 0x40, 0xc0},
};

static Gif *get(jint handle) {
    return handle > 0 && handle <= MAX_GIFS ? gifs[handle] : NULL;
}

/* Skips data sub-blocks from p, returning the position after their terminator. */
static int skipSubBlocks(const unsigned char *d, int n, int p) {
    while (p < n && d[p]) {
        p += d[p] + 1;
    }
    return p + 1;
}

/* The number of images in a whole GIF, or 0 when it is not one. */
static int countFrames(const unsigned char *d, int n) {
    if (n < 13 || memcmp(d, "GIF", 3) != 0) {
        return 0;
    }
    int p = 13, frames = 0;
    if (d[10] & 0x80) {
        p += 3 * (2 << (d[10] & 7));
    }
    while (p < n) {
        int block = d[p++];
        if (block == 0x3B) {
            return frames;
        } else if (block == 0x21) {
            p = skipSubBlocks(d, n, p + 1);
        } else if (block == 0x2C && p + 9 <= n) {
            int flags = d[p + 8];
            p += 9;
            if (flags & 0x80) {
                p += 3 * (2 << (flags & 7));
            }
            p = skipSubBlocks(d, n, p + 1);
            frames++;
        } else {
            return 0;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_norraVik_widget_GifView_Decode(JNIEnv *env, jobject self, jbyteArray data) {
    if (data == NULL) {
        return 0;
    }
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    const unsigned char *d = (const unsigned char *) bytes;
    int frames = countFrames(d, n);
    int width = frames ? d[6] | d[7] << 8 : 0, height = frames ? d[8] | d[9] << 8 : 0;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (frames == 0) {
        return 0;
    }
    for (int handle = 1; handle <= MAX_GIFS; handle++) {
        if (gifs[handle] == NULL) {
            gifs[handle] = calloc(1, sizeof(Gif));
            gifs[handle]->width = width;
            gifs[handle]->height = height;
            gifs[handle]->frames = frames;
            return handle;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_Release(JNIEnv *env, jobject self, jint handle) {
    Gif *gif = get(handle);
    if (gif != NULL) {
        free(gif);
        gifs[handle] = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_norraVik_widget_GifView_GetDecodeWidth(JNIEnv *env, jobject self, jint handle) {
    Gif *gif = get(handle);
    return gif ? gif->width : 0;
}

JNIEXPORT jint JNICALL Java_com_norraVik_widget_GifView_GetDecodeHeight(JNIEnv *env, jobject self, jint handle) {
    Gif *gif = get(handle);
    return gif ? gif->height : 0;
}

/* The number of frames. */
JNIEXPORT jint JNICALL Java_com_norraVik_widget_GifView_GetDecodeSize(JNIEnv *env, jobject self, jint handle) {
    Gif *gif = get(handle);
    return gif ? gif->frames : 0;
}

/* Fills the buffer (width * height RGBA pixels) with the current frame's colour. */
JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_Render(JNIEnv *env, jobject self, jint handle, jobject buffer) {
    Gif *gif = get(handle);
    unsigned char *pixels = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (gif == NULL || pixels == NULL) {
        return;
    }
    long room = (long) (*env)->GetDirectBufferCapacity(env, buffer) * 2 / 4;
    long count = (long) gif->width * gif->height;
    const unsigned char *colour = COLOURS[gif->current % (sizeof(COLOURS) / sizeof(COLOURS[0]))];
    for (long i = 0; i < count && i < room; i++) {
        pixels[i * 4] = colour[0];
        pixels[i * 4 + 1] = colour[1];
        pixels[i * 4 + 2] = colour[2];
        pixels[i * 4 + 3] = 0xff;
    }
}

JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_MoveFrameJni(JNIEnv *env, jobject self, jint handle) {
    Gif *gif = get(handle);
    if (gif != NULL && !gif->paused) {
        gif->current = (gif->current + 1) % gif->frames;
    }
}

JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_SetIsPause(JNIEnv *env, jobject self, jint handle, jboolean pause) {
    Gif *gif = get(handle);
    if (gif != NULL) {
        gif->paused = pause;
    }
}

JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_SetCurrentFrame(JNIEnv *env, jobject self, jint handle, jint frame) {
    Gif *gif = get(handle);
    if (gif != NULL && frame >= 0) {
        gif->current = frame % gif->frames;
    }
}
