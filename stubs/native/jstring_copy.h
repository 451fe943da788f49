/* Shared by the native stand-ins: copies a Java string into a C buffer, "" for null. */
#ifndef JSTRING_COPY_H
#define JSTRING_COPY_H

#include <jni.h>
#include <stdio.h>

static void copy_string(JNIEnv *env, jstring text, char *out, size_t size) {
    out[0] = 0;
    if (text == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    if (chars != NULL) {
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
}

#endif
