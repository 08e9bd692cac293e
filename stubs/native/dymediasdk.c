/*
 * Stand-in for libdymediasdk, the native real-time voice client behind
 * com.zallarix.mobile.audioclient.AudioClient (loaded as dymediasdk, dymediasdk_v7a or
 * dymediasdk_x86 by CPU type; the _v7a and _x86 files build this same source). The engine is a
 * device: this stand-in sends and plays no audio. Each native the code calls reports its name on
 * stderr and answers 0, an empty string, an empty array or an empty map; no callbacks are raised.
 * The same library also carries the natives of com.zallarix.video.jni (Libyuv, Libenc, Libdec,
 * Librtp): see the video section at the end.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void asked(const char *name)
{
    fprintf(stderr, "dymediasdk: %s\n", name);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onInit(JNIEnv *env, jobject thiz)
{
    asked("onInit");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onStart(JNIEnv *env, jobject thiz, jchar flag, jint peerId, jstring peerIp, jstring localBind0Ip, jint peerPort, jint backupPort, jint codec, jint sampleRate, jint packMs, jobjectArray localIps, jintArray ports)
{
    asked("onStart");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onStop(JNIEnv *env, jobject thiz)
{
    asked("onStop");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onReconnect(JNIEnv *env, jobject thiz, jlong wait, jint sequNo)
{
    asked("onReconnect");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onPause(JNIEnv *env, jobject thiz)
{
    asked("onPause");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onResume(JNIEnv *env, jobject thiz, jint localId, jstring backup0Ip, jstring localBind0Ip, jint p2pSelfPort, jint backupPort, jint codec, jint sampleRate, jint packMs, jlong startTime, jint deliveryId)
{
    asked("onResume");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onSwitchMute(JNIEnv *env, jobject thiz, jboolean isMute)
{
    asked("onSwitchMute");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_onChat(JNIEnv *env, jobject thiz)
{
    asked("onChat");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_beforeStop(JNIEnv *env, jobject thiz)
{
    asked("beforeStop");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_canStopAuth(JNIEnv *env, jobject thiz, jboolean bFlag)
{
    asked("canStopAuth");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setUseFEC(JNIEnv *env, jobject thiz, jboolean bFlag)
{
    asked("setUseFEC");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setSystemVol(JNIEnv *env, jobject thiz, jint vol, jint maxvol)
{
    asked("setSystemVol");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getJitterStatus(JNIEnv *env, jobject thiz, jobject heartBeatId, jobject countId, jobject index)
{
    asked("getJitterStatus");
}

JNIEXPORT jfloat JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getLostPercent(JNIEnv *env, jobject thiz)
{
    asked("getLostPercent");
    return 0;
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setHeartCheckTime(JNIEnv *env, jobject thiz, jint delaysec)
{
    asked("setHeartCheckTime");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setIsJavaDisconnect(JNIEnv *env, jobject thiz, jint disconnect)
{
    asked("setIsJavaDisconnect");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_playWaveFile(JNIEnv *env, jobject thiz, jobject assetManager, jstring tone)
{
    asked("playWaveFile");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_startP2PCall(JNIEnv *env, jobject thiz, jint callId, jint peerId, jlong deliveryId, jlong pdcId, jint mode, jstring clientId)
{
    asked("startP2PCall");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_parseInformation(JNIEnv *env, jobject thiz, jint operationId, jint resultId)
{
    asked("parseInformation");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_writePropoties(JNIEnv *env, jobject thiz, jstring key, jstring value)
{
    asked("writePropoties");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setAecMode(JNIEnv *env, jobject thiz, jint aecMode)
{
    asked("setAecMode");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_notifyNetwork(JNIEnv *env, jobject thiz, jint netWorkType, jint netWorkState)
{
    asked("notifyNetwork");
}

JNIEXPORT jint JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setVoiceChangeMode(JNIEnv *env, jobject thiz, jint optr)
{
    asked("setVoiceChangeMode");
    return 0;
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setWebrtcFarendCNGLevel(JNIEnv *env, jobject thiz, jint noiselevel)
{
    asked("setWebrtcFarendCNGLevel");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setStatPath(JNIEnv *env, jobject thiz, jstring stat_log_path, jstring stat_config_path)
{
    asked("setStatPath");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_makeReportLogCellInfo(JNIEnv *env, jobject thiz, jint optr, jstring info)
{
    asked("makeReportLogCellInfo");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setCrashPath(JNIEnv *env, jobject thiz, jstring crash_path, jint uid)
{
    asked("setCrashPath");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_writeReportUIDandCodeName(JNIEnv *env, jobject thiz, jint uid, jstring code_name)
{
    asked("writeReportUIDandCodeName");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_bitrateControl(JNIEnv *env, jobject thiz, jint uid)
{
    asked("bitrateControl");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_setStopTxPack(JNIEnv *env, jobject thiz, jboolean bStored)
{
    asked("setStopTxPack");
}

JNIEXPORT jstring JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getVersionInfo(JNIEnv *env, jobject thiz)
{
    asked("getVersionInfo");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jintArray JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_queryWhoIsSaying(JNIEnv *env, jobject thiz)
{
    asked("queryWhoIsSaying");
    return (*env)->NewIntArray(env, 0);
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_enableAsynFile(JNIEnv *env, jobject thiz, jboolean bEnable)
{
    asked("enableAsynFile");
}

JNIEXPORT jint JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getMyTxLevel(JNIEnv *env, jobject thiz)
{
    asked("getMyTxLevel");
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getMyVol(JNIEnv *env, jobject thiz)
{
    asked("getMyVol");
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_getFriendLevel(JNIEnv *env, jobject thiz)
{
    asked("getFriendLevel");
    jclass map = (*env)->FindClass(env, "java/util/HashMap");
    return (*env)->NewObject(env, map, (*env)->GetMethodID(env, map, "<init>", "()V"));
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_adjustUidVol(JNIEnv *env, jobject thiz, jboolean tag, jint selfUid, jfloat vol)
{
    asked("adjustUidVol");
}

JNIEXPORT void JNICALL Java_com_zallarix_mobile_audioclient_AudioClient_adjustSelfVol(JNIEnv *env, jobject thiz, jfloat vol)
{
    asked("adjustSelfVol");
}

/*
 * Video section: stand-in for the video engine of libdymediasdk behind com.zallarix.video.jni.
 * Libyuv does its work for real: NV21 camera frames are rotated by angle (clockwise, 0/90/180/270),
 * mirrored for the front camera and scaled (nearest pixel) into I420 or NV12. The x264 encoder
 * and the H.264 decoder are a device: Libenc "encodes" by handing the I420 frame back as its
 * output through onSoftEncodedData, key on the first frame after open and every gop frames after;
 * Libdec gives back the bytes it is given as the picture. Librtp sends nothing and receives
 * nothing: sessions answer ready, sends answer the length sent, getPacket answers 0 (none waits).
 * One encoder and one decoder at a time. Per-frame calls are reported on stderr once.
 */
