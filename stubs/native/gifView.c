/*
 * Stand-in for libgifView, the native side of com.norraVik.widget.GifView (the GIF faces and
 * animations in chat). Decode reads the whole GIF (GIF87a/GIF89a: colour tables, LZW image
 * data, interlace, transparency and the frame disposal modes) into one RGBA canvas per frame;
 * Render copies the current frame into the view's direct pixel buffer in the byte order of
 * Bitmap.Config.ARGB_8888 (R, G, B, A); MoveFrameJni steps to the next frame unless paused.
 * Frame delays are not kept: GifView itself paces the frames.
 * Handles are small positive numbers; 0 means nothing decoded, and its size reads as 1 x 1.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int width, height;
    int count, current, paused;
    unsigned char **frames;
} gif;

static gif **gifs = NULL;
static int slots = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Decodes GIF LZW data into at most outLen colour indexes. */
static void lzw_decode(const unsigned char *in, size_t inLen, int minCode, unsigned char *out, size_t outLen)
{
    static const int MAX = 4096;
    unsigned short prefix[4096];
    unsigned char suffix[4096], stack[4097];
    if (minCode < 1 || minCode > 11)
        return;
    int clear = 1 << minCode, eoi = clear + 1;
    int codeSize = minCode + 1, next = clear + 2, old = -1;
    unsigned char first = 0;
    for (int i = 0; i < clear; i++) {
        prefix[i] = 0;
        suffix[i] = (unsigned char) i;
    }
    unsigned int bits = 0;
    int nbits = 0;
    size_t ip = 0, op = 0;
    while (op < outLen) {
        while (nbits < codeSize) {
            if (ip >= inLen)
                return;
            bits |= (unsigned int) in[ip++] << nbits;
            nbits += 8;
        }
        int code = bits & ((1 << codeSize) - 1);
        bits >>= codeSize;
        nbits -= codeSize;
        if (code == clear) {
            codeSize = minCode + 1;
            next = clear + 2;
            old = -1;
            continue;
        }
        if (code == eoi)
            return;
        if (old == -1) {
            if (code > clear)
                return;
            first = suffix[code];
            out[op++] = first;
            old = code;
            continue;
        }
        int inCode = code, sp = 0;
        if (code >= next) {
            if (code > next)
                return;
            stack[sp++] = first;
            code = old;
        }
        while (code >= clear) {
            if (sp >= MAX)
                return;
            stack[sp++] = suffix[code];
            code = prefix[code];
        }
        first = suffix[code];
        stack[sp++] = first;
        while (sp && op < outLen)
            out[op++] = stack[--sp];
        if (next < MAX) {
            prefix[next] = (unsigned short) old;
            suffix[next] = first;
            next++;
            if (next == (1 << codeSize) && codeSize < 12)
                codeSize++;
        }
        old = inCode;
    }
}

/* Row y of the image for decoded row r, following the four interlace passes. */
static int interlaced_row(int r, int h)
{
    static const int start[] = {0, 4, 2, 1}, step[] = {8, 8, 4, 2};
    for (int pass = 0; pass < 4; pass++) {
        int rows = start[pass] < h ? (h - start[pass] + step[pass] - 1) / step[pass] : 0;
        if (r < rows)
            return start[pass] + r * step[pass];
        r -= rows;
    }
    return 0;
}

static void free_gif(gif *g)
{
    for (int i = 0; i < g->count; i++)
        free(g->frames[i]);
    free(g->frames);
    free(g);
}

