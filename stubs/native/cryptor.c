/*
 * Stand-in for libcryptor, the native side of com.zallarix.video.utils.Cryptor (the video
 * module's media-server replies, decrypted by video/core/ServerSelector).
 *
 * A keyed XOR that is its own inverse: byte i of the result is
 *     src[i] ^ key[i % keylen] ^ ((i * 53 + 11) & 0xff)
 * Both natives return a new array of srclen bytes; an empty key leaves the bytes unchanged.
 */
#include <jni.h>
#include <stdlib.h>

static jbyteArray transform(JNIEnv *env, jbyteArray key, jbyteArray src, jint srclen)
{
    jsize keylen = key ? (*env)->GetArrayLength(env, key) : 0;
    jsize size = (*env)->GetArrayLength(env, src);
    if (srclen > size)
        srclen = size;
    if (srclen < 0)
        srclen = 0;
    jbyte *k = keylen ? (*env)->GetByteArrayElements(env, key, NULL) : NULL;
    jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = malloc(srclen ? srclen : 1);
    for (unsigned int i = 0; i < (unsigned int) srclen; i++)
        out[i] = keylen ? (jbyte) (s[i] ^ k[i % (unsigned int) keylen] ^ ((i * 53u + 11u) & 0xff)) : s[i];
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
    if (k)
        (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, srclen);
    (*env)->SetByteArrayRegion(env, result, 0, srclen, out);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_zallarix_video_utils_Cryptor_encrypt(JNIEnv *env, jclass cls, jbyteArray key, jbyteArray src, jint srclen)
{
    return transform(env, key, src, srclen);
}

JNIEXPORT jbyteArray JNICALL Java_com_zallarix_video_utils_Cryptor_decrypt(JNIEnv *env, jclass cls, jbyteArray key, jbyteArray ciphertext, jint ciphertextLen)
{
    return transform(env, key, ciphertext, ciphertextLen);
}
