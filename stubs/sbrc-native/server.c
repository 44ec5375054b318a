/*
 * Stand-in for the SBRC native library (libsbrc.so), TV half: the natives that
 * bravoro.sbrc.miniservices.BaseServiceNative declares. One thread per service answers discovery
 * probes (UDP), accepts phone sessions (TCP), turns each phone's raw touches into pans, taps,
 * swipes, edge swipes, long presses (told while the finger is held) and two-finger transforms, and
 * calls the service's report* methods; the service's calls go out to the phones.
 * Wire format: wire.h.
 */
#include "wire.h"

#include <arpa/inet.h>
#include <math.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define JNI(name) JNICALL Java_bravoro_sbrc_miniservices_BaseServiceNative_##name
#define MAX_CLIENTS 32
#define MAX_FINGERS 10
#define MAX_PENDING 256
#define TAP_SLOP_SQ 225.0 /* a touch that moved less than 15 units is a tap */
#define TAP_MAX_MS 500
#define LONG_PRESS_MS 600 /* a still touch held this long is a long press */
#define EDGE_SHARE 0.05   /* a swipe starting this share of the screen from a side is an edge swipe */

enum { PAN_BEGIN = 1, PAN_MOVE, PAN_END, PAN_CANCELED };           /* PanState ordinals */
enum { K_OK = 0, K_TIMEOUT = 1, K_DISCONNECTED = 2 };                /* AsyncRequest codes */
enum { D_PEER = 0, D_LOCAL = 1 };                                    /* DisconnectReason */
enum { SUB_UNSUBSCRIBE = 0, SUB_SUBSCRIBE, SUB_RESET };             /* SubscriptionAction */
#define SENSOR_BITS (0x10 | 0x80 | 0x200)                            /* shake, accel, motion */

typedef struct { int id; double x0, y0, px, py; int64_t t0; int held; } finger_t;

typedef struct {
    int fd, hello, local_close;
    jlong msb, lsb, umsb, ulsb;
    char *nick, *features;
    int maj, min, rev, platform, swipe_sq;
    double w, h;
    int mask;
    uint8_t mode[7];
    finger_t f[MAX_FINGERS];
    int nf, transforming;
    buf_t rb;
    size_t off;
} client_t;

typedef struct { int id; jlong msb, lsb; int64_t deadline; } pending_t;

typedef struct server {
    jobject self;
    jclass identity_cls, info_cls;
    jmethodID m_connect, m_identity, m_disconnect, m_tap, m_pan, m_swipe, m_shake, m_accel,
        m_motion, m_button, m_text, m_async, m_icon, m_list, m_install, m_start, m_cancel,
        m_uninstall, m_setname, m_screenshot, m_media, m_input, m_destroyed, m_identity_new,
        m_info_updated, m_info_confirmed, m_edge, m_long, m_transform;
    pthread_t th;
    int running, udp, tcp, wake[2], port, net_enabled;
    client_t *c[MAX_CLIENTS];
    int nc;
    char *name;
    uint8_t *icon;
    int icon_len;
    int width, height, dpi, brand, bs_protocol, bs_port, swipe_sq, mask;
    jlong id_msb, id_lsb;
    uint8_t mode[7];
    int next_id;
    pending_t pend[MAX_PENDING];
    int npend;
    struct server *next;
} server_t;

static pthread_mutex_t mu = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static server_t *live;

/* the server behind a handle, or NULL once it is destroyed; call with mu held */
static server_t *find_server(jlong ptr) {
    for (server_t *s = live; s; s = s->next)
        if ((jlong) (intptr_t) s == ptr) return s;
    return NULL;
}

/* takes the lock and returns the server, or returns NULL unlocked once it is destroyed */
static server_t *lock_server(jlong ptr) {
    pthread_mutex_lock(&mu);
    server_t *s = find_server(ptr);
    if (!s) pthread_mutex_unlock(&mu);
    return s;
}
#define LOCKED(ptr, ...) server_t *s = lock_server(ptr); if (!s) return __VA_ARGS__
#define UNLOCK() pthread_mutex_unlock(&mu)

static client_t *find_client(server_t *s, jlong msb, jlong lsb) {
    for (int i = 0; i < s->nc; i++)
        if (s->c[i]->hello && s->c[i]->msb == msb && s->c[i]->lsb == lsb) return s->c[i];
    return NULL;
}

static void send_to(client_t *c, buf_t *b) {
    if (c && c->fd >= 0) send_frame(c->fd, b);
}

static void put_info(server_t *s, buf_t *b) {
    b_mem(b, s->name, s->name ? (int32_t) strlen(s->name) : -1);
    b_i32(b, 1);
    b_i32(b, s->width); b_i32(b, s->height); b_i32(b, s->dpi);
    b_u8(b, 1); /* channel: the full service */
    b_u8(b, 2); b_u8(b, 1); b_u8(b, 2); b_i32(b, 2016);
    b_i16(b, s->brand);
    b_i64(b, s->id_msb); b_i64(b, s->id_lsb);
}

static void json_str(char *out, size_t n, const char *in) {
    size_t o = 0;
    for (; in && *in && o + 3 < n; in++) {
        if (*in == '"' || *in == '\\') out[o++] = '\\';
        out[o++] = *in;
    }
    out[o] = 0;
}

static void send_mode(client_t *c, const uint8_t *old, const uint8_t *mode) {
    buf_t b = {0};
    b_frame(&b, T_UI_MODE);
    for (int i = 0; i < 7; i++) b_u8(&b, old[i]);
    for (int i = 0; i < 7; i++) b_u8(&b, mode[i]);
    send_to(c, &b);
    b_free(&b);
}

/* applies a subscription to one phone and switches its sensors to match */
static void set_mask(client_t *c, int mask, int initial) {
    static const int bits[3] = { 0x10, 0x80, 0x200 };
    int changed = initial ? mask & SENSOR_BITS : (mask ^ c->mask) & SENSOR_BITS;
    c->mask = mask;
    for (int i = 0; i < 3; i++) {
        if (!(changed & bits[i])) continue;
        buf_t b = {0};
        b_frame(&b, T_TOGGLE);
        b_u8(&b, i);
        b_u8(&b, (mask & bits[i]) != 0);
        send_to(c, &b);
        b_free(&b);
    }
}

static int apply_action(int list, int events, int action) {
    return action == SUB_UNSUBSCRIBE ? list & ~events : action == SUB_RESET ? events : list | events;
}

