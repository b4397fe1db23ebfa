#include "net_binder.h"

#include <pthread.h>
#include <stdint.h>
#include <string.h>

static pthread_mutex_t registry_lock = PTHREAD_MUTEX_INITIALIZER;
static struct acceptor *registry = NULL;

void net_binder_register_acceptor(struct acceptor *acceptor)
{
    pthread_mutex_lock(&registry_lock);
    acceptor->next = registry;
    registry = acceptor;
    pthread_mutex_unlock(&registry_lock);
}

void net_binder_unregister_acceptor(struct acceptor *acceptor)
{
    pthread_mutex_lock(&registry_lock);
    for (struct acceptor **p = &registry; *p != NULL; p = &(*p)->next) {
        if (*p == acceptor) {
            *p = acceptor->next;
            break;
        }
    }
    pthread_mutex_unlock(&registry_lock);
}

JNIEXPORT jlong JNICALL Java_com_beltetec_framework_net_binder_Acceptor_nativeGetAcceptorHandle(JNIEnv *env, jclass clazz, jbyteArray server_name)
{
    jsize len = server_name == NULL ? 0 : (*env)->GetArrayLength(env, server_name);
    jbyte *name = server_name == NULL ? NULL : (*env)->GetByteArrayElements(env, server_name, NULL);
    struct acceptor *found = NULL;
    pthread_mutex_lock(&registry_lock);
    for (struct acceptor *a = registry; a != NULL; a = a->next) {
        if (a->name_len == (size_t) len && (len == 0 || memcmp(a->name, name, len) == 0)) {
            found = a;
            break;
        }
    }
    pthread_mutex_unlock(&registry_lock);
    if (name != NULL) {
        (*env)->ReleaseByteArrayElements(env, server_name, name, JNI_ABORT);
    }
    return (jlong) (intptr_t) found;
}

JNIEXPORT jint JNICALL Java_com_beltetec_framework_net_binder_Acceptor_nativeGetNewConnId(JNIEnv *env, jclass clazz, jlong accept_handle)
{
    struct acceptor *acceptor = (struct acceptor *) (intptr_t) accept_handle;
    pthread_mutex_lock(&registry_lock);
    jint id = ++acceptor->last_id;
    pthread_mutex_unlock(&registry_lock);
    return id;
}

JNIEXPORT void JNICALL Java_com_beltetec_framework_net_binder_Acceptor_nativePreNewConnection(JNIEnv *env, jclass clazz, jlong accept_handle, jint connect_id, jobject object)
{
    struct acceptor *acceptor = (struct acceptor *) (intptr_t) accept_handle;
    acceptor->pre_new_connection(env, acceptor, connect_id, object);
}

JNIEXPORT void JNICALL Java_com_beltetec_framework_net_binder_Acceptor_nativePostNewConnection(JNIEnv *env, jclass clazz, jlong accept_handle, jint connect_id)
{
    struct acceptor *acceptor = (struct acceptor *) (intptr_t) accept_handle;
    acceptor->post_new_connection(env, acceptor, connect_id);
}

JNIEXPORT void JNICALL Java_com_beltetec_framework_net_binder_Connector_nativeNewConnection(JNIEnv *env, jclass clazz, jlong callback, jlong connector_handle, jobject connection)
{
    ((net_binder_new_connection) (intptr_t) callback)(env, connector_handle, connection);
}

JNIEXPORT void JNICALL Java_com_beltetec_framework_net_binder_Connector_nativeConnectFailed(JNIEnv *env, jclass clazz, jlong callback, jlong connector_handle)
{
    ((net_binder_connect_failed) (intptr_t) callback)(env, connector_handle);
}

JNIEXPORT void JNICALL Java_com_beltetec_framework_net_binder_Connection_nativeOnMessage(JNIEnv *env, jclass clazz, jlong callback, jlong conn_handle, jint conn_id, jbyteArray data)
{
    ((net_binder_on_message) (intptr_t) callback)(env, conn_handle, conn_id, data);
}

JNIEXPORT void JNICALL Java_com_beltetec_framework_net_binder_Connection_nativeOnFd(JNIEnv *env, jclass clazz, jlong callback, jlong conn_handle, jint conn_id, jint fd, jbyteArray key)
{
    ((net_binder_on_fd) (intptr_t) callback)(env, conn_handle, conn_id, fd, key);
}

JNIEXPORT void JNICALL Java_com_beltetec_framework_net_binder_Connection_nativeRemoveConnection(JNIEnv *env, jclass clazz, jlong callback, jlong conn_handle, jint conn_id)
{
    ((net_binder_remove_connection) (intptr_t) callback)(env, conn_handle, conn_id);
}
