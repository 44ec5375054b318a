/*
 * Stand-in for the SBRC native library (libsbrc.so), phone half: the natives that
 * bravoro.sbrc.client.SbrcClient declares. Each client has one thread that receives discovery
 * answers and the TV's messages and calls the client's report* and on* methods; the client's
 * calls go out to the TV it is connected to. Wire format: wire.h.
 */
#include "wire.h"

#include <arpa/inet.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdarg.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define JNI(name) JNICALL Java_bravoro_sbrc_client_SbrcClient_##name
#define MAX_PENDING 256

enum { S_DISCONNECTED = 0, S_WAITING, S_CONNECTED, S_IDENTIFYING };  /* ConnectionState */
enum { D_PEER = 0, D_LOCAL = 1, D_TIMEOUT = 4 };                     /* DisconnectReason */
enum { O_UNKNOWN = 0, O_PING = 4, O_SCAN = 5 };                      /* DiscoveryOrigin */
enum { K_TIMEOUT = 1, K_DISCONNECTED = 2 };                          /* AsyncRequest codes */
#define ORDER_REPLY 0x6f70   /* PaymentOrderRequest.kPaymentOrderTypeCode */
#define CONFIRM_REPLY 0x6370 /* PaymentOrderRequest.kPaymentConfirmTypeCode */

typedef struct { int id; int64_t deadline; int code; } pending_t; /* code: the answer at deadline */

typedef struct phone {
    jobject self;
    jclass app_cls, progress_cls;
    jmethodID m_available, m_icon, m_disconnect, m_share, m_order, m_mode, m_async, m_connect,
        m_toggle[3], m_vibrate, m_avatar, m_confirm, m_app_update, m_blank, m_start_input,
        m_end_input, m_app_new, m_progress_new;
    pthread_t th;
    int running, started, wake[2], udp, fd, state, local_close, bye_reason, origin;
    uint32_t ip;
    int port;
    jlong msb, lsb, umsb, ulsb;
    char *nick, *features, *server_features;
    int maj, min, rev;
    double w, h;
    int next_id;
    pending_t pend[MAX_PENDING];
    int npend;
    buf_t rb;
    size_t off;
    struct phone *next;
} phone_t;

static pthread_mutex_t mu = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static phone_t *live;

/* takes the lock and returns the client, or returns NULL unlocked once it is destroyed */
static phone_t *lock_phone(jlong ptr) {
    pthread_mutex_lock(&mu);
    for (phone_t *p = live; p; p = p->next)
        if ((jlong) (intptr_t) p == ptr) return p;
    pthread_mutex_unlock(&mu);
    return NULL;
}
#define LOCKED(ptr, ...) phone_t *p = lock_phone(ptr); if (!p) return __VA_ARGS__
#define UNLOCK() pthread_mutex_unlock(&mu)

/* sends a frame when a session is open (identifying or connected); call with the lock held */
static int send_tv(phone_t *p, buf_t *b) {
    int rc = p->fd >= 0 ? send_frame(p->fd, b) : -1;
    b_free(b);
    return rc;
}

static void put_profile(phone_t *p, buf_t *b) {
    b_u8(b, p->maj); b_u8(b, p->min); b_u8(b, p->rev);
    b_mem(b, p->features, p->features ? (int32_t) strlen(p->features) : -1);
    b_f64(b, p->w); b_f64(b, p->h);
}

static void send_identity(phone_t *p) {
    if (p->state != S_CONNECTED) return;
    buf_t b = {0};
    b_frame(&b, P_IDENTITY);
    b_i64(&b, p->umsb); b_i64(&b, p->ulsb);
    b_mem(&b, p->nick, p->nick ? (int32_t) strlen(p->nick) : -1);
    send_tv(p, &b);
}

static void send_profile(phone_t *p) {
    if (p->state != S_CONNECTED) return;
    buf_t b = {0};
    b_frame(&b, P_PROFILE);
    put_profile(p, &b);
    send_tv(p, &b);
}

static char *dup_jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

/* reads INFO into the fields checkServer and reportServerAvailable hand over */
typedef struct {
    char *name;
    int version, width, height, dpi, channel, maj, min, rev, build, brand;
    int64_t msb, lsb;
} info_t;

static void read_info(rd_t *r, info_t *i) {
    i->name = r_cstr(r);
    i->version = r_i32(r);
    i->width = r_i32(r); i->height = r_i32(r); i->dpi = r_i32(r);
    i->channel = r_u8(r); i->maj = r_u8(r); i->min = r_u8(r); i->rev = r_u8(r);
    i->build = r_i32(r);
    i->brand = r_i16(r);
    i->msb = r_i64(r); i->lsb = r_i64(r);
}

