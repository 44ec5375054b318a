/*
 * Stand-in for the SBRC native library (libsbrc.so): the wire format, sockets and settings shared
 * by the phone half (client.c) and the TV half (server.c). See wire.h.
 */
#include "wire.h"

#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

JavaVM *g_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void grow(buf_t *b, size_t more) {
    if (b->n + more > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (cap < b->n + more) cap *= 2;
        b->d = realloc(b->d, cap);
        b->cap = cap;
    }
}

void b_u8(buf_t *b, int v) { grow(b, 1); b->d[b->n++] = (uint8_t) v; }
void b_i16(buf_t *b, int v) { b_u8(b, v >> 8); b_u8(b, v); }
void b_i32(buf_t *b, int32_t v) { b_i16(b, (int) (v >> 16)); b_i16(b, v & 0xffff); }
void b_i64(buf_t *b, int64_t v) { b_i32(b, (int32_t) (v >> 32)); b_i32(b, (int32_t) v); }
void b_f32(buf_t *b, float v) { int32_t i; memcpy(&i, &v, 4); b_i32(b, i); }
void b_f64(buf_t *b, double v) { int64_t i; memcpy(&i, &v, 8); b_i64(b, i); }

void b_mem(buf_t *b, const void *p, int32_t len) {
    b_i32(b, len);
    if (len > 0) { grow(b, len); memcpy(b->d + b->n, p, len); b->n += len; }
}

void b_jstr(buf_t *b, JNIEnv *env, jstring s) {
    if (!s) { b_i32(b, -1); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    b_mem(b, c, (int32_t) strlen(c));
    (*env)->ReleaseStringUTFChars(env, s, c);
}

void b_jbytes(buf_t *b, JNIEnv *env, jbyteArray a) {
    if (!a) { b_i32(b, -1); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    b_i32(b, n);
    grow(b, n);
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) (b->d + b->n));
    b->n += n;
}

void b_frame(buf_t *b, int type) { b->n = 0; b_i32(b, 0); b_u8(b, type); }
void b_free(buf_t *b) { free(b->d); b->d = NULL; b->n = b->cap = 0; }

static int need(rd_t *r, size_t n) {
    if (r->bad || (size_t) (r->end - r->p) < n) { r->bad = 1; return 0; }
    return 1;
}
int r_u8(rd_t *r) { return need(r, 1) ? *r->p++ : 0; }
int r_i16(rd_t *r) { int hi = r_u8(r); return (int16_t) ((hi << 8) | r_u8(r)); }
int32_t r_i32(rd_t *r) { uint32_t hi = (uint16_t) r_i16(r); return (int32_t) ((hi << 16) | (uint16_t) r_i16(r)); }
int64_t r_i64(rd_t *r) { uint64_t hi = (uint32_t) r_i32(r); return (int64_t) ((hi << 32) | (uint32_t) r_i32(r)); }
float r_f32(rd_t *r) { int32_t i = r_i32(r); float v; memcpy(&v, &i, 4); return v; }
double r_f64(rd_t *r) { int64_t i = r_i64(r); double v; memcpy(&v, &i, 8); return v; }

int32_t r_mem(rd_t *r, const uint8_t **p) {
    int32_t n = r_i32(r);
    if (n < 0 || !need(r, n)) { *p = NULL; return -1; }
    *p = r->p;
    r->p += n;
    return n;
}

char *r_cstr(rd_t *r) {
    const uint8_t *p;
    int32_t n = r_mem(r, &p);
    if (n < 0) return NULL;
    char *s = malloc(n + 1);
    memcpy(s, p, n);
    s[n] = 0;
    return s;
}

jstring r_jstr(rd_t *r, JNIEnv *env) {
    char *s = r_cstr(r);
    if (!s) return NULL;
    jstring j = (*env)->NewStringUTF(env, s);
    free(s);
    return j;
}

jbyteArray r_jbytes(rd_t *r, JNIEnv *env) {
    const uint8_t *p;
    int32_t n = r_mem(r, &p);
    if (n < 0) return NULL;
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p);
    return a;
}

int send_frame(int fd, buf_t *b) {
    uint32_t len = htonl((uint32_t) (b->n - 4));
    memcpy(b->d, &len, 4);
    size_t off = 0;
    while (off < b->n) {
        ssize_t w = send(fd, b->d + off, b->n - off, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) return -1;
        off += (size_t) w;
    }
    return 0;
}

int fill(int fd, buf_t *rb) {
    grow(rb, 65536);
    ssize_t n = recv(fd, rb->d + rb->n, rb->cap - rb->n, 0);
    if (n < 0 && (errno == EINTR || errno == EAGAIN)) return 0;
    if (n <= 0) return -1;
    rb->n += (size_t) n;
    return 0;
}

int next_frame(buf_t *rb, size_t *off, int *type, rd_t *r) {
    if (rb->n - *off < 5) return 0;
    uint32_t len;
    memcpy(&len, rb->d + *off, 4);
    len = ntohl(len);
    if (len < 1 || len > SBRC_MAX_FRAME) { *type = -1; return 1; }
    if (rb->n - *off - 4 < len) return 0;
    *type = rb->d[*off + 4];
    r->p = rb->d + *off + 5;
    r->end = rb->d + *off + 4 + len;
    r->bad = 0;
    *off += 4 + len;
    return 1;
}

void compact(buf_t *rb, size_t *off) {
    memmove(rb->d, rb->d + *off, rb->n - *off);
    rb->n -= *off;
    *off = 0;
}

static jstring get_prop(JNIEnv *env, const char *name) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, m, key);
    check_exc(env);
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, sys);
    return v;
}

void prop_str(JNIEnv *env, const char *name, const char *def, char *out, size_t outlen) {
    jstring v = get_prop(env, name);
    if (!v) { snprintf(out, outlen, "%s", def); return; }
    const char *c = (*env)->GetStringUTFChars(env, v, NULL);
    snprintf(out, outlen, "%s", c);
    (*env)->ReleaseStringUTFChars(env, v, c);
    (*env)->DeleteLocalRef(env, v);
}

int prop_int(JNIEnv *env, const char *name, int def) {
    char s[32];
    prop_str(env, name, "", s, sizeof s);
    return s[0] ? atoi(s) : def;
}

int64_t now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* a blocking TCP connection to ip (host order) within timeout_ms, or -1 */
int connect_to(uint32_t ip, int port, int timeout_ms) {
    int fd = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (fd < 0) return -1;
    struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = htons(port),
                             .sin_addr.s_addr = htonl(ip) };
    int fl = fcntl(fd, F_GETFL);
    fcntl(fd, F_SETFL, fl | O_NONBLOCK);
    int rc = connect(fd, (struct sockaddr *) &a, sizeof a);
    if (rc < 0 && errno == EINPROGRESS) {
        struct pollfd p = { fd, POLLOUT, 0 };
        int err = 0;
        socklen_t el = sizeof err;
        if (poll(&p, 1, timeout_ms) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) == 0
            && err == 0) rc = 0;
    }
    if (rc < 0) { close(fd); return -1; }
    fcntl(fd, F_SETFL, fl);
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    return fd;
}

JNIEnv *attach(JavaVM *vm) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK) return env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    return env;
}

/* a callback that throws must not stop the thread that made it */
void check_exc(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}