static jint add_pending(server_t *s, client_t *c, jlong timeout) {
    int id = s->next_id++;
    if (s->npend < MAX_PENDING) {
        pending_t *p = &s->pend[s->npend++];
        p->id = id; p->msb = c->msb; p->lsb = c->lsb;
        p->deadline = timeout > 0 ? now_ms() + timeout : INT64_MAX;
    }
    return id;
}

static int take_pending(server_t *s, int id) {
    for (int i = 0; i < s->npend; i++)
        if (s->pend[i].id == id) { s->pend[i] = s->pend[--s->npend]; return 1; }
    return 0;
}

/* ---------------------------------------------------------------- the service thread */

static void cancel_fingers(server_t *s, JNIEnv *env, client_t *c) {
    for (int i = 0; i < c->nf; i++) {
        finger_t *f = &c->f[i];
        (*env)->CallVoidMethod(env, s->self, s->m_pan, c->msb, c->lsb, (jfloat) f->px,
                               (jfloat) f->py, 0.0f, 0.0f, (jfloat) (f->px - f->x0),
                               (jfloat) (f->py - f->y0), f->id, c->nf, PAN_CANCELED);
        check_exc(env);
    }
    c->nf = 0;
    c->transforming = 0;
}

/* The Edge ordinal of the side that (x, y) lies next to on the phone's screen, or -1. */
static int edge_at(client_t *c, double x, double y) {
    double m = EDGE_SHARE * (c->w < c->h ? c->w : c->h);
    return x < m ? 0 : x > c->w - m ? 1 : y < m ? 2 : y > c->h - m ? 3 : -1;
}

/* The two fingers' centre, angle and half distance, in the given pan state. */
static void transform(server_t *s, JNIEnv *env, client_t *c, int state) {
    finger_t *a = &c->f[0], *b = &c->f[1];
    double dx = b->px - a->px, dy = b->py - a->py, r = sqrt(dx * dx + dy * dy) / 2;
    (*env)->CallVoidMethod(env, s->self, s->m_transform, c->msb, c->lsb,
                           (jint) ((a->px + b->px) / 2), (jint) ((a->py + b->py) / 2),
                           (jfloat) (atan2(dy, dx) * 180.0 / 3.14159265358979), (jint) r, (jint) r,
                           2, state);
    check_exc(env);
    c->transforming = state != PAN_END;
}

static void on_touch(server_t *s, JNIEnv *env, client_t *c, int id, double x, double y, int phase) {
    finger_t *f = NULL;
    for (int i = 0; i < c->nf; i++) if (c->f[i].id == id) f = &c->f[i];
    if (phase == 1) {
        if (f || c->nf == MAX_FINGERS) return;
        f = &c->f[c->nf++];
        f->id = id; f->x0 = f->px = x; f->y0 = f->py = y; f->t0 = now_ms(); f->held = 0;
        (*env)->CallVoidMethod(env, s->self, s->m_pan, c->msb, c->lsb, (jfloat) x, (jfloat) y,
                               0.0f, 0.0f, 0.0f, 0.0f, id, c->nf, PAN_BEGIN);
        check_exc(env);
        if (c->nf == 2) {
            /* two fingers make a transform, and neither is a long press any more */
            c->f[0].held = c->f[1].held = 1;
            transform(s, env, c, PAN_BEGIN);
        }
        return;
    }
    if (!f) return;
    double dx = x - f->px, dy = y - f->py, rx = x - f->x0, ry = y - f->y0;
    f->px = x; f->py = y;
    int count = c->nf;
    (*env)->CallVoidMethod(env, s->self, s->m_pan, c->msb, c->lsb, (jfloat) x, (jfloat) y,
                           (jfloat) dx, (jfloat) dy, (jfloat) rx, (jfloat) ry, id, count,
                           phase == 2 ? PAN_MOVE : PAN_END);
    check_exc(env);
    if (c->transforming) transform(s, env, c, phase == 2 ? PAN_MOVE : PAN_END);
    if (phase == 2) return;
    int64_t dt = now_ms() - f->t0;
    double x0 = f->x0, y0 = f->y0;
    int held = f->held;
    *f = c->f[--c->nf];
    double dist_sq = rx * rx + ry * ry;
    if (dist_sq >= c->swipe_sq) {
        double angle = atan2(ry, rx) * 180.0 / 3.14159265358979;
        if (angle < 0) angle += 360.0;
        (*env)->CallVoidMethod(env, s->self, s->m_swipe, c->msb, c->lsb, 1, count,
                               (jfloat) angle, PAN_END);
        check_exc(env);
        int from = edge_at(c, x0, y0);
        if (from >= 0 && count == 1)
            (*env)->CallVoidMethod(env, s->self, s->m_edge, c->msb, c->lsb, from,
                                   fabs(rx) > fabs(ry) ? (rx > 0 ? 1 : 0) : (ry > 0 ? 3 : 2));
    } else if (!held && dist_sq <= TAP_SLOP_SQ && dt <= TAP_MAX_MS) {
        (*env)->CallVoidMethod(env, s->self, s->m_tap, c->msb, c->lsb, 1, count);
    }
    check_exc(env);
}

static void on_request(server_t *s, JNIEnv *env, client_t *c, rd_t *r) {
    jint id = r_i32(r);
    int kind = r_u8(r);
    r_i64(r); /* the phone's own timeout */
    jlong m = c->msb, l = c->lsb;
    switch (kind) {
    case R_LIST: case R_QUICK_LIST: case R_FLEX_LIST:
        (*env)->CallVoidMethod(env, s->self, s->m_list, m, l, id, kind);
        break;
    case R_START: case R_CANCEL: case R_UNINSTALL: case R_MEDIA: {
        jstring a = r_jstr(r, env);
        jmethodID how = kind == R_START ? s->m_start : kind == R_CANCEL ? s->m_cancel
                      : kind == R_UNINSTALL ? s->m_uninstall : s->m_media;
        (*env)->CallVoidMethod(env, s->self, how, m, l, id, a);
        break;
    }
    case R_INSTALL: {
        jstring app = r_jstr(r, env), url = r_jstr(r, env);
        jint version = r_i32(r);
        jstring checksum = r_jstr(r, env);
        jbyteArray signature = r_jbytes(r, env);
        (*env)->CallVoidMethod(env, s->self, s->m_install, m, l, id, url, version, app,
                               checksum, signature);
        break;
    }
    case R_ICON: {
        jstring app = r_jstr(r, env);
        (*env)->CallVoidMethod(env, s->self, s->m_icon, m, l, id, app, (jshort) r_i16(r));
        break;
    }
    case R_SCREENSHOT:
        (*env)->CallVoidMethod(env, s->self, s->m_screenshot, m, l, id);
        break;
    default: /* R_APP_STATUS: the service has no handler for it */
        break;
    }
    check_exc(env);
}