/* a one-shot session: sends PROBE or ICON and waits for the one frame that answers it */
static int one_shot(uint32_t ip, int port, int ask, int expect, buf_t *rb, rd_t *r) {
    int fd = connect_to(ip, port, 3000);
    if (fd < 0) return -1;
    buf_t b = {0};
    b_frame(&b, ask);
    int ok = send_frame(fd, &b) == 0;
    b_free(&b);
    size_t off = 0;
    int type = -1;
    int64_t until = now_ms() + 5000;
    while (ok) {
        if (next_frame(rb, &off, &type, r)) break;
        struct pollfd pf = { fd, POLLIN, 0 };
        int left = (int) (until - now_ms());
        if (left <= 0 || poll(&pf, 1, left) != 1 || fill(fd, rb) < 0) ok = 0;
    }
    close(fd);
    return ok && type == expect && !r->bad ? 0 : -1;
}

/* ---------------------------------------------------------------- the client thread */

static void call(JNIEnv *env, phone_t *p, jmethodID m, ...) {
    va_list ap;
    va_start(ap, m);
    (*env)->CallVoidMethodV(env, p->self, m, ap);
    va_end(ap);
    check_exc(env);
}

static void on_discovery(JNIEnv *env, phone_t *p) {
    uint8_t in[2048];
    struct sockaddr_in from;
    socklen_t fl = sizeof from;
    ssize_t n = recvfrom(p->udp, in, sizeof in, 0, (struct sockaddr *) &from, &fl);
    if (n < 7 || memcmp(in, "SBRC", 4) != 0 || in[4] != 2) return;
    rd_t r = { in + 5, in + n, 0 };
    int port = (uint16_t) r_i16(&r);
    info_t i;
    read_info(&r, &i);
    if (!r.bad) {
        pthread_mutex_lock(&mu);
        int origin = p->origin;
        UNLOCK();
        jstring name = (*env)->NewStringUTF(env, i.name ? i.name : "");
        call(env, p, p->m_available, name, (jint) ntohl(from.sin_addr.s_addr), port, i.version,
             i.width, i.height, i.dpi, (jbyte) i.channel, (jbyte) i.maj, (jbyte) i.min,
             (jbyte) i.rev, i.build, (jshort) i.brand, (jbyte) origin, (jlong) i.msb,
             (jlong) i.lsb);
        (*env)->DeleteLocalRef(env, name);
    }
    free(i.name);
}

static void on_closed(JNIEnv *env, phone_t *p);

static void do_connect(JNIEnv *env, phone_t *p) {
    pthread_mutex_lock(&mu);
    int open = p->fd >= 0;
    if (open) p->local_close = 1, p->state = S_WAITING; /* connect() was called again meanwhile */
    UNLOCK();
    if (open) on_closed(env, p); /* the session this connection replaces */
    pthread_mutex_lock(&mu);
    uint32_t ip = p->ip;
    int port = p->port;
    UNLOCK();
    int fd = connect_to(ip, port, 3000);
    pthread_mutex_lock(&mu);
    if (fd < 0 || p->state != S_WAITING) {
        if (fd >= 0) close(fd);
        int failed = p->state == S_WAITING;
        p->state = S_DISCONNECTED;
        UNLOCK();
        if (failed) call(env, p, p->m_disconnect, D_TIMEOUT);
        return;
    }
    p->fd = fd;
    p->local_close = 0;
    p->bye_reason = -1;
    p->state = S_IDENTIFYING;
    p->rb.n = p->off = 0;
    buf_t b = {0};
    b_frame(&b, P_HELLO);
    b_i64(&b, p->msb); b_i64(&b, p->lsb); b_i64(&b, p->umsb); b_i64(&b, p->ulsb);
    b_mem(&b, p->nick, p->nick ? (int32_t) strlen(p->nick) : -1);
    put_profile(p, &b);
    b_u8(&b, 1); /* platform: Android */
    send_tv(p, &b);
    UNLOCK();
}

static void on_closed(JNIEnv *env, phone_t *p) {
    pthread_mutex_lock(&mu);
    close(p->fd);
    p->fd = -1;
    if (p->state != S_WAITING) p->state = S_DISCONNECTED; /* unless a new connection is due */
    int reason = p->local_close ? D_LOCAL : p->bye_reason >= 0 ? p->bye_reason : D_PEER;
    pending_t gone[MAX_PENDING];
    int ngone = p->npend;
    memcpy(gone, p->pend, sizeof(pending_t) * ngone);
    p->npend = 0;
    free(p->server_features);
    p->server_features = NULL;
    UNLOCK();
    for (int i = 0; i < ngone; i++) call(env, p, p->m_async, gone[i].id, K_DISCONNECTED, NULL);
    call(env, p, p->m_disconnect, reason);
}

