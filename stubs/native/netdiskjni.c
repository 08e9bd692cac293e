/*
 * Stand-in for libnetdiskjni, the native side of com.norraVik.jni.NetDiskJNI: the keyed transform
 * that offlinefile/WpEncryptUtil applies to the web-disk URL arguments ("0|a|b|...", then
 * base64 into encodeArgs). The stand-in IM server's web-disk endpoint undoes it.
 *
 * Each call starts afresh at position 0 of its data: byte i becomes
 *     b ^ key[i % keylen] ^ ((i * 29 + 7) & 0xff)
 * in place. Without a key the data is left unchanged.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

typedef struct {
    unsigned char *key;
    int keylen;
} cryptor;

static cryptor **cryptors = NULL;
static int count = 0;
static int capacity = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL Java_com_norraVik_jni_NetDiskJNI_GetNewObject(JNIEnv *env, jclass cls)
{
    jint id;
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 4;
        cryptors = realloc(cryptors, capacity * sizeof(cryptor *));
    }
    cryptors[count] = calloc(1, sizeof(cryptor));
    id = count++;
    pthread_mutex_unlock(&lock);
    return id;
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_NetDiskJNI_SetKeyN(JNIEnv *env, jclass cls, jint id, jbyteArray key)
{
    jsize len = key ? (*env)->GetArrayLength(env, key) : 0;
    unsigned char *copy = len > 0 ? malloc(len) : NULL;
    if (copy)
        (*env)->GetByteArrayRegion(env, key, 0, len, (jbyte *) copy);
    pthread_mutex_lock(&lock);
    if (id >= 0 && id < count) {
        free(cryptors[id]->key);
        cryptors[id]->key = copy;
        cryptors[id]->keylen = copy ? len : 0;
        copy = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(copy);
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_NetDiskJNI_EncryptN(JNIEnv *env, jclass cls, jint id, jbyteArray data, jint length)
{
    if (length <= 0)
        return;
    jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
    jsize size = (*env)->GetArrayLength(env, data);
    if (length > size)
        length = size;
    pthread_mutex_lock(&lock);
    if (id >= 0 && id < count && cryptors[id]->keylen) {
        cryptor *c = cryptors[id];
        for (unsigned int i = 0; i < (unsigned int) length; i++)
            buf[i] ^= c->key[i % (unsigned int) c->keylen] ^ ((i * 29u + 7u) & 0xff);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, buf, 0);
}
