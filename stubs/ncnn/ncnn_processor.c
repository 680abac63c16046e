/*
 * STAND-IN for the native library ncnn_processor (NCNN with its super-resolution models), which
 * cannot be had here. It implements the native methods that services/NCNNImageProcessor.kt
 * declares and enlarges with plain bicubic resampling, tile by tile, reading and writing pixels
 * through android.graphics.Bitmap's own Java methods. It reports no GPU, calls back
 * onTileProgress(done, total) after each tile and stops at nativeCancel.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

static volatile int cancelled = 0;
static int initialized = 0;

static int clamp_int(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }

/* Catmull-Rom weight */
static double cubic(double x) {
  x = fabs(x);
  if (x < 1) return 1.5 * x * x * x - 2.5 * x * x + 1;
  if (x < 2) return -0.5 * x * x * x + 2.5 * x * x - 4 * x + 2;
  return 0;
}

static jint sample(const jint *src, int w, int h, double sx, double sy) {
  int x0 = (int) floor(sx), y0 = (int) floor(sy);
  double acc[4] = {0, 0, 0, 0};
  for (int j = -1; j <= 2; j++) {
    double wy = cubic(sy - (y0 + j));
    int yy = clamp_int(y0 + j, 0, h - 1);
    for (int i = -1; i <= 2; i++) {
      double wgt = wy * cubic(sx - (x0 + i));
      jint p = src[yy * w + clamp_int(x0 + i, 0, w - 1)];
      for (int c = 0; c < 4; c++) acc[c] += wgt * ((p >> (24 - 8 * c)) & 0xFF);
    }
  }
  jint out = 0;
  for (int c = 0; c < 4; c++) out |= clamp_int((int) lround(acc[c]), 0, 255) << (24 - 8 * c);
  return out;
}

static jobject enlarge(JNIEnv *env, jobject thiz, jobject bitmap, jint scale, jint tile) {
  if (!initialized || bitmap == NULL || scale < 1) return NULL;
  cancelled = 0;
  jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
  jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
  jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
  jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
  jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
  jobject config = (*env)->CallObjectMethod(env, bitmap,
      (*env)->GetMethodID(env, bitmapClass, "getConfig", "()Landroid/graphics/Bitmap$Config;"));
  jmethodID create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
      "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
  jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onTileProgress", "(II)V");

  jintArray inArray = (*env)->NewIntArray(env, w * h);
  (*env)->CallVoidMethod(env, bitmap, getPixels, inArray, 0, w, 0, 0, w, h);
  if ((*env)->ExceptionCheck(env)) return NULL;
  jint *src = (*env)->GetIntArrayElements(env, inArray, NULL);

  int ow = w * scale, oh = h * scale;
  jobject out = (*env)->CallStaticObjectMethod(env, bitmapClass, create, ow, oh, config);
  if (out == NULL || (*env)->ExceptionCheck(env)) {
    (*env)->ReleaseIntArrayElements(env, inArray, src, JNI_ABORT);
    return NULL;
  }

  if (tile <= 0) tile = w > h ? w : h;
  int tilesX = (w + tile - 1) / tile, tilesY = (h + tile - 1) / tile, total = tilesX * tilesY, done = 0;
  for (int ty = 0; ty < tilesY && !cancelled; ty++) {
    for (int tx = 0; tx < tilesX && !cancelled; tx++) {
      int x0 = tx * tile * scale, y0 = ty * tile * scale;
      int tw = (tx * tile + tile > w ? w - tx * tile : tile) * scale;
      int th = (ty * tile + tile > h ? h - ty * tile : tile) * scale;
      jint *buf = malloc(sizeof(jint) * tw * th);
      for (int y = 0; y < th; y++) {
        for (int x = 0; x < tw; x++) {
          double sx = (x0 + x + 0.5) / scale - 0.5, sy = (y0 + y + 0.5) / scale - 0.5;
          buf[y * tw + x] = sample(src, w, h, sx, sy);
        }
      }
      jintArray tileArray = (*env)->NewIntArray(env, tw * th);
      (*env)->SetIntArrayRegion(env, tileArray, 0, tw * th, buf);
      free(buf);
      (*env)->CallVoidMethod(env, out, setPixels, tileArray, 0, tw, x0, y0, tw, th);
      (*env)->DeleteLocalRef(env, tileArray);
      done++;
      if (progress != NULL) (*env)->CallVoidMethod(env, thiz, progress, done, total);
      if ((*env)->ExceptionCheck(env)) cancelled = 1;
    }
  }
  (*env)->ReleaseIntArrayElements(env, inArray, src, JNI_ABORT);
  return cancelled ? NULL : out;
}

JNIEXPORT jboolean JNICALL Java_com_app_aiimglarger_services_NCNNImageProcessor_nativeInit(
    JNIEnv *env, jobject thiz, jobject assetManager, jstring param, jstring model, jboolean useVulkan) {
  initialized = assetManager != NULL && param != NULL && model != NULL;
  return initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_app_aiimglarger_services_NCNNImageProcessor_nativeEnlarge(
    JNIEnv *env, jobject thiz, jobject bitmap, jint scale) {
  return enlarge(env, thiz, bitmap, scale, 0);
}

JNIEXPORT jobject JNICALL Java_com_app_aiimglarger_services_NCNNImageProcessor_nativeEnlargeWithTiles(
    JNIEnv *env, jobject thiz, jobject bitmap, jint scale, jint tileSize) {
  return enlarge(env, thiz, bitmap, scale, tileSize);
}

JNIEXPORT void JNICALL Java_com_app_aiimglarger_services_NCNNImageProcessor_nativeRelease(JNIEnv *env, jobject thiz) {
  initialized = 0;
}

JNIEXPORT void JNICALL Java_com_app_aiimglarger_services_NCNNImageProcessor_nativeCancel(JNIEnv *env, jobject thiz) {
  cancelled = 1;
}

JNIEXPORT jstring JNICALL Java_com_app_aiimglarger_services_NCNNImageProcessor_nativeGetGpuInfo(JNIEnv *env, jobject thiz) {
  return (*env)->NewStringUTF(env, "CPU only (stand-in, no GPU)");
}
