/*
 * Stand-in for libdymediaengine, the native voice engine behind
 * com.zallarix.audio.audioclient.AudioClient (voice messages, calls and recordings through
 * audio/manager/MyService). The engine is a device: this stand-in records nothing and plays
 * nothing. Each native the code calls reports its name on stderr and answers with the engine's
 * success code 0 (VoiceTypesDef API_RES_OK), an empty string or an empty list; no callbacks
 * (fromJni*) are raised.
 */
#include <jni.h>
#include <stdio.h>

static void asked(const char *name)
{
    fprintf(stderr, "dymediaengine: %s\n", name);
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_onInit(JNIEnv *env, jobject thiz, jint uid, jstring company_id, jint vad, jint my_tunnel_port_ex, jint peer_tunnel_port_ex, jint peer_udp_port_start, jstring root_path, jint hw_ec, jint hw_nsl, jint hw_aoc, jint sw_ec)
{
    asked("onInit");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_onStart(JNIEnv *env, jobject thiz, jint uid, jchar ip_type, jchar peer_ip_type, jint profile_id, jstring peer_ip_ex, jstring peer_ipv6_ex, jint peer_port_ex, jint voice_priority, jint init_vol, jstring ctrl_group_addr, jint time_to_live_ctrl, jstring tp_br_addr, jint time_to_live)
{
    asked("onStart");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_onInit2(JNIEnv *env, jobject thiz, jint uid, jstring company_id, jstring root_path, jint sn_rate_limit, jint default_mute, jint tmmbr_flag, jint use_mixer_flag)
{
    asked("onInit2");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_onStart2(JNIEnv *env, jobject thiz, jint uid, jchar ip_type, jchar peer_ip_type, jint profile_id, jint voice_priority, jint volume_mode, jint ivr_media_mode, jint voice_duration, jstring peer_ip, jstring peer_ipv6, jint peer_port, jint need_short_sn_flag, jint record_voice_flag, jstring session_id, jint send_sn_rate_limit, jstring ivr_token, jint use_encode_flag)
{
    asked("onStart2");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_onPause(JNIEnv *env, jobject thiz)
{
    asked("onPause");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_onResume(JNIEnv *env, jobject thiz)
{
    asked("onResume");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_onStop(JNIEnv *env, jobject thiz, jint uid)
{
    asked("onStop");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_onRelease(JNIEnv *env, jobject thiz)
{
    asked("onRelease");
    return 0;
}

JNIEXPORT void JNICALL Java_com_zallarix_audio_audioclient_AudioClient_setCrashPath(JNIEnv *env, jobject thiz, jstring crashpath, jstring product_name, jint ya_uid)
{
    asked("setCrashPath");
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_MixVoice(JNIEnv *env, jobject thiz, jint vid, jint uid, jstring voice_path)
{
    asked("MixVoice");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_StartRecordVoice(JNIEnv *env, jobject thiz, jstring temp_path, jint timeout_ms)
{
    asked("StartRecordVoice");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_StopRecordVoice(JNIEnv *env, jobject thiz)
{
    asked("StopRecordVoice");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_PauseRecordVoice(JNIEnv *env, jobject thiz, jint flag)
{
    asked("PauseRecordVoice");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_PlayVoice(JNIEnv *env, jobject thiz, jstring path, jint flag)
{
    asked("PlayVoice");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_StopPlayVoice(JNIEnv *env, jobject thiz)
{
    asked("StopPlayVoice");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_PausePlayVoice(JNIEnv *env, jobject thiz, jint flag)
{
    asked("PausePlayVoice");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_AdjustRecordVoicePos(JNIEnv *env, jobject thiz, jint pos)
{
    asked("AdjustRecordVoicePos");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_AdjustPlayVoicePos(JNIEnv *env, jobject thiz, jint pos)
{
    asked("AdjustPlayVoicePos");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_GetRecordVoicePos(JNIEnv *env, jobject thiz)
{
    asked("GetRecordVoicePos");
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_zallarix_audio_audioclient_AudioClient_querySpeakers(JNIEnv *env, jobject thiz, jint url_id)
{
    asked("querySpeakers");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_startRecordCall(JNIEnv *env, jobject thiz, jint uid, jstring path, jint rate)
{
    asked("startRecordCall");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_stopRecordCall(JNIEnv *env, jobject thiz, jint record_type)
{
    asked("stopRecordCall");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_startRecordData(JNIEnv *env, jobject thiz, jfloat interval)
{
    asked("startRecordData");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_stopRecordData(JNIEnv *env, jobject thiz)
{
    asked("stopRecordData");
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_zallarix_audio_audioclient_AudioClient_getCtrlParam(JNIEnv *env, jobject thiz, jint id, jstring param)
{
    asked("getCtrlParam");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_setCtrlParam(JNIEnv *env, jobject thiz, jint id, jstring value)
{
    asked("setCtrlParam");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_adjustMicVol(JNIEnv *env, jobject thiz, jfloat vol, jint percent)
{
    asked("adjustMicVol");
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_zallarix_audio_audioclient_AudioClient_getMicVolLevel(JNIEnv *env, jobject thiz, jint percent)
{
    asked("getMicVolLevel");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_enableMic(JNIEnv *env, jobject thiz, jboolean enable, jint percent)
{
    asked("enableMic");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_enablePlay(JNIEnv *env, jobject thiz, jboolean enable, jint mask, jint percent)
{
    asked("enablePlay");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_adjustPlayerVol(JNIEnv *env, jobject thiz, jfloat unity_gain, jint unity_gain_mask, jint percent)
{
    asked("adjustPlayerVol");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_InitEx(JNIEnv *env, jobject thiz, jint uid, jstring path, jstring temp_path, jstring appKey, jstring secretKey, jint default_start, jint rate)
{
    asked("InitEx");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_ReleaseEx(JNIEnv *env, jobject thiz)
{
    asked("ReleaseEx");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_IsAudioRecordAndPlaying(JNIEnv *env, jobject thiz)
{
    asked("IsAudioRecordAndPlaying");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_IsAudioRecording(JNIEnv *env, jobject thiz)
{
    asked("IsAudioRecording");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_RecordAudio(JNIEnv *env, jobject thiz, jint record_time, jint id)
{
    asked("RecordAudio");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_UploadAudio(JNIEnv *env, jobject thiz, jint id, jstring audio_path, jint record_length, jstring param, jstring token)
{
    asked("UploadAudio");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_PlayAudio(JNIEnv *env, jobject thiz, jstring url, jint id, jstring extra)
{
    asked("PlayAudio");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_IsAudioPlaying(JNIEnv *env, jobject thiz, jstring uid)
{
    asked("IsAudioPlaying");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_PausePlayAudio(JNIEnv *env, jobject thiz, jstring uid, jboolean pause)
{
    asked("PausePlayAudio");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_GetAudioPlayPos(JNIEnv *env, jobject thiz, jstring uid)
{
    asked("GetAudioPlayPos");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_SetAudioPlayPos(JNIEnv *env, jobject thiz, jstring uid, jint milisec)
{
    asked("SetAudioPlayPos");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_AudioDuration(JNIEnv *env, jobject thiz, jstring path)
{
    asked("AudioDuration");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_StopPlayAudio(JNIEnv *env, jobject thiz, jstring uid)
{
    asked("StopPlayAudio");
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_zallarix_audio_audioclient_AudioClient_RecordAudioVolume(JNIEnv *env, jobject thiz, jint id)
{
    asked("RecordAudioVolume");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_AdjustAudioPlayVol(JNIEnv *env, jobject thiz, jfloat volume)
{
    asked("AdjustAudioPlayVol");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_AdjustAudioRecordVol(JNIEnv *env, jobject thiz, jfloat volume)
{
    asked("AdjustAudioRecordVol");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_AdjustPlayVolume(JNIEnv *env, jobject thiz, jfloat leftVolume, jfloat rightVolume)
{
    asked("AdjustPlayVolume");
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_zallarix_audio_audioclient_AudioClient_StopRecordAudio(JNIEnv *env, jobject thiz)
{
    asked("StopRecordAudio");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_GetAudioMixState(JNIEnv *env, jobject thiz, jint menu)
{
    asked("GetAudioMixState");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_RecordAndPlay(JNIEnv *env, jobject thiz)
{
    asked("RecordAndPlay");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_StopRecordPlay(JNIEnv *env, jobject thiz)
{
    asked("StopRecordPlay");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_AdjustRecordVoiceMode(JNIEnv *env, jobject thiz, jint mode, jint flag)
{
    asked("AdjustRecordVoiceMode");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_AdjustSoundEffect(JNIEnv *env, jobject thiz, jint mode)
{
    asked("AdjustSoundEffect");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_DownloadAudio(JNIEnv *env, jobject thiz, jint id, jint file_type, jstring file_name)
{
    asked("DownloadAudio");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_PlayAudioFromFile(JNIEnv *env, jobject thiz, jstring path, jint flag)
{
    asked("PlayAudioFromFile");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_SetAudioMix(JNIEnv *env, jobject thiz, jint dress, jint hair, jint eye, jstring path)
{
    asked("SetAudioMix");
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_zallarix_audio_audioclient_AudioClient_PlayAudioVolume(JNIEnv *env, jobject thiz, jstring path, jint id)
{
    asked("PlayAudioVolume");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_playWav(JNIEnv *env, jobject thiz, jobject mgr, jstring path, jfloat volume, jint prop)
{
    asked("playWav");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_pauseWav(JNIEnv *env, jobject thiz, jboolean pause)
{
    asked("pauseWav");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_stopWav(JNIEnv *env, jobject thiz)
{
    asked("stopWav");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_DownloadVoice(JNIEnv *env, jobject thiz, jint vid, jint type, jstring url)
{
    asked("DownloadVoice");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_UploadVoice(JNIEnv *env, jobject thiz, jint record_time, jstring path, jint timeout, jstring download_url, jstring token)
{
    asked("UploadVoice");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_audio_audioclient_AudioClient_ConvertDyaFormat(JNIEnv *env, jobject thiz, jstring input_xml_path, jint input_type, jstring output_xml_path, jint output_type, jint voiceif)
{
    asked("ConvertDyaFormat");
    return 0;
}