static jobject reply_value(JNIEnv *env, phone_t *p, int kind, rd_t *r) {
    switch (kind) {
    case V_BYTES:
        return r_jbytes(r, env);
    case V_APPS: {
        int n = r_i32(r);
        if (n < 0 || r->bad) return NULL;
        jobjectArray apps = (*env)->NewObjectArray(env, n, p->app_cls, NULL);
        for (int i = 0; i < n && !r->bad; i++) {
            jstring name = r_jstr(r, env), pkg = r_jstr(r, env), launch = r_jstr(r, env);
            jint version = r_i32(r);
            jboolean hidden = r_u8(r), system = r_u8(r);
            jobject a = (*env)->NewObject(env, p->app_cls, p->m_app_new, name, pkg, launch,
                                          version, hidden, system);
            (*env)->SetObjectArrayElement(env, apps, i, a);
            (*env)->DeleteLocalRef(env, a);
        }
        return apps;
    }
    case V_PROGRESS: {
        jlong done = r_i64(r), total = r_i64(r);
        return (*env)->NewObject(env, p->progress_cls, p->m_progress_new, done, total,
                                 (jbyte) r_u8(r));
    }
    default:
        return NULL;
    }
}

static void on_frame(JNIEnv *env, phone_t *p, int type, rd_t *r) {
    switch (type) {
    case T_WELCOME:
        pthread_mutex_lock(&mu);
        free(p->server_features);
        p->server_features = r_cstr(r);
        p->state = S_CONNECTED;
        UNLOCK();
        call(env, p, p->m_connect);
        break;
    case T_REPLY: {
        jint id = r_i32(r), err = r_i32(r);
        jobject value = reply_value(env, p, r_u8(r), r);
        pthread_mutex_lock(&mu);
        for (int i = 0; i < p->npend; i++)
            if (p->pend[i].id == id) { p->pend[i] = p->pend[--p->npend]; break; }
        UNLOCK();
        call(env, p, p->m_async, id, err, value);
        break;
    }
    case T_APPUPDATE: {
        jint kind = r_i32(r);
        call(env, p, p->m_app_update, kind, r_jstr(r, env));
        break;
    }
    case T_AVATAR_REQ: {
        jint id = r_i32(r), w = r_i16(r), h = r_i16(r);
        call(env, p, p->m_avatar, id, w, h, (jint) r_i16(r));
        break;
    }
    case T_SHARE_REQ: {
        jint id = r_i32(r), kind = r_u8(r), w = r_i16(r), h = r_i16(r);
        call(env, p, p->m_share, id, kind, r_jbytes(r, env), w, h);
        break;
    }
    case T_ORDER_REQ: {
        jint id = r_i32(r);
        call(env, p, p->m_order, id, r_jstr(r, env));
        break;
    }
    case T_CONFIRM_REQ: {
        jint id = r_i32(r);
        jlong merchant = r_i64(r), price = r_i64(r);
        jint order = r_i32(r);
        call(env, p, p->m_confirm, id, merchant, price, order, r_jstr(r, env));
        break;
    }
    case T_INPUT_REQ: {
        jint id = r_i32(r), kind = r_i32(r), options = r_i32(r);
        jstring hint = r_jstr(r, env), text = r_jstr(r, env);
        call(env, p, p->m_start_input, id, kind, options, hint, text);
        break;
    }
    case T_INPUT_END:
        call(env, p, p->m_end_input, r_i32(r));
        break;
    case T_UI_MODE: {
        jvalue a[14];
        for (int i = 0; i < 14; i++) {
            if (i % 7 == 6) a[i].z = (jboolean) (r_u8(r) != 0);
            else a[i].b = (jbyte) r_u8(r);
        }
        (*env)->CallVoidMethodA(env, p->self, p->m_mode, a);
        check_exc(env);
        break;
    }
    case T_TOGGLE: {
        int which = r_u8(r), on = r_u8(r);
        if (which < 3) call(env, p, p->m_toggle[which], (jboolean) on);
        break;
    }
    case T_VIBRATE:
        call(env, p, p->m_vibrate);
        break;
    case T_BLANK: {
        jint command = r_i32(r);
        call(env, p, p->m_blank, command, r_i32(r));
        break;
    }
    case T_BYE:
        pthread_mutex_lock(&mu);
        p->bye_reason = r_i32(r);
        UNLOCK();
        break;
    default:
        break;
    }
}

static void expire(JNIEnv *env, phone_t *p) {
    int64_t now = now_ms();
    for (;;) {
        int id = 0, code = 0, found = 0;
        pthread_mutex_lock(&mu);
        for (int i = 0; i < p->npend; i++)
            if (p->pend[i].deadline <= now) {
                id = p->pend[i].id;
                code = p->pend[i].code;
                p->pend[i] = p->pend[--p->npend];
                found = 1;
                break;
            }
        UNLOCK();
        if (!found) return;
        call(env, p, p->m_async, id, code, NULL);
    }
}