static void asked_once(int *seen, const char *name)
{
    if (!*seen) {
        *seen = 1;
        asked(name);
    }
}

/* Source point (sx, sy) of an sw x sh plane that lands at (rx, ry) after a clockwise rotation. */
static void rotated_from(int angle, int sw, int sh, int rx, int ry, int *sx, int *sy)
{
    switch (angle) {
    case 90: *sx = ry; *sy = sh - 1 - rx; break;
    case 180: *sx = sw - 1 - rx; *sy = sh - 1 - ry; break;
    case 270: *sx = sw - 1 - ry; *sy = rx; break;
    default: *sx = rx; *sy = ry; break;
    }
}

/* Fills a dw x dh plane (pixel step dstep) from an sw x sh plane (pixel step sstep). */
static void fill_plane(const jbyte *src, int sw, int sh, int sstep, jbyte *dst, int dw, int dh, int dstep, int angle, int mirror)
{
    int rw = (angle == 90 || angle == 270) ? sh : sw;
    int rh = (angle == 90 || angle == 270) ? sw : sh;
    for (int dy = 0; dy < dh; dy++) {
        int ry = (int) ((long long) dy * rh / dh);
        for (int dx = 0; dx < dw; dx++) {
            int rx = (int) ((long long) dx * rw / dw), sx, sy;
            if (mirror) {
                rx = rw - 1 - rx;
            }
            rotated_from(angle, sw, sh, rx, ry, &sx, &sy);
            dst[((long long) dy * dw + dx) * dstep] = src[((long long) sy * sw + sx) * sstep];
        }
    }
}

