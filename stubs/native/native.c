/*
 * Stand-in for libnative (the app's JNI library, not in the tree): CUtils.generateHash.
 * It holds no secret. The hash is the standard Base64 (with padding) of SHA-256 over the UTF-8
 * bytes of msg + "\n" + secret + "\n" + deviceId + "\n" + time (time in decimal), computed by
 * calling back into java.lang.StringBuilder, java.security.MessageDigest and java.util.Base64.
 * The stub server checks the same hash. Any Java exception thrown on the way is left pending and
 * NULL is returned, so the caller sees that exception.
 */
#include <jni.h>

static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject arg)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (m == NULL) return NULL;
    return (*env)->CallObjectMethod(env, obj, m, arg);
}

JNIEXPORT jstring JNICALL
Java_com_eltaza_schoenerfernsehen3_utils_CUtils_generateHash(JNIEnv *env, jclass clazz,
        jstring msg, jstring secret, jstring deviceId, jlong time)
{
    const char *append = "(Ljava/lang/String;)Ljava/lang/StringBuilder;";
    jstring nl = (*env)->NewStringUTF(env, "\n");
    jstring parts[] = { msg, nl, secret, nl, deviceId, nl };
    int i;
    (void) clazz;

    /* msg \n secret \n deviceId \n time */
    jclass sbClass = (*env)->FindClass(env, "java/lang/StringBuilder");
    if (sbClass == NULL) return NULL;
    jobject sb = (*env)->NewObject(env, sbClass, (*env)->GetMethodID(env, sbClass, "<init>", "()V"));
    if (sb == NULL) return NULL;
    for (i = 0; i < 6; i++) {
        call(env, sb, "append", append, parts[i]);
        if ((*env)->ExceptionCheck(env)) return NULL;
    }
    (*env)->CallObjectMethod(env, sb, (*env)->GetMethodID(env, sbClass, "append", "(J)Ljava/lang/StringBuilder;"), time);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jobject text = call(env, sb, "toString", "()Ljava/lang/String;", NULL);
    if (text == NULL) return NULL;

    /* UTF-8 bytes */
    jobject bytes = call(env, text, "getBytes", "(Ljava/lang/String;)[B", (*env)->NewStringUTF(env, "UTF-8"));
    if (bytes == NULL) return NULL;

    /* SHA-256 */
    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    if (mdClass == NULL) return NULL;
    jobject md = (*env)->CallStaticObjectMethod(env, mdClass,
            (*env)->GetStaticMethodID(env, mdClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "SHA-256"));
    if (md == NULL) return NULL;
    jobject digest = call(env, md, "digest", "([B)[B", bytes);
    if (digest == NULL) return NULL;

    /* Base64 with padding */
    jclass b64Class = (*env)->FindClass(env, "java/util/Base64");
    if (b64Class == NULL) return NULL;
    jobject encoder = (*env)->CallStaticObjectMethod(env, b64Class,
            (*env)->GetStaticMethodID(env, b64Class, "getEncoder", "()Ljava/util/Base64$Encoder;"));
    if (encoder == NULL) return NULL;
    return (jstring) call(env, encoder, "encodeToString", "([B)Ljava/lang/String;", digest);
}