static void *run(void *arg) {
    phone_t *p = arg;
    JNIEnv *env = attach(g_vm);
    while (p->running) {
        struct pollfd pf[3];
        int timeout = -1;
        pthread_mutex_lock(&mu);
        int64_t now = now_ms();
        for (int i = 0; i < p->npend; i++) {
            int64_t left = p->pend[i].deadline - now;
            if (timeout < 0 || left < timeout) timeout = left < 0 ? 0 : (int) left;
        }
        int fd = p->fd;
        UNLOCK();
        pf[0] = (struct pollfd) { p->wake[0], POLLIN, 0 };
        pf[1] = (struct pollfd) { p->udp, POLLIN, 0 };
        pf[2] = (struct pollfd) { fd, POLLIN, 0 };
        if (poll(pf, fd >= 0 ? 3 : 2, timeout) < 0) continue;
        if (!p->running) break;
        (*env)->PushLocalFrame(env, 64);
        if (pf[0].revents & POLLIN) {
            char cmd[16];
            ssize_t n = read(p->wake[0], cmd, sizeof cmd);
            for (ssize_t i = 0; i < n; i++) if (cmd[i] == 'c') do_connect(env, p);
        }
        if (pf[1].revents & POLLIN) on_discovery(env, p);
        pthread_mutex_lock(&mu);
        int same = fd == p->fd;
        UNLOCK();
        if (fd >= 0 && same && pf[2].revents) {
            int closed = fill(fd, &p->rb) < 0;
            int type;
            rd_t r;
            while (!closed && next_frame(&p->rb, &p->off, &type, &r)) {
                if (type < 0) { closed = 1; break; }
                (*env)->PushLocalFrame(env, 64);
                on_frame(env, p, type, &r);
                (*env)->PopLocalFrame(env, NULL);
            }
            compact(&p->rb, &p->off);
            if (closed) on_closed(env, p);
        }
        expire(env, p);
        (*env)->PopLocalFrame(env, NULL);
    }
    return NULL;
}

/* ---------------------------------------------------------------- natives */

JNIEXPORT jlong JNI(create)(JNIEnv *env, jclass k) {
    (void) env; (void) k;
    phone_t *p = calloc(1, sizeof *p);
    p->fd = -1;
    p->bye_reason = -1;
    p->w = 320;
    p->h = 480;
    p->next_id = 1;
    FILE *rnd = fopen("/dev/urandom", "rb");
    if (!rnd || fread(&p->msb, 8, 1, rnd) != 1 || fread(&p->lsb, 8, 1, rnd) != 1)
        p->msb = now_ms(), p->lsb = (jlong) (intptr_t) p;
    if (rnd) fclose(rnd);
    p->udp = socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0);
    int one = 1;
    setsockopt(p->udp, SOL_SOCKET, SO_BROADCAST, &one, sizeof one);
    if (pipe(p->wake) < 0) p->wake[0] = p->wake[1] = -1;
    pthread_mutex_lock(&mu);
    p->next = live;
    live = p;
    UNLOCK();
    return (jlong) (intptr_t) p;
}

JNIEXPORT jboolean JNICALL Java_bravoro_sbrc_client_SbrcClient_start(JNIEnv *env, jobject self,
                                                                      jlong ptr) {
    LOCKED(ptr, JNI_FALSE);
    if (p->started) { UNLOCK(); return JNI_TRUE; }
    p->self = (*env)->NewGlobalRef(env, self);
    jclass k = (*env)->GetObjectClass(env, self);
#define M(f, n, sig) p->f = (*env)->GetMethodID(env, k, n, sig)
    M(m_available, "reportServerAvailable", "(Ljava/lang/String;IIIIIIBBBBISBJJ)V");
    M(m_icon, "reportReceivedAppIcon", "([BII)V");
    M(m_disconnect, "reportDisconnect", "(I)V");
    M(m_share, "reportShareRequest", "(II[BII)V");
    M(m_order, "reportPaymentOrderRequest", "(ILjava/lang/String;)V");
    M(m_mode, "reportUserInterfaceModeChange", "(BBBBBBZBBBBBBZ)V");
    M(m_async, "onAsyncResponse", "(IILjava/lang/Object;)V");
    M(m_connect, "onConnect", "()V");
    M(m_toggle[0], "onToggleShakeDetector", "(Z)V");
    M(m_toggle[1], "onToggleAccelerometer", "(Z)V");
    M(m_toggle[2], "onToggleMotionDetector", "(Z)V");
    M(m_vibrate, "onVibrate", "()V");
    M(m_avatar, "onAvatarRequest", "(IIII)V");
    M(m_confirm, "onPaymentConfirmRequest", "(IJJILjava/lang/String;)V");
    M(m_app_update, "onAppUpdate", "(ILjava/lang/String;)V");
    M(m_blank, "onBlankSystemCommand", "(II)V");
    M(m_start_input, "onStartInputText", "(IIILjava/lang/String;Ljava/lang/String;)V");
    M(m_end_input, "onEndInputText", "(I)V");
#undef M
    jclass a = (*env)->FindClass(env, "bravoro/sbrc/client/AppInfo");
    p->app_cls = (*env)->NewGlobalRef(env, a);
    p->m_app_new = (*env)->GetMethodID(env, a, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IZZ)V");
    jclass g = (*env)->FindClass(env, "bravoro/sbrc/client/InstallProgress");
    p->progress_cls = (*env)->NewGlobalRef(env, g);
    p->m_progress_new = (*env)->GetMethodID(env, g, "<init>", "(JJB)V");
    p->running = p->started = 1;
    int ok = pthread_create(&p->th, NULL, run, p) == 0;
    UNLOCK();
    return ok;
}

