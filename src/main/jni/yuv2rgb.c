/*
 * JNI for com.selsara.Common.HImageUtils: NV21 preview frames to ARGB bitmaps (BT.601, integer),
 * plain or turned right, mirrored as flagged, and bitmap quarter/half turns. Pixels are reached
 * through Bitmap's Java methods (no libjnigraphics).
 */
#include <jni.h>
#include <stdlib.h>

static int bmpInt(JNIEnv *env, jobject bmp, const char *name)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), name, "()I");
	return (*env)->CallIntMethod(env, bmp, m);
}

static jintArray getPixels(JNIEnv *env, jobject bmp, int w, int h)
{
	jintArray px = (*env)->NewIntArray(env, w * h);
	if (px == NULL) return NULL;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "getPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bmp, m, px, 0, w, 0, 0, w, h);
	if ((*env)->ExceptionCheck(env)) return NULL;
	return px;
}

static void setPixels(JNIEnv *env, jobject bmp, jintArray px, int w, int h)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "setPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bmp, m, px, 0, w, 0, 0, w, h);
}

static jobject createBitmap(JNIEnv *env, jclass cls, int w, int h)
{
	jclass cfgCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	if (cfgCls == NULL) return NULL;
	jfieldID f = (*env)->GetStaticFieldID(env, cfgCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
	jobject cfg = (*env)->GetStaticObjectField(env, cfgCls, f);
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
	return (*env)->CallStaticObjectMethod(env, cls, m, w, h, cfg);
}

static inline int clip(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* NV21: w*h luma, then interleaved V,U for each 2x2 block. */
static inline jint nv21(const unsigned char *f, int w, int h, int x, int y)
{
	int c = f[y * w + x] - 16;
	const unsigned char *vu = f + w * h + (y >> 1) * w + (x & ~1);
	int e = vu[0] - 128, d = vu[1] - 128;
	if (c < 0) c = 0;
	c *= 298;
	return (jint)(0xff000000u | (clip((c + 409 * e + 128) >> 8) << 16)
		| (clip((c - 100 * d - 208 * e + 128) >> 8) << 8) | clip((c + 516 * d + 128) >> 8));
}

/*
 * Converts the frame (fw x fh) into the bitmap; rotate turns it right (clockwise) first, then
 * hflip/vflip mirror the result.
 */
static void convert(JNIEnv *env, jobject bmp, jbyteArray frame, jboolean hflip, jboolean vflip, int rotate)
{
	if (bmp == NULL || frame == NULL) return;
	int w = bmpInt(env, bmp, "getWidth"), h = bmpInt(env, bmp, "getHeight");
	int fw = rotate ? h : w, fh = rotate ? w : h;
	if ((*env)->GetArrayLength(env, frame) < fw * fh * 3 / 2) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"), "NV21 frame smaller than the bitmap");
		return;
	}
	jintArray px = (*env)->NewIntArray(env, w * h);
	if (px == NULL) return;
	jint *out = (*env)->GetPrimitiveArrayCritical(env, px, NULL);
	unsigned char *f = (*env)->GetPrimitiveArrayCritical(env, frame, NULL);
	for (int sy = 0; sy < fh; sy++) {
		for (int sx = 0; sx < fw; sx++) {
			int x = rotate ? fh - 1 - sy : sx, y = rotate ? sx : sy;
			if (hflip) x = w - 1 - x;
			if (vflip) y = h - 1 - y;
			out[y * w + x] = nv21(f, fw, fh, sx, sy);
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, frame, f, JNI_ABORT);
	(*env)->ReleasePrimitiveArrayCritical(env, px, out, 0);
	setPixels(env, bmp, px, w, h);
}

/* Pixels of in (w x h) turned a quarter into a new h x w array: right when right != 0, else left. */
static jintArray turn(JNIEnv *env, jobject in, int w, int h, int right)
{
	jintArray src = getPixels(env, in, w, h);
	if (src == NULL) return NULL;
	jintArray dst = (*env)->NewIntArray(env, w * h);
	if (dst == NULL) return NULL;
	jint *s = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
	jint *d = (*env)->GetPrimitiveArrayCritical(env, dst, NULL);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
			d[right ? x * h + (h - 1 - y) : (w - 1 - x) * h + y] = s[y * w + x];
	(*env)->ReleasePrimitiveArrayCritical(env, dst, d, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
	return dst;
}

/* A new bitmap holding in turned a quarter; in is recycled. */
static jobject rotateNew(JNIEnv *env, jobject in, int right)
{
	if (in == NULL) return NULL;
	int w = bmpInt(env, in, "getWidth"), h = bmpInt(env, in, "getHeight");
	jintArray px = turn(env, in, w, h, right);
	if (px == NULL) return NULL;
	jobject out = createBitmap(env, (*env)->GetObjectClass(env, in), h, w);
	if (out == NULL || (*env)->ExceptionCheck(env)) return NULL;
	setPixels(env, out, px, h, w);
	if ((*env)->ExceptionCheck(env)) return NULL;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "recycle", "()V");
	(*env)->CallVoidMethod(env, in, m);
	return out;
}

JNIEXPORT jobject JNICALL Java_com_selsara_Common_HImageUtils_BmpRotateLeft(JNIEnv *env, jclass cls, jobject in)
{
	return rotateNew(env, in, 0);
}

JNIEXPORT jobject JNICALL Java_com_selsara_Common_HImageUtils_BmpRotateRight(JNIEnv *env, jclass cls, jobject in)
{
	return rotateNew(env, in, 1);
}

JNIEXPORT void JNICALL Java_com_selsara_Common_HImageUtils_ROTATERIGHT(JNIEnv *env, jclass cls, jobject in, jobject out)
{
	if (in == NULL || out == NULL) return;
	int w = bmpInt(env, in, "getWidth"), h = bmpInt(env, in, "getHeight");
	jintArray px = turn(env, in, w, h, 1);
	if (px != NULL) setPixels(env, out, px, h, w);
}

/*
 * In place, also on an immutable bitmap (a decoded JPEG): the raw pixel bytes go out and back
 * through copyPixelsToBuffer/copyPixelsFromBuffer, which need no mutable bitmap.
 */
JNIEXPORT void JNICALL Java_com_selsara_Common_HImageUtils_ROTATE180(JNIEnv *env, jclass cls, jobject in)
{
	if (in == NULL) return;
	int w = bmpInt(env, in, "getWidth"), h = bmpInt(env, in, "getHeight");
	int rowBytes = bmpInt(env, in, "getRowBytes");
	if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0) return;
	int bpp = rowBytes / w;
	unsigned char *a = malloc((size_t)rowBytes * h), *b = malloc((size_t)rowBytes * h);
	if (a == NULL || b == NULL) {
		free(a);
		free(b);
		return;
	}
	jclass bc = (*env)->GetObjectClass(env, in);
	jobject buf = (*env)->NewDirectByteBuffer(env, a, (jlong)rowBytes * h);
	(*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, bc, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V"), buf);
	if (!(*env)->ExceptionCheck(env)) {
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				for (int k = 0; k < bpp; k++)
					b[(h - 1 - y) * rowBytes + (w - 1 - x) * bpp + k] = a[y * rowBytes + x * bpp + k];
		buf = (*env)->NewDirectByteBuffer(env, b, (jlong)rowBytes * h);
		(*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, bc, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V"), buf);
	}
	free(a);
	free(b);
}

JNIEXPORT void JNICALL Java_com_selsara_Common_HImageUtils_YUV2RGBRHV(JNIEnv *env, jclass cls, jobject out, jbyteArray frame, jboolean hflip, jboolean vflip)
{
	convert(env, out, frame, hflip, vflip, 1);
}

JNIEXPORT void JNICALL Java_com_selsara_Common_HImageUtils_YUV2RGBHV(JNIEnv *env, jclass cls, jobject out, jbyteArray frame, jboolean hflip, jboolean vflip)
{
	convert(env, out, frame, hflip, vflip, 0);
}