static void on_hello(server_t *s, JNIEnv *env, client_t *c, rd_t *r) {
    c->msb = r_i64(r); c->lsb = r_i64(r); c->umsb = r_i64(r); c->ulsb = r_i64(r);
    c->nick = r_cstr(r);
    c->maj = r_u8(r); c->min = r_u8(r); c->rev = r_u8(r);
    c->features = r_cstr(r);
    c->w = r_f64(r); c->h = r_f64(r);
    c->platform = r_u8(r);
    pthread_mutex_lock(&mu);
    client_t *old = find_client(s, c->msb, c->lsb);
    if (old) { /* the same phone again: the old session ends unreported */
        old->hello = 0;
        shutdown(old->fd, SHUT_RDWR);
    }
    c->hello = 1;
    c->swipe_sq = s->swipe_sq;
    memcpy(c->mode, s->mode, 7);
    char name[256], json[512];
    json_str(name, sizeof name, s->name);
    snprintf(json, sizeof json,
             "{\"name\":\"%s\",\"brand\":%d,\"screenWidth\":%d,\"screenHeight\":%d,"
             "\"screenDpi\":%d,\"blankSystemProtocol\":%d,\"blankSystemPort\":%d}",
             name, s->brand, s->width, s->height, s->dpi, s->bs_protocol, s->bs_port);
    UNLOCK();
    (*env)->CallVoidMethod(env, s->self, s->m_connect, c->msb, c->lsb, c->umsb, c->ulsb,
                           c->nick ? (*env)->NewStringUTF(env, c->nick) : NULL);
    check_exc(env);
    pthread_mutex_lock(&mu);
    buf_t b = {0};
    b_frame(&b, T_WELCOME);
    b_mem(&b, json, (int32_t) strlen(json));
    send_to(c, &b);
    b_free(&b);
    set_mask(c, s->mask, 1);
    UNLOCK();
}

static void on_frame(server_t *s, JNIEnv *env, client_t *c, int type, rd_t *r) {
    if (!c->hello) {
        buf_t b = {0};
        if (type == P_HELLO) { on_hello(s, env, c, r); return; }
        pthread_mutex_lock(&mu);
        if (type == P_PROBE) { b_frame(&b, T_INFO); put_info(s, &b); }
        else if (type == P_ICON) { b_frame(&b, T_ICON); b_mem(&b, s->icon, s->icon ? s->icon_len : -1); }
        if (b.n) send_to(c, &b);
        UNLOCK();
        b_free(&b);
        c->local_close = 1;
        shutdown(c->fd, SHUT_RDWR);
        return;
    }
    jlong m = c->msb, l = c->lsb;
    switch (type) {
    case P_IDENTITY: {
        c->umsb = r_i64(r); c->ulsb = r_i64(r);
        free(c->nick);
        c->nick = r_cstr(r);
        (*env)->CallVoidMethod(env, s->self, s->m_identity, m, l, c->umsb, c->ulsb,
                               c->nick ? (*env)->NewStringUTF(env, c->nick) : NULL);
        break;
    }
    case P_PROFILE:
        pthread_mutex_lock(&mu);
        c->maj = r_u8(r); c->min = r_u8(r); c->rev = r_u8(r);
        free(c->features);
        c->features = r_cstr(r);
        c->w = r_f64(r); c->h = r_f64(r);
        UNLOCK();
        break;
    case P_TOUCH: {
        int id = r_i32(r);
        double x = r_f64(r), y = r_f64(r);
        on_touch(s, env, c, id, x, y, r_u8(r));
        break;
    }
    case P_CANCEL_TOUCHES:
        cancel_fingers(s, env, c);
        break;
    case P_BUTTON:
        (*env)->CallVoidMethod(env, s->self, s->m_button, m, l, (jbyte) r_u8(r));
        break;
    case P_SHAKE:
        (*env)->CallVoidMethod(env, s->self, s->m_shake, m, l);
        break;
    case P_ACCEL: {
        float x = r_f32(r), y = r_f32(r), z = r_f32(r);
        (*env)->CallVoidMethod(env, s->self, s->m_accel, m, l, x, y, z);
        break;
    }
    case P_MOTION: {
        jvalue a[19];
        a[0].j = m; a[1].j = l;
        for (int i = 0; i < 16; i++) a[2 + i].f = r_f32(r);
        a[18].b = (jbyte) r_u8(r);
        (*env)->CallVoidMethodA(env, s->self, s->m_motion, a);
        break;
    }
    case P_TEXT:
        (*env)->CallVoidMethod(env, s->self, s->m_text, m, l, r_jstr(r, env));
        break;
    case P_SETNAME:
        (*env)->CallVoidMethod(env, s->self, s->m_setname, r_jstr(r, env));
        break;
    case P_FORCE_MODE:
        pthread_mutex_lock(&mu);
        for (int i = 0; i < 7; i++) c->mode[i] = (uint8_t) r_u8(r);
        UNLOCK();
        break;
    case P_REQUEST:
        on_request(s, env, c, r);
        break;
    case P_ANSWER: {
        jint id = r_i32(r), status = r_i32(r), extra = r_i32(r);
        jbyteArray data = r_jbytes(r, env);
        pthread_mutex_lock(&mu);
        int known = take_pending(s, id);
        UNLOCK();
        if (known)
            (*env)->CallVoidMethod(env, s->self, s->m_async, id, status, extra, data, m, l);
        break;
    }
    case P_INPUT: {
        jint id = r_i32(r), err = r_i32(r);
        jstring text = r_jstr(r, env);
        jint cursor = r_i32(r);
        int update = r_u8(r);
        pthread_mutex_lock(&mu);
        take_pending(s, id);
        UNLOCK();
        jobject info = update
            ? (*env)->CallStaticObjectMethod(env, s->info_cls, s->m_info_updated, text, cursor)
            : (*env)->CallStaticObjectMethod(env, s->info_cls, s->m_info_confirmed);
        (*env)->CallVoidMethod(env, s->self, s->m_input, id, err, cursor, info, m, l);
        break;
    }
    default:
        break;
    }
    check_exc(env);
}