static gif *decode_gif(const unsigned char *d, size_t n)
{
    if (n < 13 || memcmp(d, "GIF", 3) != 0)
        return NULL;
    int W = d[6] | d[7] << 8, H = d[8] | d[9] << 8, packed = d[10];
    if (W <= 0 || H <= 0)
        return NULL;
    size_t pos = 13, canvasLen = (size_t) W * H * 4;
    unsigned char gct[768], lct[768];
    int gctSize = 0;
    if (packed & 0x80) {
        gctSize = 2 << (packed & 7);
        if (pos + 3 * gctSize > n)
            return NULL;
        memcpy(gct, d + pos, 3 * gctSize);
        pos += 3 * gctSize;
    }
    gif *g = calloc(1, sizeof(gif));
    g->width = W;
    g->height = H;
    unsigned char *canvas = calloc(canvasLen, 1);
    int transparent = -1, disposal = 0;
    while (pos < n) {
        int b = d[pos++];
        if (b == 0x3B)
            break;
        if (b == 0x21) {
            if (pos >= n)
                break;
            int label = d[pos++];
            if (label == 0xF9 && pos + 5 <= n && d[pos] >= 4) {
                disposal = (d[pos + 1] >> 2) & 7;
                transparent = (d[pos + 1] & 1) ? d[pos + 4] : -1;
            }
            while (pos < n && d[pos])
                pos += d[pos] + 1;
            pos++;
        } else if (b == 0x2C) {
            if (pos + 9 > n)
                break;
            int ix = d[pos] | d[pos + 1] << 8, iy = d[pos + 2] | d[pos + 3] << 8;
            int iw = d[pos + 4] | d[pos + 5] << 8, ih = d[pos + 6] | d[pos + 7] << 8;
            int ipacked = d[pos + 8];
            pos += 9;
            const unsigned char *ct = gct;
            int ctSize = gctSize;
            if (ipacked & 0x80) {
                ctSize = 2 << (ipacked & 7);
                if (pos + 3 * ctSize > n)
                    break;
                memcpy(lct, d + pos, 3 * ctSize);
                ct = lct;
                pos += 3 * ctSize;
            }
            if (pos >= n)
                break;
            int minCode = d[pos++];
            size_t total = 0, p = pos;
            while (p < n && d[p]) {
                total += d[p];
                p += d[p] + 1;
            }
            unsigned char *lzw = malloc(total + 1);
            size_t filled = 0;
            while (pos < n && d[pos]) {
                size_t len = d[pos];
                if (pos + 1 + len > n)
                    len = n - pos - 1;
                memcpy(lzw + filled, d + pos + 1, len);
                filled += len;
                pos += d[pos] + 1;
            }
            pos++;
            size_t pixels = (size_t) iw * ih;
            unsigned char *idx = calloc(pixels ? pixels : 1, 1);
            lzw_decode(lzw, filled, minCode, idx, pixels);
            free(lzw);

            unsigned char *saved = NULL;
            if (disposal == 3) {
                saved = malloc(canvasLen);
                memcpy(saved, canvas, canvasLen);
            }
            for (int r = 0; r < ih; r++) {
                int y = iy + ((ipacked & 0x40) ? interlaced_row(r, ih) : r);
                if (y >= H)
                    continue;
                for (int c = 0; c < iw; c++) {
                    int x = ix + c, k = idx[(size_t) r * iw + c];
                    if (x >= W || k == transparent || k >= ctSize)
                        continue;
                    unsigned char *px = canvas + ((size_t) y * W + x) * 4;
                    px[0] = ct[3 * k];
                    px[1] = ct[3 * k + 1];
                    px[2] = ct[3 * k + 2];
                    px[3] = 0xff;
                }
            }
            free(idx);

            g->frames = realloc(g->frames, (g->count + 1) * sizeof(unsigned char *));
            g->frames[g->count] = malloc(canvasLen);
            memcpy(g->frames[g->count++], canvas, canvasLen);

            if (disposal == 2) {
                for (int y = iy; y < iy + ih && y < H; y++)
                    for (int x = ix; x < ix + iw && x < W; x++)
                        memset(canvas + ((size_t) y * W + x) * 4, 0, 4);
            } else if (saved) {
                memcpy(canvas, saved, canvasLen);
            }
            free(saved);
            transparent = -1;
            disposal = 0;
        } else {
            break;
        }
    }
    free(canvas);
    if (g->count == 0) {
        free_gif(g);
        return NULL;
    }
    return g;
}

/* Caller holds lock. */
static gif *find(jint handle)
{
    return (handle > 0 && handle <= slots) ? gifs[handle - 1] : NULL;
}

JNIEXPORT jint JNICALL Java_com_norraVik_widget_GifView_Decode(JNIEnv *env, jobject thiz, jbyteArray data)
{
    if (data == NULL)
        return 0;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    gif *g = decode_gif((const unsigned char *) bytes, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (g == NULL)
        return 0;
    pthread_mutex_lock(&lock);
    int handle = 0;
    for (int i = 0; i < slots && !handle; i++)
        if (gifs[i] == NULL)
            handle = i + 1;
    if (!handle) {
        gifs = realloc(gifs, (slots + 1) * sizeof(gif *));
        handle = ++slots;
    }
    gifs[handle - 1] = g;
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT jint JNICALL Java_com_norraVik_widget_GifView_GetDecodeWidth(JNIEnv *env, jobject thiz, jint handle)
{
    pthread_mutex_lock(&lock);
    gif *g = find(handle);
    jint w = g ? g->width : 1;
    pthread_mutex_unlock(&lock);
    return w;
}

JNIEXPORT jint JNICALL Java_com_norraVik_widget_GifView_GetDecodeHeight(JNIEnv *env, jobject thiz, jint handle)
{
    pthread_mutex_lock(&lock);
    gif *g = find(handle);
    jint h = g ? g->height : 1;
    pthread_mutex_unlock(&lock);
    return h;
}

JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_Render(JNIEnv *env, jobject thiz, jint handle, jobject buffer)
{
    void *dst = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (dst == NULL)
        return;
    size_t room = (size_t) (*env)->GetDirectBufferCapacity(env, buffer) * 2; /* a ShortBuffer */
    pthread_mutex_lock(&lock);
    gif *g = find(handle);
    if (g) {
        size_t len = (size_t) g->width * g->height * 4;
        memcpy(dst, g->frames[g->current], len < room ? len : room);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_MoveFrameJni(JNIEnv *env, jobject thiz, jint handle)
{
    pthread_mutex_lock(&lock);
    gif *g = find(handle);
    if (g && !g->paused)
        g->current = (g->current + 1) % g->count;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_SetCurrentFrame(JNIEnv *env, jobject thiz, jint handle, jint frame)
{
    pthread_mutex_lock(&lock);
    gif *g = find(handle);
    if (g && frame >= 0)
        g->current = frame % g->count;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_SetIsPause(JNIEnv *env, jobject thiz, jint handle, jboolean pause)
{
    pthread_mutex_lock(&lock);
    gif *g = find(handle);
    if (g)
        g->paused = pause ? 1 : 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norraVik_widget_GifView_Release(JNIEnv *env, jobject thiz, jint handle)
{
    pthread_mutex_lock(&lock);
    gif *g = find(handle);
    if (g) {
        gifs[handle - 1] = NULL;
        free_gif(g);
    }
    pthread_mutex_unlock(&lock);
}