JNIEXPORT void JNI(destroy)(JNIEnv *env, jclass k, jlong ptr) {
    (void) k;
    LOCKED(ptr);
    for (phone_t **q = &live; *q; q = &(*q)->next)
        if (*q == p) { *q = p->next; break; }
    p->running = 0;
    if (write(p->wake[1], "q", 1) < 0) {}
    UNLOCK();
    if (p->started && !pthread_equal(p->th, pthread_self())) {
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_sec += 5;
        if (pthread_timedjoin_np(p->th, NULL, &until) != 0) pthread_detach(p->th);
    }
    int fds[4] = { p->fd, p->udp, p->wake[0], p->wake[1] };
    for (int i = 0; i < 4; i++) if (fds[i] >= 0) close(fds[i]);
    if (p->self) {
        (*env)->DeleteGlobalRef(env, p->self);
        (*env)->DeleteGlobalRef(env, p->app_cls);
        (*env)->DeleteGlobalRef(env, p->progress_cls);
    }
    free(p->nick); free(p->features); free(p->server_features);
    b_free(&p->rb);
    free(p);
}

JNIEXPORT jint JNI(connectionState)(JNIEnv *env, jclass k, jlong ptr) {
    (void) env; (void) k;
    LOCKED(ptr, S_DISCONNECTED);
    int state = p->state;
    UNLOCK();
    return state;
}

/* the IPv4 address in the low and the port in the high 32 bits */
JNIEXPORT jlong JNI(serverAddress)(JNIEnv *env, jclass k, jlong ptr) {
    (void) env; (void) k;
    LOCKED(ptr, 0);
    jlong v = (jlong) p->ip | ((jlong) p->port << 32);
    UNLOCK();
    return v;
}

JNIEXPORT void JNI(setDeviceId)(JNIEnv *env, jclass k, jlong ptr, jlong msb, jlong lsb) {
    (void) env; (void) k;
    LOCKED(ptr);
    p->msb = msb; p->lsb = lsb; /* the TV learns it with the next connection */
    UNLOCK();
}

JNIEXPORT void JNI(setUserId)(JNIEnv *env, jclass k, jlong ptr, jlong msb, jlong lsb,
                              jstring nick) {
    (void) k;
    char *n = dup_jstr(env, nick);
    phone_t *p = lock_phone(ptr);
    if (!p) { free(n); return; }
    p->umsb = msb; p->ulsb = lsb;
    free(p->nick);
    p->nick = n;
    send_identity(p);
    UNLOCK();
}

JNIEXPORT void JNI(refreshIdentity)(JNIEnv *env, jclass k, jlong ptr) {
    (void) env; (void) k;
    LOCKED(ptr);
    send_identity(p);
    UNLOCK();
}

static void probe(JNIEnv *env, jlong ptr, int origin) {
    char host[64];
    prop_str(env, "sbrc.discovery.host", "255.255.255.255", host, sizeof host);
    int port = prop_int(env, "sbrc.discovery.port", SBRC_DEFAULT_DISCOVERY_PORT);
    struct sockaddr_in to = { .sin_family = AF_INET, .sin_port = htons(port) };
    if (inet_pton(AF_INET, host, &to.sin_addr) != 1) return;
    LOCKED(ptr);
    p->origin = origin;
    static const uint8_t ask[5] = { 'S', 'B', 'R', 'C', 1 };
    sendto(p->udp, ask, sizeof ask, 0, (struct sockaddr *) &to, sizeof to);
    UNLOCK();
}

JNIEXPORT void JNI(pingServers)(JNIEnv *env, jclass k, jlong ptr) {
    (void) k;
    probe(env, ptr, O_PING);
}

JNIEXPORT void JNI(scanServers)(JNIEnv *env, jclass k, jlong ptr) {
    (void) k;
    probe(env, ptr, O_SCAN);
}

