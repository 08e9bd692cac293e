/*
 * Stand-in for libccjni, the native side of com.norraVik.jni.CCJNI: the stream cipher over every
 * TCP packet after the 0x199 key exchange. The stand-in IM server (stubs/server) runs the same
 * cipher.
 *
 * Each cryptor object holds a key and a running index idx (set by SetIndexN, 0 at creation).
 * Every byte processed, in encryption and decryption alike, becomes
 *     b ^ key[idx % keylen] ^ ((idx * 131 + 17) & 0xff)
 * and then idx grows by one. Without a key, bytes pass unchanged but idx still grows.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

typedef struct {
    unsigned char *key;
    int keylen;
    int idx;
} cryptor;

static cryptor **cryptors = NULL;
static int count = 0;
static int capacity = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Caller holds lock. Returns NULL for an id never handed out. */
static cryptor *find(jint id)
{
    return (id >= 0 && id < count) ? cryptors[id] : NULL;
}

JNIEXPORT jint JNICALL Java_com_norraVik_jni_CCJNI_GetNewObject(JNIEnv *env, jobject thiz)
{
    jint id;
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 8;
        cryptors = realloc(cryptors, capacity * sizeof(cryptor *));
    }
    cryptors[count] = calloc(1, sizeof(cryptor));
    id = count++;
    pthread_mutex_unlock(&lock);
    return id;
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_SetKeyN(JNIEnv *env, jobject thiz, jint id, jbyteArray key)
{
    jsize len = key ? (*env)->GetArrayLength(env, key) : 0;
    unsigned char *copy = len > 0 ? malloc(len) : NULL;
    if (copy)
        (*env)->GetByteArrayRegion(env, key, 0, len, (jbyte *) copy);
    pthread_mutex_lock(&lock);
    cryptor *c = find(id);
    if (c) {
        free(c->key);
        c->key = copy;
        c->keylen = copy ? len : 0;
        copy = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(copy);
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_SetIndexN(JNIEnv *env, jobject thiz, jint id, jint index)
{
    pthread_mutex_lock(&lock);
    cryptor *c = find(id);
    if (c)
        c->idx = index;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_norraVik_jni_CCJNI_GetIndexN(JNIEnv *env, jobject thiz, jint id)
{
    jint index = 0;
    pthread_mutex_lock(&lock);
    cryptor *c = find(id);
    if (c)
        index = c->idx;
    pthread_mutex_unlock(&lock);
    return index;
}

/* Encryption and decryption are the same XOR; data[start, start + length) is changed in place. */
static void process(JNIEnv *env, jint id, jbyteArray data, jint start, jint length)
{
    if (length <= 0)
        return;
    unsigned char *buf = malloc(length);
    (*env)->GetByteArrayRegion(env, data, start, length, (jbyte *) buf);
    if ((*env)->ExceptionCheck(env)) {
        free(buf);
        return;
    }
    pthread_mutex_lock(&lock);
    cryptor *c = find(id);
    if (c) {
        unsigned int idx = (unsigned int) c->idx;
        for (jint i = 0; i < length; i++, idx++) {
            if (c->keylen)
                buf[i] ^= c->key[idx % (unsigned int) c->keylen] ^ ((idx * 131u + 17u) & 0xff);
        }
        c->idx = (jint) idx;
    }
    pthread_mutex_unlock(&lock);
    (*env)->SetByteArrayRegion(env, data, start, length, (jbyte *) buf);
    free(buf);
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_EncryptRangeN(JNIEnv *env, jobject thiz, jint id, jbyteArray data, jint start, jint length)
{
    process(env, id, data, start, length);
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_DecryptRangeN(JNIEnv *env, jobject thiz, jint id, jbyteArray data, jint start, jint length)
{
    process(env, id, data, start, length);
}