static void drop_client(server_t *s, JNIEnv *env, int i) {
    pthread_mutex_lock(&mu);
    client_t *c = s->c[i];
    s->c[i] = s->c[--s->nc];
    close(c->fd);
    c->fd = -1;
    pending_t gone[MAX_PENDING];
    int ngone = 0;
    for (int k = 0; c->hello && k < s->npend;) {
        if (s->pend[k].msb == c->msb && s->pend[k].lsb == c->lsb) {
            gone[ngone++] = s->pend[k];
            s->pend[k] = s->pend[--s->npend];
        } else k++;
    }
    UNLOCK();
    if (c->hello) {
        for (int k = 0; k < ngone; k++) {
            (*env)->CallVoidMethod(env, s->self, s->m_async, gone[k].id, K_DISCONNECTED, 0,
                                   NULL, c->msb, c->lsb);
            check_exc(env);
        }
        (*env)->CallVoidMethod(env, s->self, s->m_disconnect, c->msb, c->lsb,
                               c->local_close ? D_LOCAL : D_PEER);
        check_exc(env);
    }
    free(c->nick);
    free(c->features);
    b_free(&c->rb);
    free(c);
}

static void on_discovery(server_t *s) {
    uint8_t in[64];
    struct sockaddr_in from;
    socklen_t fl = sizeof from;
    ssize_t n = recvfrom(s->udp, in, sizeof in, 0, (struct sockaddr *) &from, &fl);
    if (n < 5 || memcmp(in, "SBRC", 4) != 0 || in[4] != 1) return;
    pthread_mutex_lock(&mu);
    if (s->net_enabled) {
        buf_t b = {0};
        b_u8(&b, 'S'); b_u8(&b, 'B'); b_u8(&b, 'R'); b_u8(&b, 'C'); b_u8(&b, 2);
        b_i16(&b, s->port);
        put_info(s, &b);
        sendto(s->udp, b.d, b.n, 0, (struct sockaddr *) &from, fl);
        b_free(&b);
    }
    UNLOCK();
}

static void expire(server_t *s, JNIEnv *env) {
    int64_t now = now_ms();
    for (;;) {
        pending_t p = { -1, 0, 0, 0 };
        pthread_mutex_lock(&mu);
        for (int i = 0; i < s->npend; i++)
            if (s->pend[i].deadline <= now) { p = s->pend[i]; s->pend[i] = s->pend[--s->npend]; break; }
        UNLOCK();
        if (p.id < 0) return;
        (*env)->CallVoidMethod(env, s->self, s->m_async, p.id, K_TIMEOUT, 0, NULL, p.msb, p.lsb);
        check_exc(env);
    }
}

/*
 * Tells a long press for each lone finger held still long enough, once. Returns the ms until the
 * next one is due, or -1. Runs on the service thread, the only one that changes the clients.
 */
static int long_presses(server_t *s, JNIEnv *env) {
    int next = -1;
    int64_t now = now_ms();
    for (int i = 0; i < s->nc; i++) {
        client_t *c = s->c[i];
        finger_t *f = &c->f[0];
        double rx = f->px - f->x0, ry = f->py - f->y0;
        if (c->nf != 1 || f->held || rx * rx + ry * ry > TAP_SLOP_SQ) continue;
        int64_t left = f->t0 + LONG_PRESS_MS - now;
        if (left > 0) {
            if (next < 0 || left < next) next = (int) left;
            continue;
        }
        f->held = 1;
        (*env)->CallVoidMethod(env, s->self, s->m_long, c->msb, c->lsb, 1, 1);
        check_exc(env);
    }
    return next;
}

static void *serve(void *arg) {
    server_t *s = arg;
    JNIEnv *env = attach(g_vm);
    struct pollfd pf[3 + MAX_CLIENTS];
    while (s->running) {
        int timeout = long_presses(s, env);
        pthread_mutex_lock(&mu);
        int64_t now = now_ms();
        for (int i = 0; i < s->npend; i++) {
            int64_t left = s->pend[i].deadline - now;
            if (s->pend[i].deadline != INT64_MAX && (timeout < 0 || left < timeout))
                timeout = left < 0 ? 0 : (int) left;
        }
        int nc = s->nc;
        pf[0] = (struct pollfd) { s->wake[0], POLLIN, 0 };
        pf[1] = (struct pollfd) { s->udp, POLLIN, 0 };
        pf[2] = (struct pollfd) { s->tcp, POLLIN, 0 };
        for (int i = 0; i < nc; i++) pf[3 + i] = (struct pollfd) { s->c[i]->fd, POLLIN, 0 };
        UNLOCK();
        if (poll(pf, 3 + nc, timeout) < 0) continue;
        if (!s->running) break;
        if (pf[0].revents) { char x[16]; if (read(s->wake[0], x, sizeof x) < 0) {} }
        if (pf[1].revents & POLLIN) on_discovery(s);
        if (pf[2].revents & POLLIN) {
            int fd = accept4(s->tcp, NULL, NULL, SOCK_CLOEXEC);
            if (fd >= 0) {
                int one = 1;
                setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
                pthread_mutex_lock(&mu);
                if (s->nc < MAX_CLIENTS) {
                    client_t *c = calloc(1, sizeof *c);
                    c->fd = fd;
                    s->c[s->nc++] = c;
                } else close(fd);
                UNLOCK();
            }
        }
        for (int i = nc - 1; i >= 0; i--) {
            if (!pf[3 + i].revents) continue;
            client_t *c = s->c[i];
            int closed = fill(c->fd, &c->rb) < 0;
            int type;
            rd_t r;
            while (!closed && next_frame(&c->rb, &c->off, &type, &r)) {
                if (type < 0) { closed = 1; break; }
                (*env)->PushLocalFrame(env, 64);
                on_frame(s, env, c, type, &r);
                (*env)->PopLocalFrame(env, NULL);
            }
            compact(&c->rb, &c->off);
            if (closed) drop_client(s, env, i);
        }
        expire(s, env);
    }
    return NULL;
}

