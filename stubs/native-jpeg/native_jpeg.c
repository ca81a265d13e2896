/*
 * Stand-in for the native library "native-jpeg" that RoxSaverJPEG loads: a streaming JPEG encoder
 * over libjpeg.
 *
 * writeHeader starts an image of imageWidth x imageHeight at jpegQuality and writes everything up
 * to the first scan data. readChunkInSwappedOrder reads the bound frame buffer (chunkHeight wide
 * and chunkWidth high: a buffer row holds one image column, top to bottom) through
 * android.opengl.GLES20.glReadPixels; chunks come row-major, and a band of image rows is encoded
 * once its last chunk is in. writeEOF encodes what is left and ends the image. All bytes go to the
 * OutputStream given with each call, through the byte array given with it.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

#define GL_RGBA 0x1908
#define GL_UNSIGNED_BYTE 0x1401

typedef struct {
    struct jpeg_compress_struct cinfo;
    struct jpeg_error_mgr jerr;
    struct jpeg_destination_mgr dest;
    jmp_buf jump;
    JOCTET out[4096];
    JNIEnv *env;
    jobject stream;
    jbyteArray chunk;
    int width, height, chunkWidth, chunkHeight, columns, tile, bandRows;
    unsigned char *band;   /* chunkHeight rows of width RGB pixels */
    unsigned char *pixels; /* one chunk as read, RGBA */
} Encoder;

/* One export runs at a time. */
static Encoder *encoder;

static void writeOut(Encoder *e, const JOCTET *data, size_t length) {
    JNIEnv *env = e->env;
    jsize size = (*env)->GetArrayLength(env, e->chunk);
    jclass streamClass = (*env)->GetObjectClass(env, e->stream);
    jmethodID write = (*env)->GetMethodID(env, streamClass, "write", "([BII)V");
    while (length > 0) {
        jsize n = length < (size_t) size ? (jsize) length : size;
        (*env)->SetByteArrayRegion(env, e->chunk, 0, n, (const jbyte *) data);
        (*env)->CallVoidMethod(env, e->stream, write, e->chunk, 0, n);
        if ((*env)->ExceptionCheck(env)) longjmp(e->jump, 1);
        data += n;
        length -= n;
    }
}

static void flushOut(Encoder *e) {
    writeOut(e, e->out, sizeof(e->out) - e->dest.free_in_buffer);
    e->dest.next_output_byte = e->out;
    e->dest.free_in_buffer = sizeof(e->out);
}

static void initDestination(j_compress_ptr cinfo) {
    Encoder *e = (Encoder *) cinfo->client_data;
    e->dest.next_output_byte = e->out;
    e->dest.free_in_buffer = sizeof(e->out);
}

static boolean emptyOutputBuffer(j_compress_ptr cinfo) {
    Encoder *e = (Encoder *) cinfo->client_data;
    writeOut(e, e->out, sizeof(e->out));
    e->dest.next_output_byte = e->out;
    e->dest.free_in_buffer = sizeof(e->out);
    return TRUE;
}

static void termDestination(j_compress_ptr cinfo) {
    flushOut((Encoder *) cinfo->client_data);
}

static void onError(j_common_ptr cinfo) {
    char message[JMSG_LENGTH_MAX];
    (*cinfo->err->format_message)(cinfo, message);
    fprintf(stderr, "native-jpeg: %s\n", message);
    longjmp(((Encoder *) cinfo->client_data)->jump, 1);
}

static void freeEncoder(void) {
    if (encoder == NULL) return;
    jpeg_destroy_compress(&encoder->cinfo);
    free(encoder->band);
    free(encoder->pixels);
    free(encoder);
    encoder = NULL;
}

/* Frees the encoder and, unless Java already has one pending, throws an IOException. */
static void fail(JNIEnv *env, const char *message) {
    freeEncoder();
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
    }
}

static void bind(Encoder *e, JNIEnv *env, jobject stream, jbyteArray chunk) {
    e->env = env;
    e->stream = stream;
    e->chunk = chunk;
}

