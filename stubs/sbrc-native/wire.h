/*
 * Stand-in for the SBRC native library (libsbrc.so), which the project does not hold: the shared
 * part of both halves - the wire format, sockets and settings.
 *
 * Wire format (its own, not the original's). All numbers are big-endian.
 *   Session (TCP): frames of  u32 length | u8 type | body   where length counts type and body.
 *   Body fields: u8, i16, i32, i64, f32/f64 (IEEE bits as i32/i64), str and bytes
 *   (i32 length, -1 for null, then the bytes; strings are JNI modified UTF-8).
 *   Discovery (UDP): a probe  "SBRC" u8 1  to the discovery port; each TV answers to the sender
 *   with  "SBRC" u8 2 | u16 session port | INFO.  A one-shot TCP session may instead open with
 *   PROBE or ICON and gets INFO or the icon back.
 *   INFO: str name, i32 metadata version, i32 width, i32 height, i32 dpi, u8 channel,
 *   u8 lib major, minor, revision, i32 build, i16 brand, i64 server id msb, lsb.
 * Settings (Java system properties): sbrc.discovery.port (default 47110), sbrc.discovery.host
 * (where a phone sends its probe; default 255.255.255.255), sbrc.server.port (the TV's session
 * port; default any free port).
 */
#ifndef SBRC_WIRE_H
#define SBRC_WIRE_H

#include <jni.h>
#include <stdint.h>
#include <stddef.h>

/* phone -> TV */
enum {
    P_HELLO = 1, P_IDENTITY, P_TOUCH, P_BUTTON, P_ACCEL, P_MOTION, P_SHAKE, P_TEXT, P_SETNAME,
    P_REQUEST, P_ANSWER, P_INPUT, P_CANCEL_TOUCHES, P_FORCE_MODE, P_PROFILE,
    P_PROBE = 20, P_ICON = 21
};
/* TV -> phone */
enum {
    T_WELCOME = 101, T_REPLY, T_APPUPDATE, T_AVATAR_REQ, T_SHARE_REQ, T_ORDER_REQ,
    T_CONFIRM_REQ, T_INPUT_REQ, T_INPUT_END, T_UI_MODE, T_TOGGLE, T_VIBRATE, T_BLANK, T_BYE,
    T_INFO = 120, T_ICON = 121
};
/* kinds of phone requests */
enum {
    R_LIST = 0, R_QUICK_LIST, R_FLEX_LIST, R_START, R_INSTALL, R_CANCEL, R_UNINSTALL, R_MEDIA,
    R_ICON, R_SCREENSHOT, R_APP_STATUS
};
/* payloads of a reply */
enum { V_NONE = 0, V_BYTES, V_APPS, V_PROGRESS };

#define SBRC_DEFAULT_DISCOVERY_PORT 47110
#define SBRC_MAX_FRAME (64 * 1024 * 1024)

typedef struct { uint8_t *d; size_t n, cap; } buf_t;

void b_u8(buf_t *b, int v);
void b_i16(buf_t *b, int v);
void b_i32(buf_t *b, int32_t v);
void b_i64(buf_t *b, int64_t v);
void b_f32(buf_t *b, float v);
void b_f64(buf_t *b, double v);
void b_mem(buf_t *b, const void *p, int32_t len); /* len -1 writes null */
void b_jstr(buf_t *b, JNIEnv *env, jstring s);
void b_jbytes(buf_t *b, JNIEnv *env, jbyteArray a);
void b_frame(buf_t *b, int type);                 /* starts a frame */
void b_free(buf_t *b);

typedef struct { const uint8_t *p, *end; int bad; } rd_t;

int r_u8(rd_t *r);
int r_i16(rd_t *r);
int32_t r_i32(rd_t *r);
int64_t r_i64(rd_t *r);
float r_f32(rd_t *r);
double r_f64(rd_t *r);
int32_t r_mem(rd_t *r, const uint8_t **p);       /* returns length, -1 for null */
jstring r_jstr(rd_t *r, JNIEnv *env);
jbyteArray r_jbytes(rd_t *r, JNIEnv *env);
char *r_cstr(rd_t *r);                           /* malloc'ed, NULL for null */

/* sends a finished frame (length filled in here); 0 on success */
int send_frame(int fd, buf_t *b);
/* reads whatever is readable into rb; -1 on close or error */
int fill(int fd, buf_t *rb);
/* takes the next complete frame off rb into *type / *r (valid until the next call); 1 if any */
int next_frame(buf_t *rb, size_t *off, int *type, rd_t *r);
void compact(buf_t *rb, size_t *off);

int prop_int(JNIEnv *env, const char *name, int def);
void prop_str(JNIEnv *env, const char *name, const char *def, char *out, size_t outlen);
int64_t now_ms(void);
int connect_to(uint32_t ip, int port, int timeout_ms);
JNIEnv *attach(JavaVM *vm);
void check_exc(JNIEnv *env);

extern JavaVM *g_vm;

#endif