JNIEXPORT jstring JNI(checkServer)(JNIEnv *env, jclass k, jint ip, jint port, jintArray ints,
                                   jshortArray shorts, jbyteArray bytes, jlongArray longs) {
    (void) k;
    buf_t rb = {0};
    rd_t r;
    info_t i = {0};
    jstring name = NULL;
    if (one_shot((uint32_t) ip, port, P_PROBE, T_INFO, &rb, &r) == 0) {
        read_info(&r, &i);
        if (!r.bad) {
            jint iv[5] = { i.version, i.width, i.height, i.dpi, i.build };
            jshort sv[1] = { (jshort) i.brand };
            jbyte bv[5] = { (jbyte) i.channel, (jbyte) i.maj, (jbyte) i.min, (jbyte) i.rev,
                            O_UNKNOWN };
            jlong lv[2] = { i.msb, i.lsb };
            (*env)->SetIntArrayRegion(env, ints, 0, 5, iv);
            (*env)->SetShortArrayRegion(env, shorts, 0, 1, sv);
            (*env)->SetByteArrayRegion(env, bytes, 0, 5, bv);
            (*env)->SetLongArrayRegion(env, longs, 0, 2, lv);
            name = (*env)->NewStringUTF(env, i.name ? i.name : "");
        }
        free(i.name);
    }
    b_free(&rb);
    return name;
}

/* asks the TV for its icon and hands it to reportReceivedAppIcon before returning */
JNIEXPORT void JNI(requestAppIcon)(JNIEnv *env, jclass k, jlong ptr, jint ip, jint port) {
    (void) k;
    LOCKED(ptr);
    jobject self = p->self ? (*env)->NewLocalRef(env, p->self) : NULL;
    jmethodID m = p->m_icon;
    UNLOCK();
    buf_t rb = {0};
    rd_t r;
    if (self && one_shot((uint32_t) ip, port, P_ICON, T_ICON, &rb, &r) == 0) {
        jbyteArray icon = r_jbytes(&r, env);
        if (icon) {
            (*env)->CallVoidMethod(env, self, m, icon, ip, port);
            check_exc(env);
        }
    }
    b_free(&rb);
}

JNIEXPORT void JNI(setScreenSize)(JNIEnv *env, jclass k, jlong ptr, jdouble w, jdouble h) {
    (void) env; (void) k;
    LOCKED(ptr);
    p->w = w; p->h = h;
    send_profile(p);
    UNLOCK();
}

JNIEXPORT void JNI(setVersion)(JNIEnv *env, jclass k, jlong ptr, jbyte maj, jbyte min, jbyte rev) {
    (void) env; (void) k;
    LOCKED(ptr);
    p->maj = (uint8_t) maj; p->min = (uint8_t) min; p->rev = (uint8_t) rev;
    send_profile(p);
    UNLOCK();
}

JNIEXPORT void JNI(setFeatures)(JNIEnv *env, jclass k, jlong ptr, jstring features) {
    (void) k;
    char *f = dup_jstr(env, features);
    phone_t *p = lock_phone(ptr);
    if (!p) { free(f); return; }
    free(p->features);
    p->features = f;
    send_profile(p);
    UNLOCK();
}

JNIEXPORT void JNI(connect)(JNIEnv *env, jclass k, jlong ptr, jint ip, jint port) {
    (void) env; (void) k;
    LOCKED(ptr);
    if (p->fd >= 0) p->local_close = 1; /* a new server replaces the current one */
    p->ip = (uint32_t) ip;
    p->port = port;
    p->state = S_WAITING;
    if (write(p->wake[1], "c", 1) < 0) {}
    UNLOCK();
}

JNIEXPORT void JNI(disconnect)(JNIEnv *env, jclass k, jlong ptr) {
    (void) env; (void) k;
    LOCKED(ptr);
    if (p->fd >= 0) {
        p->local_close = 1;
        shutdown(p->fd, SHUT_RDWR);
    } else {
        p->state = S_DISCONNECTED;
    }
    UNLOCK();
}

/* a message for the TV; dropped unless connected */
#define SEND(type)                                            \
    LOCKED(ptr);                                              \
    if (p->state != S_CONNECTED) { UNLOCK(); return; }        \
    buf_t b = {0};                                            \
    b_frame(&b, type)
#define DONE() send_tv(p, &b); UNLOCK()

JNIEXPORT void JNI(shake)(JNIEnv *env, jclass k, jlong ptr) {
    (void) env; (void) k;
    SEND(P_SHAKE);
    DONE();
}

JNIEXPORT void JNI(accelerometer)(JNIEnv *env, jclass k, jlong ptr, jfloat x, jfloat y, jfloat z) {
    (void) env; (void) k;
    SEND(P_ACCEL);
    b_f32(&b, x); b_f32(&b, y); b_f32(&b, z);
    DONE();
}