static int listen_on(server_t *s, JNIEnv *env) {
    int dport = prop_int(env, "sbrc.discovery.port", SBRC_DEFAULT_DISCOVERY_PORT);
    int sport = prop_int(env, "sbrc.server.port", 0);
    int one = 1;
    s->udp = socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0);
    setsockopt(s->udp, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = htons(dport),
                             .sin_addr.s_addr = htonl(INADDR_ANY) };
    if (bind(s->udp, (struct sockaddr *) &a, sizeof a) < 0) perror("sbrc: discovery port");
    s->tcp = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0);
    setsockopt(s->tcp, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    a.sin_port = htons(sport);
    if (bind(s->tcp, (struct sockaddr *) &a, sizeof a) < 0 || listen(s->tcp, 8) < 0) {
        perror("sbrc: session port");
        return -1;
    }
    socklen_t al = sizeof a;
    getsockname(s->tcp, (struct sockaddr *) &a, &al);
    s->port = ntohs(a.sin_port);
    if (pipe(s->wake) < 0) return -1;
    s->running = 1;
    return pthread_create(&s->th, NULL, serve, s);
}

/* ---------------------------------------------------------------- natives */

JNIEXPORT jlong JNI(create)(JNIEnv *env, jobject self) {
    server_t *s = calloc(1, sizeof *s);
    s->self = (*env)->NewGlobalRef(env, self);
    s->udp = s->tcp = s->wake[0] = s->wake[1] = -1;
    s->net_enabled = 1;
    s->swipe_sq = 100 * 100;
    s->next_id = 1;
    s->mode[4] = s->mode[5] = 1; /* one row, one column */
    FILE *rnd = fopen("/dev/urandom", "rb");
    if (!rnd || fread(&s->id_msb, 8, 1, rnd) != 1 || fread(&s->id_lsb, 8, 1, rnd) != 1)
        s->id_msb = now_ms(), s->id_lsb = (jlong) (intptr_t) s;
    if (rnd) fclose(rnd);
    jclass k = (*env)->GetObjectClass(env, self);
#define M(f, n, sig) s->f = (*env)->GetMethodID(env, k, n, sig)
    M(m_connect, "reportConnect", "(JJJJLjava/lang/String;)V");
    M(m_identity, "reportIdentityUpdate", "(JJJJLjava/lang/String;)V");
    M(m_disconnect, "reportDisconnect", "(JJI)V");
    M(m_tap, "reportTap", "(JJII)V");
    M(m_pan, "reportPan", "(JJFFFFFFIII)V");
    M(m_swipe, "reportSwipe", "(JJIIFI)V");
    M(m_shake, "reportShake", "(JJ)V");
    M(m_edge, "reportEdgeSwipe", "(JJII)V");
    M(m_long, "reportLongPress", "(JJII)V");
    M(m_transform, "reportTransform", "(JJIIFIIII)V");
    M(m_accel, "reportAccelerometer", "(JJFFF)V");
    M(m_motion, "reportMotion", "(JJFFFFFFFFFFFFFFFFB)V");
    M(m_button, "reportButtonPress", "(JJB)V");
    M(m_text, "reportReceivedText", "(JJLjava/lang/String;)V");
    M(m_async, "reportAsyncResponse", "(III[BJJ)V");
    M(m_icon, "reportGetAppIcon", "(JJILjava/lang/String;S)V");
    M(m_list, "reportListApps", "(JJII)V");
    M(m_install, "reportInstallApp",
      "(JJILjava/lang/String;ILjava/lang/String;Ljava/lang/String;[B)V");
    M(m_start, "reportStartApp", "(JJILjava/lang/String;)V");
    M(m_cancel, "reportCancelInstallApp", "(JJILjava/lang/String;)V");
    M(m_uninstall, "reportUninstallApp", "(JJILjava/lang/String;)V");
    M(m_setname, "reportSetName", "(Ljava/lang/String;)V");
    M(m_screenshot, "reportScreenshot", "(JJI)V");
    M(m_media, "reportMedia", "(JJILjava/lang/String;)V");
    M(m_input, "reportInputText", "(IIILbravoro/sbrc/InputTextInfo;JJ)V");
    M(m_destroyed, "reportDestroyed", "()V");
#undef M
    jclass ic = (*env)->FindClass(env, "bravoro/sbrc/Identity");
    s->identity_cls = (*env)->NewGlobalRef(env, ic);
    s->m_identity_new = (*env)->GetMethodID(env, ic, "<init>", "(JJJJLjava/lang/String;)V");
    jclass tc = (*env)->FindClass(env, "bravoro/sbrc/InputTextInfo");
    s->info_cls = (*env)->NewGlobalRef(env, tc);
    s->m_info_updated = (*env)->GetStaticMethodID(env, tc, "updated",
                                                  "(Ljava/lang/String;I)Lbravoro/sbrc/InputTextInfo;");
    s->m_info_confirmed = (*env)->GetStaticMethodID(env, tc, "confirmed",
                                                    "()Lbravoro/sbrc/InputTextInfo;");
    pthread_mutex_lock(&mu);
    s->next = live;
    live = s;
    UNLOCK();
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNI(destroy)(JNIEnv *env, jclass k, jlong ptr) {
    (void) k;
    LOCKED(ptr);
    for (server_t **p = &live; *p; p = &(*p)->next)
        if (*p == s) { *p = s->next; break; }
    s->running = 0;
    if (s->wake[1] >= 0 && write(s->wake[1], "q", 1) < 0) {}
    UNLOCK();
    if (s->wake[0] >= 0 && !pthread_equal(s->th, pthread_self())) {
        /* a thread stuck in a callback is left behind rather than waited for */
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_sec += 5;
        if (pthread_timedjoin_np(s->th, NULL, &until) != 0) pthread_detach(s->th);
    }
    for (int i = 0; i < s->nc; i++) {
        client_t *c = s->c[i];
        if (c->hello) {
            (*env)->CallVoidMethod(env, s->self, s->m_disconnect, c->msb, c->lsb, D_LOCAL);
            check_exc(env);
        }
        close(c->fd);
        free(c->nick);
        free(c->features);
        b_free(&c->rb);
        free(c);
    }
    (*env)->CallVoidMethod(env, s->self, s->m_destroyed);
    check_exc(env);
    int fds[4] = { s->udp, s->tcp, s->wake[0], s->wake[1] };
    for (int i = 0; i < 4; i++) if (fds[i] >= 0) close(fds[i]);
    (*env)->DeleteGlobalRef(env, s->self);
    (*env)->DeleteGlobalRef(env, s->identity_cls);
    (*env)->DeleteGlobalRef(env, s->info_cls);
    free(s->name);
    free(s->icon);
    free(s);
}

JNIEXPORT jstring JNI(copyGitCommit)(JNIEnv *env, jclass k) {
    (void) k;
    return (*env)->NewStringUTF(env, "sbrc stand-in");
}

JNIEXPORT void JNI(setMetadata)(JNIEnv *env, jclass k, jlong ptr, jint width, jint height,
                                jint dpi, jbyte screenType, jshort brand, jshort protocol,
                                jshort port) {
    (void) env; (void) k; (void) screenType;
    LOCKED(ptr);
    s->width = width; s->height = height; s->dpi = dpi;
    s->brand = brand; s->bs_protocol = protocol; s->bs_port = port;
    UNLOCK();
}

JNIEXPORT void JNI(enableNetworkTraffic)(JNIEnv *env, jclass k, jlong ptr, jboolean on) {
    (void) env; (void) k;
    LOCKED(ptr);
    s->net_enabled = on;
    UNLOCK();
}

/* the first publish starts answering phones; later ones rename the service */
JNIEXPORT void JNI(publish)(JNIEnv *env, jclass k, jlong ptr, jstring name) {
    (void) k;
    LOCKED(ptr);
    free(s->name);
    const char *c = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    s->name = c ? strdup(c) : NULL;
    if (c) (*env)->ReleaseStringUTFChars(env, name, c);
    if (!s->running) listen_on(s, env);
    UNLOCK();
}

JNIEXPORT void JNI(setIcon)(JNIEnv *env, jclass k, jlong ptr, jbyteArray icon) {
    (void) k;
    LOCKED(ptr);
    free(s->icon);
    s->icon = NULL;
    if (icon) {
        s->icon_len = (*env)->GetArrayLength(env, icon);
        s->icon = malloc(s->icon_len + 1);
        (*env)->GetByteArrayRegion(env, icon, 0, s->icon_len, (jbyte *) s->icon);
    }
    UNLOCK();
}

/* multiple taps are not told apart here, and long presses are not recognized */
JNIEXPORT void JNI(enableMultipleTapDelay)(JNIEnv *env, jclass k, jlong ptr, jboolean on) {
    (void) env; (void) k; (void) ptr; (void) on;
}
JNIEXPORT void JNI(setLongPressDuration)(JNIEnv *env, jclass k, jlong ptr, jlong us) {
    (void) env; (void) k; (void) ptr; (void) us;
}
JNIEXPORT void JNI(enableMultipleTapDelay1)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                            jboolean on) {
    (void) env; (void) k; (void) ptr; (void) m; (void) l; (void) on;
}
JNIEXPORT void JNI(setLongPressDuration1)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                          jlong us) {
    (void) env; (void) k; (void) ptr; (void) m; (void) l; (void) us;
}

