/*
 * netcore-jni: natives of com.sydevo.android.common.MD5Buffer and HashAlgorithms.
 * MD5 as in RFC 1321, self-contained; digests are returned as 32-char lowercase hex.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    uint32_t state[4];
    uint64_t count;          /* bytes processed */
    unsigned char buffer[64];
} md5_ctx;

#define F(x, y, z) (((x) & (y)) | (~(x) & (z)))
#define G(x, y, z) (((x) & (z)) | ((y) & ~(z)))
#define H(x, y, z) ((x) ^ (y) ^ (z))
#define I(x, y, z) ((y) ^ ((x) | ~(z)))
#define ROTL(x, n) (((x) << (n)) | ((x) >> (32 - (n))))
#define STEP(f, a, b, c, d, x, s, t) \
    (a) += f((b), (c), (d)) + (x) + (uint32_t) (t); \
    (a) = ROTL((a), (s)) + (b)

static void md5_init(md5_ctx *ctx)
{
    ctx->state[0] = 0x67452301;
    ctx->state[1] = 0xefcdab89;
    ctx->state[2] = 0x98badcfe;
    ctx->state[3] = 0x10325476;
    ctx->count = 0;
}

static void md5_transform(uint32_t state[4], const unsigned char block[64])
{
    uint32_t a = state[0], b = state[1], c = state[2], d = state[3];
    uint32_t x[16];
    int i;

    for (i = 0; i < 16; i++)
        x[i] = (uint32_t) block[i * 4] | ((uint32_t) block[i * 4 + 1] << 8) |
               ((uint32_t) block[i * 4 + 2] << 16) | ((uint32_t) block[i * 4 + 3] << 24);

    /* Round 1 */
    STEP(F, a, b, c, d, x[0], 7, 0xd76aa478);
    STEP(F, d, a, b, c, x[1], 12, 0xe8c7b756);
    STEP(F, c, d, a, b, x[2], 17, 0x242070db);
    STEP(F, b, c, d, a, x[3], 22, 0xc1bdceee);
    STEP(F, a, b, c, d, x[4], 7, 0xf57c0faf);
    STEP(F, d, a, b, c, x[5], 12, 0x4787c62a);
    STEP(F, c, d, a, b, x[6], 17, 0xa8304613);
    STEP(F, b, c, d, a, x[7], 22, 0xfd469501);
    STEP(F, a, b, c, d, x[8], 7, 0x698098d8);
    STEP(F, d, a, b, c, x[9], 12, 0x8b44f7af);
    STEP(F, c, d, a, b, x[10], 17, 0xffff5bb1);
    STEP(F, b, c, d, a, x[11], 22, 0x895cd7be);
    STEP(F, a, b, c, d, x[12], 7, 0x6b901122);
    STEP(F, d, a, b, c, x[13], 12, 0xfd987193);
    STEP(F, c, d, a, b, x[14], 17, 0xa679438e);
    STEP(F, b, c, d, a, x[15], 22, 0x49b40821);

    /* Round 2 */
    STEP(G, a, b, c, d, x[1], 5, 0xf61e2562);
    STEP(G, d, a, b, c, x[6], 9, 0xc040b340);
    STEP(G, c, d, a, b, x[11], 14, 0x265e5a51);
    STEP(G, b, c, d, a, x[0], 20, 0xe9b6c7aa);
    STEP(G, a, b, c, d, x[5], 5, 0xd62f105d);
    STEP(G, d, a, b, c, x[10], 9, 0x02441453);
    STEP(G, c, d, a, b, x[15], 14, 0xd8a1e681);
    STEP(G, b, c, d, a, x[4], 20, 0xe7d3fbc8);
    STEP(G, a, b, c, d, x[9], 5, 0x21e1cde6);
    STEP(G, d, a, b, c, x[14], 9, 0xc33707d6);
    STEP(G, c, d, a, b, x[3], 14, 0xf4d50d87);
    STEP(G, b, c, d, a, x[8], 20, 0x455a14ed);
    STEP(G, a, b, c, d, x[13], 5, 0xa9e3e905);
    STEP(G, d, a, b, c, x[2], 9, 0xfcefa3f8);
    STEP(G, c, d, a, b, x[7], 14, 0x676f02d9);
    STEP(G, b, c, d, a, x[12], 20, 0x8d2a4c8a);

    /* Round 3 */
    STEP(H, a, b, c, d, x[5], 4, 0xfffa3942);
    STEP(H, d, a, b, c, x[8], 11, 0x8771f681);
    STEP(H, c, d, a, b, x[11], 16, 0x6d9d6122);
    STEP(H, b, c, d, a, x[14], 23, 0xfde5380c);
    STEP(H, a, b, c, d, x[1], 4, 0xa4beea44);
    STEP(H, d, a, b, c, x[4], 11, 0x4bdecfa9);
    STEP(H, c, d, a, b, x[7], 16, 0xf6bb4b60);
    STEP(H, b, c, d, a, x[10], 23, 0xbebfbc70);
    STEP(H, a, b, c, d, x[13], 4, 0x289b7ec6);
    STEP(H, d, a, b, c, x[0], 11, 0xeaa127fa);
    STEP(H, c, d, a, b, x[3], 16, 0xd4ef3085);
    STEP(H, b, c, d, a, x[6], 23, 0x04881d05);
    STEP(H, a, b, c, d, x[9], 4, 0xd9d4d039);
    STEP(H, d, a, b, c, x[12], 11, 0xe6db99e5);
    STEP(H, c, d, a, b, x[15], 16, 0x1fa27cf8);
    STEP(H, b, c, d, a, x[2], 23, 0xc4ac5665);

    /* Round 4 */
    STEP(I, a, b, c, d, x[0], 6, 0xf4292244);
    STEP(I, d, a, b, c, x[7], 10, 0x432aff97);
    STEP(I, c, d, a, b, x[14], 15, 0xab9423a7);
    STEP(I, b, c, d, a, x[5], 21, 0xfc93a039);
    STEP(I, a, b, c, d, x[12], 6, 0x655b59c3);
    STEP(I, d, a, b, c, x[3], 10, 0x8f0ccc92);
    STEP(I, c, d, a, b, x[10], 15, 0xffeff47d);
    STEP(I, b, c, d, a, x[1], 21, 0x85845dd1);
    STEP(I, a, b, c, d, x[8], 6, 0x6fa87e4f);
    STEP(I, d, a, b, c, x[15], 10, 0xfe2ce6e0);
    STEP(I, c, d, a, b, x[6], 15, 0xa3014314);
    STEP(I, b, c, d, a, x[13], 21, 0x4e0811a1);
    STEP(I, a, b, c, d, x[4], 6, 0xf7537e82);
    STEP(I, d, a, b, c, x[11], 10, 0xbd3af235);
    STEP(I, c, d, a, b, x[2], 15, 0x2ad7d2bb);
    STEP(I, b, c, d, a, x[9], 21, 0xeb86d391);

    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
}

