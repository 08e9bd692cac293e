/*
 * Stand-in for libAenc, the AAC encoder behind com.zallarix.record.camera.audio.AudioEncoder
 * (sound track of recorded short videos). A codec of a device: this stand-in encodes no sound.
 * encode answers each block of PCM (AudioEncoder reads 1024-sample blocks) with one valid
 * silent AAC-LC mono access unit, so the video gets a sound track of the right length; the
 * other natives report their name on stderr and answer 0.
 */
#include <jni.h>
#include <stdio.h>

/* One raw AAC-LC frame of a single channel element: global gain, no spectral data, then END. */
static const jbyte SILENT_FRAME[] = {0x01, 0x40, 0x20, 0x07};

JNIEXPORT jint JNICALL Java_com_zallarix_record_camera_audio_AudioEncoder_initEncoder(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "Aenc: initEncoder\n");
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_zallarix_record_camera_audio_AudioEncoder_encode(JNIEnv *env, jclass cls, jbyteArray in, jint len)
{
    if (len <= 0)
        return NULL;
    jbyteArray frame = (*env)->NewByteArray(env, sizeof(SILENT_FRAME));
    (*env)->SetByteArrayRegion(env, frame, 0, sizeof(SILENT_FRAME), SILENT_FRAME);
    return frame;
}

JNIEXPORT jint JNICALL Java_com_zallarix_record_camera_audio_AudioEncoder_closeEncoder(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "Aenc: closeEncoder\n");
    return 0;
}
