/*
 * libVideoUtils: the natives of com.video.editor.effect.cut.save.audio.guard.AudioNativeUtils that
 * the export calls, on top of libCutfmpeg's WAV mixer.
 */
#include <jni.h>
#include <stdlib.h>

#include "cutfmpeg.h"

#define FN(name) Java_com_video_editor_effect_cut_save_audio_guard_AudioNativeUtils_##name

/* Set by stopRun, cleared when a compose starts. */
static volatile int stop_requested;

typedef struct {
    JNIEnv *env;
    jobject utils;
    jmethodID deal_percent;
} progress_ctx;

static void report(void *ctx, int cur_ms, int percent) {
    progress_ctx *p = ctx;
    (*p->env)->CallVoidMethod(p->env, p->utils, p->deal_percent, cur_ms, percent);
    if ((*p->env)->ExceptionCheck(p->env)) {
        (*p->env)->ExceptionDescribe(p->env);
        (*p->env)->ExceptionClear(p->env);
    }
}

/* Local references are freed as they go, so that a long audio list stays within the JNI limit. */
static jobject object_field(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jobject value = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig));
    (*env)->DeleteLocalRef(env, cls);
    return value;
}

static jint int_field(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jint value = (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
    (*env)->DeleteLocalRef(env, cls);
    return value;
}

/* The mixer keeps no state of its own: there is nothing to set up. */
JNIEXPORT jboolean JNICALL FN(initConfig)(JNIEnv *env, jclass cls, jobject context) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(isSupportFileFormat)(JNIEnv *env, jobject self, jstring path) {
    const char *p;
    jint result;
    if (!path) {
        return -1;
    }
    p = (*env)->GetStringUTFChars(env, path, NULL);
    result = cut_wav_check(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result;
}

/* Mixes param.audioList (each item's wavFileName at composeStartMs, times audioVolume) into
 * param.outputFileName, param.durationMs long. */
JNIEXPORT jint JNICALL FN(composeAudio)(JNIEnv *env, jobject self, jobject param) {
    jobject list, out_name;
    jclass list_cls;
    jint count, i, result = -1;
    cut_mix_item *items;
    jstring *names;
    const char *out_path;
    progress_ctx ctx;

    stop_requested = 0;
    if (!param) {
        return -1;
    }
    list = object_field(env, param, "audioList", "Ljava/util/ArrayList;");
    out_name = object_field(env, param, "outputFileName", "Ljava/lang/String;");
    if (!list || !out_name) {
        return -1;
    }
    list_cls = (*env)->GetObjectClass(env, list);
    count = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, list_cls, "size", "()I"));
    items = calloc(count > 0 ? count : 1, sizeof(cut_mix_item));
    names = calloc(count > 0 ? count : 1, sizeof(jstring));
    if (!items || !names) {
        free(items);
        free(names);
        return -1;
    }
    for (i = 0; i < count; i++) {
        jobject item = (*env)->CallObjectMethod(env, list,
                (*env)->GetMethodID(env, list_cls, "get", "(I)Ljava/lang/Object;"), i);
        jclass item_cls = (*env)->GetObjectClass(env, item);
        names[i] = object_field(env, item, "wavFileName", "Ljava/lang/String;");
        if (!names[i]) {
            goto done;
        }
        items[i].path = (*env)->GetStringUTFChars(env, names[i], NULL);
        items[i].start_ms = int_field(env, item, "composeStartMs");
        items[i].volume = (*env)->GetFloatField(env, item,
                (*env)->GetFieldID(env, item_cls, "audioVolume", "F"));
        (*env)->DeleteLocalRef(env, item_cls);
        (*env)->DeleteLocalRef(env, item);
    }
    ctx.env = env;
    ctx.utils = self;
    ctx.deal_percent = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "dealPercent", "(II)V");
    out_path = (*env)->GetStringUTFChars(env, out_name, NULL);
    result = cut_mix(items, count, out_path, int_field(env, param, "durationMs"),
                     int_field(env, param, "outputSampleRate"), int_field(env, param, "outputChannels"),
                     report, &ctx, &stop_requested);
    (*env)->ReleaseStringUTFChars(env, out_name, out_path);
done:
    for (i = 0; i < count; i++) {
        if (items[i].path) {
            (*env)->ReleaseStringUTFChars(env, names[i], items[i].path);
        }
    }
    free(items);
    free(names);
    return result;
}

JNIEXPORT jint JNICALL FN(stopRun)(JNIEnv *env, jobject self, jint ignore_no_video) {
    stop_requested = 1;
    return 0;
}