static void md5_update(md5_ctx *ctx, const unsigned char *data, size_t len)
{
    size_t used = (size_t) (ctx->count & 63);
    ctx->count += len;

    if (used) {
        size_t room = 64 - used;
        if (len < room) {
            memcpy(ctx->buffer + used, data, len);
            return;
        }
        memcpy(ctx->buffer + used, data, room);
        md5_transform(ctx->state, ctx->buffer);
        data += room;
        len -= room;
    }

    while (len >= 64) {
        md5_transform(ctx->state, data);
        data += 64;
        len -= 64;
    }

    if (len)
        memcpy(ctx->buffer, data, len);
}

/* Finishes a copy of ctx, so ctx itself stays usable; writes 33 chars (hex + NUL). */
static void md5_hex(const md5_ctx *ctx, char out[33])
{
    static const char digits[] = "0123456789abcdef";
    md5_ctx c = *ctx;
    unsigned char pad[72];
    unsigned char digest[16];
    uint64_t bits = c.count << 3;
    size_t used = (size_t) (c.count & 63);
    size_t padLen = (used < 56) ? (56 - used) : (120 - used);
    int i;

    memset(pad, 0, sizeof(pad));
    pad[0] = 0x80;
    md5_update(&c, pad, padLen);
    for (i = 0; i < 8; i++)
        pad[i] = (unsigned char) (bits >> (8 * i));
    md5_update(&c, pad, 8);

    for (i = 0; i < 4; i++) {
        digest[i * 4] = (unsigned char) c.state[i];
        digest[i * 4 + 1] = (unsigned char) (c.state[i] >> 8);
        digest[i * 4 + 2] = (unsigned char) (c.state[i] >> 16);
        digest[i * 4 + 3] = (unsigned char) (c.state[i] >> 24);
    }
    for (i = 0; i < 16; i++) {
        out[i * 2] = digits[digest[i] >> 4];
        out[i * 2 + 1] = digits[digest[i] & 15];
    }
    out[32] = '\0';
}