JNIEXPORT void JNI(setSwipeDistance)(JNIEnv *env, jclass k, jlong ptr, jint distance_sq) {
    (void) env; (void) k;
    LOCKED(ptr);
    s->swipe_sq = distance_sq;
    for (int i = 0; i < s->nc; i++) s->c[i]->swipe_sq = distance_sq;
    UNLOCK();
}

JNIEXPORT void JNI(setSwipeDistance1)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                      jint distance_sq) {
    (void) env; (void) k;
    LOCKED(ptr);
    client_t *c = find_client(s, m, l);
    if (c) c->swipe_sq = distance_sq;
    UNLOCK();
}

static void mode_of(uint8_t *mode, jbyte a, jbyte b, jbyte c, jbyte d, jbyte rows, jbyte cols,
                    jboolean landscape) {
    mode[0] = a; mode[1] = b; mode[2] = c; mode[3] = d;
    mode[4] = rows; mode[5] = cols; mode[6] = landscape != 0;
}

static void change_mode(client_t *c, const uint8_t *mode) {
    uint8_t old[7];
    memcpy(old, c->mode, 7);
    memcpy(c->mode, mode, 7);
    send_mode(c, old, mode);
}

JNIEXPORT void JNI(setUserInterfaceMode)(JNIEnv *env, jclass k, jlong ptr, jbyte a, jbyte b,
                                         jbyte c, jbyte d, jbyte rows, jbyte cols,
                                         jboolean landscape) {
    (void) env; (void) k;
    LOCKED(ptr);
    mode_of(s->mode, a, b, c, d, rows, cols, landscape);
    for (int i = 0; i < s->nc; i++) if (s->c[i]->hello) change_mode(s->c[i], s->mode);
    UNLOCK();
}

JNIEXPORT void JNI(setUserInterfaceMode1)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                          jbyte a, jbyte b, jbyte c, jbyte d, jbyte rows,
                                          jbyte cols, jboolean landscape) {
    (void) env; (void) k;
    LOCKED(ptr);
    uint8_t mode[7];
    mode_of(mode, a, b, c, d, rows, cols, landscape);
    client_t *cl = find_client(s, m, l);
    if (cl) change_mode(cl, mode);
    UNLOCK();
}

JNIEXPORT void JNI(subscribe)(JNIEnv *env, jclass k, jlong ptr, jint mask, jint action) {
    (void) env; (void) k;
    LOCKED(ptr);
    s->mask = apply_action(s->mask, mask, action);
    for (int i = 0; i < s->nc; i++)
        if (s->c[i]->hello) set_mask(s->c[i], apply_action(s->c[i]->mask, mask, action), 0);
    UNLOCK();
}

JNIEXPORT void JNI(subscribe1)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l, jint mask,
                               jint action) {
    (void) env; (void) k;
    LOCKED(ptr);
    client_t *c = find_client(s, m, l);
    if (c) set_mask(c, apply_action(c->mask, mask, action), 0);
    UNLOCK();
}

/* a reply to a phone's request: kind V_NONE, or the payload already written after it */
static void reply(server_t *s, jlong m, jlong l, buf_t *b) {
    send_to(find_client(s, m, l), b);
    b_free(b);
}

static void reply_head(buf_t *b, jint id, jint err, int kind) {
    b_frame(b, T_REPLY);
    b_i32(b, id); b_i32(b, err); b_u8(b, kind);
}

JNIEXPORT void JNI(getAppIconResult)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                     jint id, jbyteArray icon) {
    (void) k;
    LOCKED(ptr);
    buf_t b = {0};
    reply_head(&b, id, K_OK, V_BYTES);
    b_jbytes(&b, env, icon);
    reply(s, m, l, &b);
    UNLOCK();
}

JNIEXPORT void JNI(screenshotResult)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                     jint id, jbyteArray jpg) {
    Java_bravoro_sbrc_miniservices_BaseServiceNative_getAppIconResult(env, k, ptr, m, l, id, jpg);
}