/* NV21 into I420 (nv12 == 0) or NV12 (nv12 == 1). */
static jboolean convert_nv21(JNIEnv *env, jbyteArray srcArr, jint width, jint height, jboolean frontCamera, jint angle, jbyteArray dstArr, jint dstWidth, jint dstHeight, int nv12)
{
    angle = ((angle % 360) + 360) % 360;
    if (srcArr == NULL || dstArr == NULL || width <= 0 || height <= 0 || dstWidth <= 0 || dstHeight <= 0 || angle % 90 != 0) {
        return JNI_FALSE;
    }
    int cw = (width + 1) / 2, ch = (height + 1) / 2, dcw = (dstWidth + 1) / 2, dch = (dstHeight + 1) / 2;
    long long ysize = (long long) width * height, dysize = (long long) dstWidth * dstHeight;
    if ((*env)->GetArrayLength(env, srcArr) < ysize + 2LL * cw * ch || (*env)->GetArrayLength(env, dstArr) < dysize + 2LL * dcw * dch) {
        return JNI_FALSE;
    }
    jbyte *src = (*env)->GetPrimitiveArrayCritical(env, srcArr, NULL);
    jbyte *dst = (*env)->GetPrimitiveArrayCritical(env, dstArr, NULL);
    if (src == NULL || dst == NULL) {
        if (dst != NULL) (*env)->ReleasePrimitiveArrayCritical(env, dstArr, dst, JNI_ABORT);
        if (src != NULL) (*env)->ReleasePrimitiveArrayCritical(env, srcArr, src, JNI_ABORT);
        return JNI_FALSE;
    }
    const jbyte *vu = src + ysize;
    jbyte *uv = dst + dysize;
    fill_plane(src, width, height, 1, dst, dstWidth, dstHeight, 1, angle, frontCamera);
    if (nv12) {
        fill_plane(vu + 1, cw, ch, 2, uv, dcw, dch, 2, angle, frontCamera);
        fill_plane(vu, cw, ch, 2, uv + 1, dcw, dch, 2, angle, frontCamera);
    } else {
        fill_plane(vu + 1, cw, ch, 2, uv, dcw, dch, 1, angle, frontCamera);
        fill_plane(vu, cw, ch, 2, uv + (long long) dcw * dch, dcw, dch, 1, angle, frontCamera);
    }
    (*env)->ReleasePrimitiveArrayCritical(env, dstArr, dst, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, srcArr, src, JNI_ABORT);
    return JNI_TRUE;
}

static int seen_i420, seen_nv12;

JNIEXPORT jboolean JNICALL Java_com_zallarix_video_jni_Libyuv_NV21ToI420(JNIEnv *env, jclass clazz, jbyteArray src, jint width, jint height, jboolean frontCamera, jint angle, jbyteArray dst, jint dstWidth, jint dstHeight)
{
    asked_once(&seen_i420, "Libyuv.NV21ToI420");
    return convert_nv21(env, src, width, height, frontCamera, angle, dst, dstWidth, dstHeight, 0);
}

JNIEXPORT jboolean JNICALL Java_com_zallarix_video_jni_Libyuv_NV21ToNV12(JNIEnv *env, jclass clazz, jbyteArray src, jint width, jint height, jboolean frontCamera, jint angle, jbyteArray dst, jint dstWidth, jint dstHeight)
{
    asked_once(&seen_nv12, "Libyuv.NV21ToNV12");
    return convert_nv21(env, src, width, height, frontCamera, angle, dst, dstWidth, dstHeight, 1);
}

static int enc_width, enc_height, enc_gop, enc_open, seen_encode;
static long long enc_frames;

JNIEXPORT void JNICALL Java_com_zallarix_video_jni_Libenc_setOutputResolution(JNIEnv *env, jobject thiz, jint width, jint height)
{
    asked("Libenc.setOutputResolution");
    enc_width = width;
    enc_height = height;
}

JNIEXPORT void JNICALL Java_com_zallarix_video_jni_Libenc_setEncoderFps(JNIEnv *env, jobject thiz, jint fps)
{
    asked("Libenc.setEncoderFps");
}

JNIEXPORT void JNICALL Java_com_zallarix_video_jni_Libenc_setEncoderGop(JNIEnv *env, jobject thiz, jint gop)
{
    asked("Libenc.setEncoderGop");
    enc_gop = gop;
}

JNIEXPORT void JNICALL Java_com_zallarix_video_jni_Libenc_setEncoderBitrate(JNIEnv *env, jobject thiz, jint bitrate)
{
    asked("Libenc.setEncoderBitrate");
}

JNIEXPORT void JNICALL Java_com_zallarix_video_jni_Libenc_setEncoderPreset(JNIEnv *env, jobject thiz, jstring preset)
{
    asked("Libenc.setEncoderPreset");
}