/* ---- com.sydevo.android.common.MD5Buffer */

/* MD5Buffer.createNative: a new, initialised context; 0 when out of memory */
JNIEXPORT jlong JNICALL
Java_com_sydevo_android_common_MD5Buffer_oOo0Oo00OO0OoO(JNIEnv *env, jclass clazz)
{
    md5_ctx *ctx = (md5_ctx *) malloc(sizeof(md5_ctx));
    if (ctx == NULL)
        return 0;
    md5_init(ctx);
    return (jlong) (intptr_t) ctx;
}

/* MD5Buffer.releaseNative */
JNIEXPORT void JNICALL
Java_com_sydevo_android_common_MD5Buffer_oOo0o0O0O0OoOO(JNIEnv *env, jclass clazz, jlong addr)
{
    if (addr != 0)
        free((void *) (intptr_t) addr);
}

/* MD5Buffer.updateNative: adds the first len bytes of buffer */
JNIEXPORT void JNICALL
Java_com_sydevo_android_common_MD5Buffer_oOo0oO0O0O0OoO(JNIEnv *env, jclass clazz, jlong addr, jbyteArray buffer, jint len)
{
    md5_ctx *ctx = (md5_ctx *) (intptr_t) addr;
    jsize size;
    jbyte *bytes;

    if (ctx == NULL || buffer == NULL || len <= 0)
        return;

    size = (*env)->GetArrayLength(env, buffer);
    if (len > size)
        len = size;

    bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (bytes == NULL)
        return;
    md5_update(ctx, (const unsigned char *) bytes, (size_t) len);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
}

/* MD5Buffer.initNative: starts over */
JNIEXPORT void JNICALL
Java_com_sydevo_android_common_MD5Buffer_oOo0oO0oOO0OOo(JNIEnv *env, jclass clazz, jlong addr)
{
    md5_ctx *ctx = (md5_ctx *) (intptr_t) addr;
    if (ctx != NULL)
        md5_init(ctx);
}

/* MD5Buffer.digestNative: lowercase hex digest of what was added so far */
JNIEXPORT jstring JNICALL
Java_com_sydevo_android_common_MD5Buffer_oO0o0oO0OO0OoO(JNIEnv *env, jclass clazz, jlong addr)
{
    md5_ctx *ctx = (md5_ctx *) (intptr_t) addr;
    char hex[33];

    if (ctx == NULL)
        return NULL;
    md5_hex(ctx, hex);
    return (*env)->NewStringUTF(env, hex);
}

/* ---- com.sydevo.android.common.HashAlgorithms */

/* HashAlgorithms.getFileMD5(String): MD5 of the whole file at path; null when it can't be opened or read */
JNIEXPORT jstring JNICALL
Java_com_sydevo_android_common_HashAlgorithms_oO0oOo0O0O0OoO(JNIEnv *env, jclass clazz, jstring filename)
{
    const char *path;
    FILE *fp;
    md5_ctx ctx;
    unsigned char *buf;
    size_t n;
    int failed;
    char hex[33];

    if (filename == NULL)
        return NULL;

    path = (*env)->GetStringUTFChars(env, filename, NULL);
    if (path == NULL)
        return NULL;
    fp = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, filename, path);
    if (fp == NULL)
        return NULL;

    buf = (unsigned char *) malloc(65536);
    if (buf == NULL) {
        fclose(fp);
        return NULL;
    }

    md5_init(&ctx);
    while ((n = fread(buf, 1, 65536, fp)) > 0)
        md5_update(&ctx, buf, n);
    failed = ferror(fp);

    free(buf);
    fclose(fp);

    if (failed)
        return NULL;

    md5_hex(&ctx, hex);
    return (*env)->NewStringUTF(env, hex);
}