static jstring field_str(JNIEnv *env, jobject o, jclass k, const char *name) {
    return (jstring) (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, k, name,
                                                                      "Ljava/lang/String;"));
}

/* the int that follows the apps carries the caller's flags; every app is sent */
JNIEXPORT void JNI(listAppsResult)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l, jint id,
                                   jobjectArray apps, jint flags) {
    (void) k; (void) flags;
    buf_t b = {0};
    reply_head(&b, id, K_OK, V_APPS);
    jsize n = apps ? (*env)->GetArrayLength(env, apps) : 0;
    b_i32(&b, n);
    for (jsize i = 0; i < n; i++) {
        jobject a = (*env)->GetObjectArrayElement(env, apps, i);
        jclass ac = (*env)->GetObjectClass(env, a);
        b_jstr(&b, env, field_str(env, a, ac, "name"));
        b_jstr(&b, env, field_str(env, a, ac, "packageName"));
        b_jstr(&b, env, field_str(env, a, ac, "launchAction"));
        b_i32(&b, (*env)->GetIntField(env, a, (*env)->GetFieldID(env, ac, "version", "I")));
        b_u8(&b, (*env)->GetBooleanField(env, a, (*env)->GetFieldID(env, ac, "isHiddenApp", "Z")));
        b_u8(&b, (*env)->GetBooleanField(env, a, (*env)->GetFieldID(env, ac, "isSystemApp", "Z")));
        (*env)->DeleteLocalRef(env, ac);
        (*env)->DeleteLocalRef(env, a);
    }
    server_t *s = lock_server(ptr);
    if (!s) { b_free(&b); return; }
    reply(s, m, l, &b);
    UNLOCK();
}

JNIEXPORT void JNI(installAppResult)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l, jint id,
                                     jint result, jlong bytes, jlong total, jbyte status) {
    (void) env; (void) k;
    LOCKED(ptr);
    buf_t b = {0};
    reply_head(&b, id, result, V_PROGRESS);
    b_i64(&b, bytes); b_i64(&b, total); b_u8(&b, status);
    reply(s, m, l, &b);
    UNLOCK();
}

JNIEXPORT void JNI(asyncResult)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l, jint id,
                                jint result) {
    (void) env; (void) k;
    LOCKED(ptr);
    buf_t b = {0};
    reply_head(&b, id, result, V_NONE);
    reply(s, m, l, &b);
    UNLOCK();
}

/* MediaStatus 0 (playing) answers the request; any other status is an unknown error (10) */
JNIEXPORT void JNI(mediaResult)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l, jint id,
                                jbyte status) {
    Java_bravoro_sbrc_miniservices_BaseServiceNative_asyncResult(env, k, ptr, m, l, id,
                                                                 status == 0 ? K_OK : 10);
}

static void app_update(server_t *s, client_t *only, jint type, const char *pkg) {
    buf_t b = {0};
    b_frame(&b, T_APPUPDATE);
    b_i32(&b, type);
    b_mem(&b, pkg, pkg ? (int32_t) strlen(pkg) : -1);
    for (int i = 0; i < s->nc; i++)
        if (s->c[i]->hello && (!only || only == s->c[i])) send_to(s->c[i], &b);
    b_free(&b);
}

JNIEXPORT void JNI(appUpdate)(JNIEnv *env, jclass k, jlong ptr, jint type, jstring payload) {
    (void) k;
    const char *p = payload ? (*env)->GetStringUTFChars(env, payload, NULL) : NULL;
    pthread_mutex_lock(&mu);
    server_t *s = find_server(ptr);
    if (s) app_update(s, NULL, type, p);
    UNLOCK();
    if (p) (*env)->ReleaseStringUTFChars(env, payload, p);
}

JNIEXPORT void JNI(appUpdate1)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l, jint type,
                               jstring payload) {
    (void) k;
    const char *p = payload ? (*env)->GetStringUTFChars(env, payload, NULL) : NULL;
    pthread_mutex_lock(&mu);
    server_t *s = find_server(ptr);
    client_t *c = s ? find_client(s, m, l) : NULL;
    if (c) app_update(s, c, type, p);
    UNLOCK();
    if (p) (*env)->ReleaseStringUTFChars(env, payload, p);
}

static void simple(client_t *c, int type) {
    buf_t b = {0};
    b_frame(&b, type);
    send_to(c, &b);
    b_free(&b);
}

JNIEXPORT void JNI(vibrate)(JNIEnv *env, jclass k, jlong ptr) {
    (void) env; (void) k;
    LOCKED(ptr);
    for (int i = 0; i < s->nc; i++) if (s->c[i]->hello) simple(s->c[i], T_VIBRATE);
    UNLOCK();
}

JNIEXPORT void JNI(vibrate1)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l) {
    (void) env; (void) k;
    LOCKED(ptr);
    simple(find_client(s, m, l), T_VIBRATE);
    UNLOCK();
}

static jobjectArray identities(JNIEnv *env, server_t *s) {
    int n = 0;
    for (int i = 0; i < s->nc; i++) n += s->c[i]->hello;
    jobjectArray out = (*env)->NewObjectArray(env, n, s->identity_cls, NULL);
    for (int i = 0, j = 0; i < s->nc; i++) {
        client_t *c = s->c[i];
        if (!c->hello) continue;
        jstring nick = c->nick ? (*env)->NewStringUTF(env, c->nick) : NULL;
        jobject id = (*env)->NewObject(env, s->identity_cls, s->m_identity_new, c->msb, c->lsb,
                                       c->umsb, c->ulsb, nick);
        (*env)->SetObjectArrayElement(env, out, j++, id);
        (*env)->DeleteLocalRef(env, id);
        if (nick) (*env)->DeleteLocalRef(env, nick);
    }
    return out;
}

JNIEXPORT jobjectArray JNI(copyAllClients)(JNIEnv *env, jclass k, jlong ptr) {
    (void) k;
    LOCKED(ptr, NULL);
    jobjectArray out = identities(env, s);
    UNLOCK();
    return out;
}

/* the state of each phone: device id, subscriptions and interface mode */
JNIEXPORT jbyteArray JNI(saveStates)(JNIEnv *env, jclass k, jlong ptr) {
    (void) k;
    LOCKED(ptr, NULL);
    buf_t b = {0};
    for (int i = 0; i < s->nc; i++) {
        client_t *c = s->c[i];
        if (!c->hello) continue;
        b_i64(&b, c->msb); b_i64(&b, c->lsb); b_i32(&b, c->mask);
        for (int j = 0; j < 7; j++) b_u8(&b, c->mode[j]);
    }
    jbyteArray out = (*env)->NewByteArray(env, (jsize) b.n);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) b.n, (jbyte *) b.d);
    b_free(&b);
    UNLOCK();
    return out;
}