JNIEXPORT void JNI(motion)(JNIEnv *env, jclass k, jlong ptr, jfloat ax, jfloat ay, jfloat az,
                           jfloat gx, jfloat gy, jfloat gz, jfloat mx, jfloat my, jfloat mz,
                           jfloat vx, jfloat vy, jfloat vz, jfloat ox, jfloat oy, jfloat oz,
                           jfloat ow, jbyte available) {
    (void) env; (void) k;
    SEND(P_MOTION);
    float v[16] = { ax, ay, az, gx, gy, gz, mx, my, mz, vx, vy, vz, ox, oy, oz, ow };
    for (int i = 0; i < 16; i++) b_f32(&b, v[i]);
    b_u8(&b, available);
    DONE();
}

JNIEXPORT void JNI(touch)(JNIEnv *env, jclass k, jlong ptr, jint id, jdouble x, jdouble y,
                          jint phase) {
    (void) env; (void) k;
    SEND(P_TOUCH);
    b_i32(&b, id); b_f64(&b, x); b_f64(&b, y); b_u8(&b, phase);
    DONE();
}

JNIEXPORT void JNI(cancelAllTouches)(JNIEnv *env, jclass k, jlong ptr) {
    (void) env; (void) k;
    SEND(P_CANCEL_TOUCHES);
    DONE();
}

JNIEXPORT void JNI(buttonPress)(JNIEnv *env, jclass k, jlong ptr, jbyte button) {
    (void) env; (void) k;
    SEND(P_BUTTON);
    b_u8(&b, button);
    DONE();
}

JNIEXPORT void JNI(setServerName)(JNIEnv *env, jclass k, jlong ptr, jstring name) {
    (void) k;
    SEND(P_SETNAME);
    b_jstr(&b, env, name);
    DONE();
}

JNIEXPORT void JNI(sendText)(JNIEnv *env, jclass k, jlong ptr, jstring text) {
    (void) k;
    SEND(P_TEXT);
    b_jstr(&b, env, text);
    DONE();
}

JNIEXPORT void JNI(notifyNetworkReconfigured)(JNIEnv *env, jclass k, jlong ptr) {
    /* the sockets are not bound to an interface, so nothing needs to be reopened */
    (void) env; (void) k; (void) ptr;
}

JNIEXPORT void JNI(forceUserInterfaceMode)(JNIEnv *env, jclass k, jlong ptr, jbyte a, jbyte b0,
                                           jbyte c, jbyte d, jbyte rows, jbyte cols,
                                           jboolean landscape) {
    (void) env; (void) k;
    SEND(P_FORCE_MODE);
    b_u8(&b, a); b_u8(&b, b0); b_u8(&b, c); b_u8(&b, d);
    b_u8(&b, rows); b_u8(&b, cols); b_u8(&b, landscape != 0);
    DONE();
}

static void answer(jlong ptr, JNIEnv *env, jint id, jint status, jint extra, jbyteArray data,
                   jstring text) {
    SEND(P_ANSWER);
    b_i32(&b, id); b_i32(&b, status); b_i32(&b, extra);
    if (text) b_jstr(&b, env, text); else b_jbytes(&b, env, data);
    DONE();
}

JNIEXPORT void JNI(shareResult)(JNIEnv *env, jclass k, jlong ptr, jint id, jint method) {
    (void) k;
    answer(ptr, env, id, 0, method, NULL, NULL);
}

JNIEXPORT void JNI(avatarResult)(JNIEnv *env, jclass k, jlong ptr, jint id, jint status,
                                 jbyteArray png) {
    (void) k;
    answer(ptr, env, id, status, 0, png, NULL);
}

JNIEXPORT void JNI(paymentOrderResult)(JNIEnv *env, jclass k, jlong ptr, jint id, jint status,
                                       jstring message) {
    (void) k;
    answer(ptr, env, id, status, ORDER_REPLY, NULL, message);
}

JNIEXPORT void JNI(paymentConfirmResult)(JNIEnv *env, jclass k, jlong ptr, jint id, jint status,
                                         jstring message) {
    (void) k;
    answer(ptr, env, id, status, CONFIRM_REPLY, NULL, message);
}

JNIEXPORT void JNI(inputTextResult)(JNIEnv *env, jclass k, jlong ptr, jint id, jint err,
                                    jstring text, jint cursor, jboolean update) {
    (void) k;
    SEND(P_INPUT);
    b_i32(&b, id); b_i32(&b, err);
    b_jstr(&b, env, text);
    b_i32(&b, cursor); b_u8(&b, update != 0);
    DONE();
}

JNIEXPORT jstring JNI(getServerFeatures)(JNIEnv *env, jclass k, jlong ptr) {
    (void) k;
    LOCKED(ptr, NULL);
    jstring v = p->server_features ? (*env)->NewStringUTF(env, p->server_features) : NULL;
    UNLOCK();
    return v;
}

/* ---------------------------------------------------------------- requests to the TV */

