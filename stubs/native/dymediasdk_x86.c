/*
 * Stand-in for libdymediasdk_x86, the name under which com.zallarix.mobile.audioclient.AudioClient
 * loads the real-time voice client on x86 devices. Same stand-in as dymediasdk.c.
 */
#include "dymediasdk.c"
