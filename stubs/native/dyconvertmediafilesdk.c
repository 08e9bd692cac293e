/*
 * Stand-in for libdyconvertmediafilesdk, the audio converter behind
 * com.zallarix.dyconvertfilesdk.ConvertMediaFileApi (widget/RecordTranslate/convert turns a
 * recorded 8 kHz 16-bit mono .pcm file into an .amr voice message). A codec of a device: this
 * stand-in does not encode speech. It writes a valid AMR-NB file ("#!AMR\n") holding one NO_DATA
 * frame for every 20 ms (320 bytes) of PCM, so the voice message has the recording's length and
 * plays as silence. Returns 0 on success, -1 when a file cannot be read or written.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_zallarix_dyconvertfilesdk_ConvertMediaFileApi_ConvertFile(JNIEnv *env, jobject thiz, jstring sourcePath, jstring destPath)
{
    if (sourcePath == NULL || destPath == NULL)
        return -1;
    const char *src = (*env)->GetStringUTFChars(env, sourcePath, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, destPath, NULL);
    int result = -1;
    FILE *in = fopen(src, "rb");
    if (in != NULL) {
        FILE *out = fopen(dst, "wb");
        if (out != NULL) {
            char block[320];
            size_t n;
            fputs("#!AMR\n", out);
            while ((n = fread(block, 1, sizeof(block), in)) > 0)
                fputc(0x7C, out); /* frame type 15 (NO_DATA), quality bit set */
            result = fclose(out) == 0 ? 0 : -1;
        }
        fclose(in);
    }
    fprintf(stderr, "dyconvertmediafilesdk: ConvertFile %s -> %s: %d\n", src, dst, result);
    (*env)->ReleaseStringUTFChars(env, sourcePath, src);
    (*env)->ReleaseStringUTFChars(env, destPath, dst);
    return result;
}