static void pend(phone_t *p, int id, int64_t deadline, int code) {
    if (p->npend < MAX_PENDING) p->pend[p->npend++] = (pending_t) { id, deadline, code };
}

/* a request made while no session is connected: the client thread answers it kDisconnected */
static jint unsent(phone_t *p, jint id) {
    pend(p, id, 0, K_DISCONNECTED);
    if (write(p->wake[1], "t", 1) < 0) {}
    UNLOCK();
    return id;
}

/* a request the TV answers with T_REPLY, or with a timeout after `timeout` ms */
#define REQUEST(kind)                                              \
    LOCKED(ptr, -1);                                               \
    jint id = p->next_id++;                                        \
    if (p->state != S_CONNECTED) return unsent(p, id);             \
    if (timeout > 0) pend(p, id, now_ms() + timeout, K_TIMEOUT);   \
    buf_t b = {0};                                                 \
    b_frame(&b, P_REQUEST);                                        \
    b_i32(&b, id); b_u8(&b, kind); b_i64(&b, timeout)
#define SENT() send_tv(p, &b); if (write(p->wake[1], "t", 1) < 0) {} UNLOCK(); return id

JNIEXPORT jint JNI(requestListApps)(JNIEnv *env, jclass k, jlong ptr, jlong timeout) {
    (void) env; (void) k;
    REQUEST(R_LIST);
    SENT();
}

JNIEXPORT jint JNI(requestQuickListApps)(JNIEnv *env, jclass k, jlong ptr, jlong timeout) {
    (void) env; (void) k;
    REQUEST(R_QUICK_LIST);
    SENT();
}

JNIEXPORT jint JNI(requestFlexibleListApps)(JNIEnv *env, jclass k, jlong ptr, jlong timeout) {
    (void) env; (void) k;
    REQUEST(R_FLEX_LIST);
    SENT();
}

JNIEXPORT jint JNI(requestScreenshot)(JNIEnv *env, jclass k, jlong ptr, jlong timeout) {
    (void) env; (void) k;
    REQUEST(R_SCREENSHOT);
    SENT();
}

static jint request_app(JNIEnv *env, jlong ptr, int kind, jstring app, jlong timeout) {
    REQUEST(kind);
    b_jstr(&b, env, app);
    SENT();
}

JNIEXPORT jint JNI(requestStartApp)(JNIEnv *env, jclass k, jlong ptr, jstring app, jlong timeout) {
    (void) k;
    return request_app(env, ptr, R_START, app, timeout);
}

JNIEXPORT jint JNI(requestCancelInstallApp)(JNIEnv *env, jclass k, jlong ptr, jstring app,
                                            jlong timeout) {
    (void) k;
    return request_app(env, ptr, R_CANCEL, app, timeout);
}

JNIEXPORT jint JNI(requestUninstallApp)(JNIEnv *env, jclass k, jlong ptr, jstring app,
                                        jlong timeout) {
    (void) k;
    return request_app(env, ptr, R_UNINSTALL, app, timeout);
}

JNIEXPORT jint JNI(requestMedia)(JNIEnv *env, jclass k, jlong ptr, jstring url, jlong timeout) {
    (void) k;
    return request_app(env, ptr, R_MEDIA, url, timeout);
}

JNIEXPORT jint JNI(requestGetAppIcon)(JNIEnv *env, jclass k, jlong ptr, jstring app, jshort width,
                                      jlong timeout) {
    (void) k;
    REQUEST(R_ICON);
    b_jstr(&b, env, app);
    b_i16(&b, width);
    SENT();
}

JNIEXPORT jint JNI(requestFlexibleInstallApp)(JNIEnv *env, jclass k, jlong ptr, jstring app,
                                              jstring url, jint version, jstring checksum,
                                              jbyteArray signature, jlong timeout) {
    (void) k;
    REQUEST(R_INSTALL);
    b_jstr(&b, env, app); b_jstr(&b, env, url); b_i32(&b, version);
    b_jstr(&b, env, checksum); b_jbytes(&b, env, signature);
    SENT();
}

JNIEXPORT jint JNI(requestInstallApp)(JNIEnv *env, jclass k, jlong ptr, jstring app, jstring url,
                                      jint version, jlong timeout) {
    return Java_bravoro_sbrc_client_SbrcClient_requestFlexibleInstallApp(env, k, ptr, app, url,
                                                                         version, NULL, NULL,
                                                                         timeout);
}

/* the TV has no answer for this, so nothing waits for one */
JNIEXPORT void JNI(requestAppStatus)(JNIEnv *env, jclass k, jlong ptr, jstring app) {
    (void) k;
    SEND(P_REQUEST);
    b_i32(&b, -1); b_u8(&b, R_APP_STATUS); b_i64(&b, 0);
    b_jstr(&b, env, app);
    DONE();
}
