/*
 * Stand-in for libdymediasdk_v7a, the name under which com.zallarix.mobile.audioclient.AudioClient
 * loads the real-time voice client on armeabi-v7a (NEON) devices. Same stand-in as dymediasdk.c.
 */
#include "dymediasdk.c"