/* restores the saved state of the phones still connected; counts[0] tells how many */
JNIEXPORT jobjectArray JNI(loadStates)(JNIEnv *env, jclass k, jlong ptr, jbyteArray data,
                                       jintArray counts) {
    (void) k;
    LOCKED(ptr, NULL);
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *d = n ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    rd_t r = { (uint8_t *) d, (uint8_t *) d + n, 0 };
    jint restored = 0;
    while (d && r.p < r.end && !r.bad) {
        jlong m = r_i64(&r), l = r_i64(&r);
        int mask = r_i32(&r);
        uint8_t mode[7];
        for (int j = 0; j < 7; j++) mode[j] = (uint8_t) r_u8(&r);
        client_t *c = r.bad ? NULL : find_client(s, m, l);
        if (!c) continue;
        set_mask(c, mask, 0);
        if (memcmp(c->mode, mode, 7)) change_mode(c, mode);
        restored++;
    }
    if (d) (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    if (counts && (*env)->GetArrayLength(env, counts) > 0)
        (*env)->SetIntArrayRegion(env, counts, 0, 1, &restored);
    jobjectArray out = identities(env, s);
    UNLOCK();
    return out;
}

JNIEXPORT void JNI(notifyNetworkReconfigured)(JNIEnv *env, jclass k, jlong ptr) {
    /* the sockets listen on every interface, so nothing needs to be reopened */
    (void) env; (void) k; (void) ptr;
}

/* a request the service starts: sent to the phone and answered by reportAsyncResponse */
#define START_REQUEST(type)                                   \
    LOCKED(ptr, -9);                                          \
    client_t *c = find_client(s, m, l);                       \
    if (!c) { UNLOCK(); return -9; }                          \
    jint id = add_pending(s, c, timeout);                     \
    buf_t b = {0};                                            \
    b_frame(&b, type);                                        \
    b_i32(&b, id)
#define FINISH_REQUEST() send_to(c, &b); b_free(&b); UNLOCK(); return id

JNIEXPORT jint JNI(requestAvatar)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                  jlong timeout, jshort w, jshort h, jshort q) {
    (void) env; (void) k;
    START_REQUEST(T_AVATAR_REQ);
    b_i16(&b, w); b_i16(&b, h); b_i16(&b, q);
    FINISH_REQUEST();
}

JNIEXPORT jint JNI(requestShare)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                 jlong timeout, jbyte type, jshort w, jshort h, jbyteArray data) {
    (void) k;
    START_REQUEST(T_SHARE_REQ);
    b_u8(&b, type); b_i16(&b, w); b_i16(&b, h);
    b_jbytes(&b, env, data);
    FINISH_REQUEST();
}

JNIEXPORT jint JNI(requestPaymentOrder)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                        jlong timeout, jstring order) {
    (void) k;
    START_REQUEST(T_ORDER_REQ);
    b_jstr(&b, env, order);
    FINISH_REQUEST();
}

JNIEXPORT jint JNI(requestPaymentConfirm)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                          jlong timeout, jlong merchant, jlong price,
                                          jint orderRequest, jstring orderCode) {
    (void) k;
    START_REQUEST(T_CONFIRM_REQ);
    b_i64(&b, merchant); b_i64(&b, price); b_i32(&b, orderRequest);
    b_jstr(&b, env, orderCode);
    FINISH_REQUEST();
}

JNIEXPORT jint JNI(requestStartInputText)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                          jlong timeout, jint inputType, jint options,
                                          jstring hint, jstring text) {
    (void) k;
    START_REQUEST(T_INPUT_REQ);
    b_i32(&b, inputType); b_i32(&b, options);
    b_jstr(&b, env, hint); b_jstr(&b, env, text);
    FINISH_REQUEST();
}

JNIEXPORT void JNI(endInputText)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l, jint id) {
    (void) env; (void) k;
    LOCKED(ptr);
    buf_t b = {0};
    b_frame(&b, T_INPUT_END);
    b_i32(&b, id);
    send_to(find_client(s, m, l), &b);
    b_free(&b);
    UNLOCK();
}

/* the command and, as its argument, the request id */
JNIEXPORT void JNI(blankSystemCommand)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l,
                                       jint id, jint command) {
    (void) env; (void) k;
    LOCKED(ptr);
    buf_t b = {0};
    b_frame(&b, T_BLANK);
    b_i32(&b, command); b_i32(&b, id);
    send_to(find_client(s, m, l), &b);
    b_free(&b);
    UNLOCK();
}

JNIEXPORT void JNI(disconnect)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l) {
    (void) env; (void) k;
    LOCKED(ptr);
    client_t *c = find_client(s, m, l);
    if (c) {
        buf_t b = {0};
        b_frame(&b, T_BYE);
        b_i32(&b, D_PEER);
        send_to(c, &b);
        b_free(&b);
        c->local_close = 1;
        shutdown(c->fd, SHUT_RDWR);
    }
    UNLOCK();
}

JNIEXPORT jint JNI(getVersion)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l) {
    (void) env; (void) k;
    LOCKED(ptr, 0);
    client_t *c = find_client(s, m, l);
    jint v = c ? (c->maj << 16) | (c->min << 8) | c->rev : 0;
    UNLOCK();
    return v;
}

JNIEXPORT jint JNI(getPlatform)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l) {
    (void) env; (void) k;
    LOCKED(ptr, 0);
    client_t *c = find_client(s, m, l);
    jint v = c ? c->platform : 0;
    UNLOCK();
    return v;
}

/* width in the high and height in the low 16 bits */
JNIEXPORT jint JNI(getScreenSize)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l) {
    (void) env; (void) k;
    LOCKED(ptr, 0);
    client_t *c = find_client(s, m, l);
    jint v = c ? ((int) c->w << 16) | ((int) c->h & 0xffff) : 0;
    UNLOCK();
    return v;
}

JNIEXPORT jstring JNI(getFeatures)(JNIEnv *env, jclass k, jlong ptr, jlong m, jlong l) {
    (void) k;
    LOCKED(ptr, NULL);
    client_t *c = find_client(s, m, l);
    jstring v = c && c->features ? (*env)->NewStringUTF(env, c->features) : NULL;
    UNLOCK();
    return v;
}