JNIEXPORT jboolean JNICALL Java_com_zallarix_video_jni_Libenc_openSoftEncoder(JNIEnv *env, jobject thiz)
{
    asked("Libenc.openSoftEncoder");
    enc_open = enc_width > 0 && enc_height > 0;
    enc_frames = 0;
    return enc_open ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_zallarix_video_jni_Libenc_closeSoftEncoder(JNIEnv *env, jobject thiz)
{
    asked("Libenc.closeSoftEncoder");
    enc_open = 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_video_jni_Libenc_encode(JNIEnv *env, jobject thiz, jbyteArray yuv, jbyteArray out, jint width, jint height, jlong timeStamp)
{
    asked_once(&seen_encode, "Libenc.encode");
    if (!enc_open || yuv == NULL || out == NULL || width <= 0 || height <= 0) {
        return 0;
    }
    jint size = width * height * 3 / 2;
    if ((*env)->GetArrayLength(env, yuv) < size) size = (*env)->GetArrayLength(env, yuv);
    if ((*env)->GetArrayLength(env, out) < size) size = (*env)->GetArrayLength(env, out);
    jbyte *in = (*env)->GetPrimitiveArrayCritical(env, yuv, NULL);
    jbyte *to = in != NULL ? (*env)->GetPrimitiveArrayCritical(env, out, NULL) : NULL;
    if (to != NULL) {
        memcpy(to, in, size);
        (*env)->ReleasePrimitiveArrayCritical(env, out, to, 0);
    }
    if (in != NULL) {
        (*env)->ReleasePrimitiveArrayCritical(env, yuv, in, JNI_ABORT);
    }
    if (to == NULL) {
        return 0;
    }
    jboolean key = (enc_frames == 0 || (enc_gop > 0 && enc_frames % enc_gop == 0)) ? JNI_TRUE : JNI_FALSE;
    enc_frames++;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID cb = (*env)->GetMethodID(env, cls, "onSoftEncodedData", "(IJZ)V");
    if (cb != NULL) {
        (*env)->CallVoidMethod(env, thiz, cb, size, timeStamp, key);
    }
    return size;
}

static int dec_width, dec_height, seen_decode;

JNIEXPORT jint JNICALL Java_com_zallarix_video_jni_Libdec_initDecoder(JNIEnv *env, jclass clazz, jint width, jint height)
{
    asked("Libdec.initDecoder");
    dec_width = width;
    dec_height = height;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_video_jni_Libdec_releaseDecoder(JNIEnv *env, jclass clazz)
{
    asked("Libdec.releaseDecoder");
    dec_width = dec_height = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_video_jni_Libdec_decodeH264Frame(JNIEnv *env, jclass clazz, jbyteArray data, jint length, jbyteArray out)
{
    asked_once(&seen_decode, "Libdec.decodeH264Frame");
    if (dec_width <= 0 || dec_height <= 0 || data == NULL || out == NULL || length <= 0) {
        return 0;
    }
    jint size = length;
    if ((*env)->GetArrayLength(env, data) < size) size = (*env)->GetArrayLength(env, data);
    if ((*env)->GetArrayLength(env, out) < size) size = (*env)->GetArrayLength(env, out);
    jbyte *in = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    jbyte *to = in != NULL ? (*env)->GetPrimitiveArrayCritical(env, out, NULL) : NULL;
    if (to != NULL) {
        memcpy(to, in, size);
        (*env)->ReleasePrimitiveArrayCritical(env, out, to, 0);
    }
    if (in != NULL) {
        (*env)->ReleasePrimitiveArrayCritical(env, data, in, JNI_ABORT);
    }
    if (to == NULL) {
        return 0;
    }
    return size;
}

static int seen_send, seen_get;

JNIEXPORT jint JNICALL Java_com_zallarix_video_jni_Librtp_initSendSession(JNIEnv *env, jobject thiz, jstring ip, jint port)
{
    asked("Librtp.initSendSession");
    return 1;
}

JNIEXPORT jint JNICALL Java_com_zallarix_video_jni_Librtp_initRecevieSession(JNIEnv *env, jobject thiz, jstring ip, jint port)
{
    asked("Librtp.initRecevieSession");
    return 1;
}

JNIEXPORT jint JNICALL Java_com_zallarix_video_jni_Librtp_sendPacket(JNIEnv *env, jobject thiz, jbyteArray data, jint length)
{
    asked_once(&seen_send, "Librtp.sendPacket");
    return length;
}

JNIEXPORT jint JNICALL Java_com_zallarix_video_jni_Librtp_getPacket(JNIEnv *env, jobject thiz, jbyteArray buffer)
{
    asked_once(&seen_get, "Librtp.getPacket");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_video_jni_Librtp_sendActivatePacket(JNIEnv *env, jobject thiz, jbyteArray data, jint length)
{
    asked("Librtp.sendActivatePacket");
    return length;
}

JNIEXPORT void JNICALL Java_com_zallarix_video_jni_Librtp_close(JNIEnv *env, jobject thiz)
{
    asked("Librtp.close");
}