/* Encodes the band rows that lie inside the image, then clears the band. */
static void writeBand(Encoder *e) {
    int rows = e->height - (int) e->cinfo.next_scanline;
    if (rows > e->bandRows) rows = e->bandRows;
    for (int row = 0; row < rows; row++) {
        JSAMPROW line = e->band + (size_t) row * e->width * 3;
        jpeg_write_scanlines(&e->cinfo, &line, 1);
    }
    memset(e->band, 0, (size_t) e->chunkHeight * e->width * 3);
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_writeHeader(
    JNIEnv *env, jobject thiz, jobject stream, jbyteArray chunk,
    jint imageWidth, jint imageHeight, jint chunkWidth, jint chunkHeight, jint jpegQuality) {
    freeEncoder();
    if (imageWidth <= 0 || imageHeight <= 0 || chunkWidth <= 0 || chunkHeight <= 0) {
        fail(env, "native-jpeg: empty image or chunk");
        return;
    }
    Encoder *e = calloc(1, sizeof(Encoder));
    encoder = e;
    e->width = imageWidth;
    e->height = imageHeight;
    e->chunkWidth = chunkWidth;
    e->chunkHeight = chunkHeight;
    e->columns = (imageWidth + chunkWidth - 1) / chunkWidth;
    e->bandRows = chunkHeight;
    e->band = calloc((size_t) chunkHeight * imageWidth, 3);
    e->pixels = malloc((size_t) chunkHeight * chunkWidth * 4);
    bind(e, env, stream, chunk);

    e->cinfo.err = jpeg_std_error(&e->jerr);
    e->jerr.error_exit = onError;
    e->cinfo.client_data = e;
    if (setjmp(e->jump)) {
        fail(env, "native-jpeg: header not written");
        return;
    }
    jpeg_create_compress(&e->cinfo);
    e->dest.init_destination = initDestination;
    e->dest.empty_output_buffer = emptyOutputBuffer;
    e->dest.term_destination = termDestination;
    e->cinfo.dest = &e->dest;
    e->cinfo.image_width = (JDIMENSION) imageWidth;
    e->cinfo.image_height = (JDIMENSION) imageHeight;
    e->cinfo.input_components = 3;
    e->cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&e->cinfo);
    jpeg_set_quality(&e->cinfo, jpegQuality, TRUE);
    jpeg_start_compress(&e->cinfo, TRUE);
    /* No lines yet: this writes the frame and scan headers. */
    JSAMPROW none = e->band;
    jpeg_write_scanlines(&e->cinfo, &none, 0);
    flushOut(e);
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_readChunkInSwappedOrder(
    JNIEnv *env, jobject thiz, jobject stream, jbyteArray chunk) {
    Encoder *e = encoder;
    if (e == NULL) {
        fail(env, "native-jpeg: no header written");
        return;
    }
    bind(e, env, stream, chunk);
    if (setjmp(e->jump)) {
        fail(env, "native-jpeg: chunk not written");
        return;
    }
    size_t size = (size_t) e->chunkHeight * e->chunkWidth * 4;
    memset(e->pixels, 0, size);
    jclass gl = (*env)->FindClass(env, "android/opengl/GLES20");
    if (gl == NULL) longjmp(e->jump, 1);
    jmethodID readPixels = (*env)->GetStaticMethodID(env, gl, "glReadPixels", "(IIIIIILjava/nio/Buffer;)V");
    jobject buffer = (*env)->NewDirectByteBuffer(env, e->pixels, (jlong) size);
    if (readPixels == NULL || buffer == NULL) longjmp(e->jump, 1);
    (*env)->CallStaticVoidMethod(env, gl, readPixels, 0, 0, e->chunkHeight, e->chunkWidth, GL_RGBA, GL_UNSIGNED_BYTE, buffer);
    if ((*env)->ExceptionCheck(env)) longjmp(e->jump, 1);

    int column = e->tile % e->columns;
    int x0 = column * e->chunkWidth;
    e->tile++;
    for (int i = 0; i < e->chunkWidth && x0 + i < e->width; i++) {
        const unsigned char *source = e->pixels + (size_t) i * e->chunkHeight * 4;
        for (int j = 0; j < e->chunkHeight; j++) {
            unsigned char *target = e->band + ((size_t) j * e->width + x0 + i) * 3;
            memcpy(target, source + (size_t) j * 4, 3);
        }
    }
    if (column == e->columns - 1) writeBand(e);
    flushOut(e);
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_writeEOF(
    JNIEnv *env, jobject thiz, jobject stream, jbyteArray chunk) {
    Encoder *e = encoder;
    if (e == NULL) {
        fail(env, "native-jpeg: no header written");
        return;
    }
    bind(e, env, stream, chunk);
    if (setjmp(e->jump)) {
        fail(env, "native-jpeg: end not written");
        return;
    }
    /* Rows no chunk reached stay black. */
    while (e->cinfo.next_scanline < e->cinfo.image_height) writeBand(e);
    jpeg_finish_compress(&e->cinfo);
    freeEncoder();
}
