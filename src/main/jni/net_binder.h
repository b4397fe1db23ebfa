#ifndef NET_BINDER_H
#define NET_BINDER_H

#include <jni.h>
#include <stddef.h>

struct acceptor;

/* Callbacks handed to Connector and Connection as jlong; each gets the caller's handle back. */
typedef void (*net_binder_new_connection)(JNIEnv *env, jlong connector_handle, jobject connection);
typedef void (*net_binder_connect_failed)(JNIEnv *env, jlong connector_handle);
typedef void (*net_binder_on_message)(JNIEnv *env, jlong conn_handle, jint conn_id, jbyteArray data);
typedef void (*net_binder_on_fd)(JNIEnv *env, jlong conn_handle, jint conn_id, jint fd, jbyteArray key);
typedef void (*net_binder_remove_connection)(JNIEnv *env, jlong conn_handle, jint conn_id);

/* The acceptor's owner: pre runs before the connector hears of the connection, post after. */
typedef void (*net_binder_pre_new_connection)(JNIEnv *env, struct acceptor *acceptor, jint conn_id, jobject connection);
typedef void (*net_binder_post_new_connection)(JNIEnv *env, struct acceptor *acceptor, jint conn_id);

struct acceptor {
    const char *name;
    size_t name_len;
    jint last_id;
    net_binder_pre_new_connection pre_new_connection;
    net_binder_post_new_connection post_new_connection;
    struct acceptor *next;
};

/* Puts a listening acceptor into the registry, where Acceptor finds it by name. */
void net_binder_register_acceptor(struct acceptor *acceptor);
void net_binder_unregister_acceptor(struct acceptor *acceptor);

#endif
