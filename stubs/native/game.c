/*
 * Stand-in for libgame, the native Cocos2d-x game: it answers the natives that scpay declares.
 * scGetResourcesPath gives the app's data directory; the others write their name and arguments
 * to android.util.Log under the tag "libgame", so that a run shows what the game received.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libgame"),
                                (*env)->NewStringUTF(env, line));
}

static void logCall(JNIEnv *env, const char *name, jstring a, jint n, jstring b)
{
    char line[2048];
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : "";
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : "";
    snprintf(line, sizeof line, "%s(%s, %d, %s)", name, sa, n, sb);
    if (a) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (b) (*env)->ReleaseStringUTFChars(env, b, sb);
    logLine(env, line);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    logLine(env, "libgame loaded");
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_jaltalin_kdsg_scpay_EnterGame(JNIEnv *env, jclass cls,
        jstring roleId, jstring roleName, jint showId)
{
    logCall(env, "EnterGame", roleId, showId, roleName);
}

JNIEXPORT void JNICALL Java_com_jaltalin_kdsg_scpay_scReturnMain(JNIEnv *env, jclass cls)
{
    logCall(env, "scReturnMain", NULL, 0, NULL);
}

JNIEXPORT void JNICALL Java_com_jaltalin_kdsg_scpay_sendPayLogToGameServer(JNIEnv *env, jclass cls,
        jstring orderCode, jint isSucceed, jstring mess)
{
    logCall(env, "sendPayLogToGameServer", orderCode, isSucceed, mess);
}

JNIEXPORT jint JNICALL Java_com_jaltalin_kdsg_scpay_scOfflinePrompt(JNIEnv *env, jclass cls)
{
    logCall(env, "scOfflinePrompt", NULL, 0, NULL);
    return 0;
}

/* kdsg.instance.getApplicationInfo().dataDir, with a trailing slash */
JNIEXPORT jstring JNICALL Java_com_jaltalin_kdsg_scpay_scGetResourcesPath(JNIEnv *env, jclass cls)
{
    char path[2048];
    jclass kdsg = (*env)->FindClass(env, "com/jaltalin/kdsg/kdsg");
    jobject activity = (*env)->GetStaticObjectField(env, kdsg,
            (*env)->GetStaticFieldID(env, kdsg, "instance", "Lcom/jaltalin/kdsg/kdsg;"));
    jobject info = (*env)->CallObjectMethod(env, activity, (*env)->GetMethodID(env, kdsg,
            "getApplicationInfo", "()Landroid/content/pm/ApplicationInfo;"));
    jstring dataDir = (*env)->GetObjectField(env, info, (*env)->GetFieldID(env,
            (*env)->GetObjectClass(env, info), "dataDir", "Ljava/lang/String;"));
    const char *dir = (*env)->GetStringUTFChars(env, dataDir, NULL);
    snprintf(path, sizeof path, "%s/", dir);
    (*env)->ReleaseStringUTFChars(env, dataDir, dir);
    return (*env)->NewStringUTF(env, path);
}
