/*
 * Stand-in for libAurora, the outside native wake-word engine that WakeuperEngine loads with
 * System.loadLibrary("Aurora") and that can't be had. It is a plain loudness detector, not a
 * speech recogniser: a chunk of 16 kHz mono 16-bit little-endian PCM whose RMS level reaches
 * LOUD_RMS counts as the keyword (processAudio returns 0 and getResult gives the keyword, the
 * first line of the keyword model file); a quieter chunk keeps listening (returns 1). The two
 * model files must be set as options and be readable and non-empty, or initWakeuper fails.
 * Built by the Maven build with gcc into target/native/libAurora.so (java.library.path).
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LOUD_RMS 3000.0

static int created, initialized, in_utt;
static char *vad_model, *keyword_model;
static char keyword[128], result[128];

static void set_path(char **slot, JNIEnv *env, jstring value) {
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    free(*slot);
    *slot = strdup(s);
    (*env)->ReleaseStringUTFChars(env, value, s);
}

/* Reads the first line of a model file into out; 0 when the file is missing or empty. */
static int read_model(const char *path, char *out, size_t size) {
    char line[128] = "";
    FILE *f = path ? fopen(path, "r") : NULL;
    if (f == NULL) {
        return 0;
    }
    if (fgets(line, sizeof line, f) == NULL) {
        line[0] = 0;
    }
    fclose(f);
    line[strcspn(line, "\r\n")] = 0;
    if (out != NULL) {
        snprintf(out, size, "%s", line);
    }
    return line[0] != 0;
}

JNIEXPORT void JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_createWakeuper(JNIEnv *env, jclass c) {
    created = 1;
    initialized = 0;
}

JNIEXPORT void JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_setOptionString(JNIEnv *env, jclass c, jstring key, jstring value) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    if (strcmp(k, "vad_model") == 0) {
        set_path(&vad_model, env, value);
    } else if (strcmp(k, "keyword_model") == 0) {
        set_path(&keyword_model, env, value);
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT void JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_setOptionInt(JNIEnv *env, jclass c, jstring key, jint value) {
}

JNIEXPORT void JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_setOptions(JNIEnv *env, jclass c, jobjectArray keys, jobjectArray values) {
    jsize n = (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < n; i++) {
        jstring k = (*env)->GetObjectArrayElement(env, keys, i);
        jstring v = (*env)->GetObjectArrayElement(env, values, i);
        Java_com_cyrano_voicewakeuper_core_WakeuperEngine_setOptionString(env, c, k, v);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
}

JNIEXPORT jboolean JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_initWakeuper(JNIEnv *env, jclass c) {
    initialized = created && read_model(vad_model, NULL, 0) && read_model(keyword_model, keyword, sizeof keyword);
    return initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_startUtt(JNIEnv *env, jclass c) {
    in_utt = initialized;
    result[0] = 0;
}

JNIEXPORT void JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_endUtt(JNIEnv *env, jclass c) {
    in_utt = 0;
}

JNIEXPORT jint JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_processAudio(JNIEnv *env, jclass c, jbyteArray data, jint len) {
    if (!in_utt || len < 2 || len > (*env)->GetArrayLength(env, data)) {
        return -1;
    }
    jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
    double sum = 0;
    for (jint i = 0; i + 1 < len; i += 2) {
        int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
        sum += (double) sample * sample;
    }
    (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    if (sqrt(sum / (len / 2)) < LOUD_RMS) {
        return 1;
    }
    snprintf(result, sizeof result, "%s", keyword);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_getResult(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, result);
}

JNIEXPORT void JNICALL Java_com_cyrano_voicewakeuper_core_WakeuperEngine_destroyWakeuper(JNIEnv *env, jclass c) {
    created = initialized = in_utt = 0;
    free(vad_model);
    free(keyword_model);
    vad_model = keyword_model = NULL;
}
