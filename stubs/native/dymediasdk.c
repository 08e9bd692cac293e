/*
 * Stand-in for libdymediasdk, the native real-time voice client behind
 * com.zallarix.mobile.audioclient.AudioClient (loaded as dymediasdk, dymediasdk_v7a or
 * dymediasdk_x86 by CPU type; the _v7a and _x86 files build this same source). The engine is a
 * device: this stand-in sends and plays no audio. Each native the code calls reports its name on
 * stderr and answers 0, an empty string, an empty array or an empty map; no callbacks are raised.
 */
#include <jni.h>
#include <stdio.h>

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
