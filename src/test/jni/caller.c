/* The native caller of the tests and the README's example: what an app's native code does with net_binder. */
#include "net_binder.h"

#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static jclass caller_class;
static jmethodID report;

/* Hands every event to NativeCaller.report, where the test reads it. */
static void report_event(JNIEnv *env, const char *what, jlong handle, jint conn_id, jint fd, jbyteArray data, jobject connection)
{
    jstring name = (*env)->NewStringUTF(env, what);
    (*env)->CallStaticVoidMethod(env, caller_class, report, name, handle, conn_id, fd, data, connection);
    (*env)->DeleteLocalRef(env, name);
}

static void on_message(JNIEnv *env, jlong conn_handle, jint conn_id, jbyteArray data)
{
    report_event(env, "message", conn_handle, conn_id, -1, data, NULL);
}

static void on_fd(JNIEnv *env, jlong conn_handle, jint conn_id, jint fd, jbyteArray key)
{
    report_event(env, "fd", conn_handle, conn_id, fd, key, NULL);
}

static void remove_connection(JNIEnv *env, jlong conn_handle, jint conn_id)
{
    report_event(env, "remove", conn_handle, conn_id, -1, NULL, NULL);
}

static void call_setter(JNIEnv *env, jobject object, const char *setter, jlong value)
{
    jclass clazz = (*env)->GetObjectClass(env, object);
    (*env)->CallVoidMethod(env, object, (*env)->GetMethodID(env, clazz, setter, "(J)V"), value);
    (*env)->DeleteLocalRef(env, clazz);
}

/* Gives a new Connection its handle and callbacks before anything can arrive on it. */
static void set_up_connection(JNIEnv *env, jobject connection, jlong conn_handle)
{
    call_setter(env, connection, "setConnHandle", conn_handle);
    call_setter(env, connection, "setNativeOnMessageCallback", (jlong) (intptr_t) on_message);
    call_setter(env, connection, "setNativeOnFdCallback", (jlong) (intptr_t) on_fd);
    call_setter(env, connection, "setNativeRemoveConnectionCallback", (jlong) (intptr_t) remove_connection);
}

static void new_connection(JNIEnv *env, jlong connector_handle, jobject connection)
{
    set_up_connection(env, connection, connector_handle);
    report_event(env, "connected", connector_handle, 0, -1, NULL, connection);
}

static void connect_failed(JNIEnv *env, jlong connector_handle)
{
    report_event(env, "failed", connector_handle, 0, -1, NULL, NULL);
}

/* The acceptor's own address is the handle of the connections it accepts. */
static void pre_new_connection(JNIEnv *env, struct acceptor *acceptor, jint conn_id, jobject connection)
{
    set_up_connection(env, connection, (jlong) (intptr_t) acceptor);
    report_event(env, "pre", (jlong) (intptr_t) acceptor, conn_id, -1, NULL, connection);
}

static void post_new_connection(JNIEnv *env, struct acceptor *acceptor, jint conn_id)
{
    report_event(env, "post", (jlong) (intptr_t) acceptor, conn_id, -1, NULL, NULL);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    caller_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/beltetec/framework/net/binder/NativeCaller"));
    report = (*env)->GetStaticMethodID(env, caller_class, "report", "(Ljava/lang/String;JII[BLjava/lang/Object;)V");
    return JNI_VERSION_1_6;
}

JNIEXPORT jlong JNICALL Java_com_beltetec_framework_net_binder_NativeCaller_registerAcceptor(JNIEnv *env, jclass clazz, jstring name)
{
    struct acceptor *acceptor = calloc(1, sizeof(*acceptor));
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    acceptor->name = strdup(chars);
    acceptor->name_len = strlen(chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    acceptor->pre_new_connection = pre_new_connection;
    acceptor->post_new_connection = post_new_connection;
    net_binder_register_acceptor(acceptor);
    return (jlong) (intptr_t) acceptor;
}

JNIEXPORT void JNICALL Java_com_beltetec_framework_net_binder_NativeCaller_unregisterAcceptor(JNIEnv *env, jclass clazz, jlong handle)
{
    struct acceptor *acceptor = (struct acceptor *) (intptr_t) handle;
    net_binder_unregister_acceptor(acceptor);
    free((void *) acceptor->name);
    free(acceptor);
}

JNIEXPORT void JNICALL Java_com_beltetec_framework_net_binder_NativeCaller_setUpConnector(JNIEnv *env, jclass clazz, jobject connector)
{
    call_setter(env, connector, "setNativeNewConnectionCallback", (jlong) (intptr_t) new_connection);
    call_setter(env, connector, "setNativeConnectFailedCallback", (jlong) (intptr_t) connect_failed);
}
