/*
 * Stand-in for libRGCore, the native interaction engine behind RGInteractionManager. The engine
 * itself can't be had; this plain replacement lets the app's code run and computes everything
 * from its inputs:
 * - the JSON configuration gives numberOfObjects, the display bounds, the linear transformation
 *   and the primaryDisplayCurve (two cubic Bezier curves);
 * - a layout lays the frames along that curve in view pixels (origin at the centre, half the width
 *   a unit, y up); each result has 7 rows: per slot centre x, centre y, half size and draw rank
 *   (rows 0-3), rows 4 and 5 empty, and row 6 with up to five slots that a scroll wrapped
 *   (-1 pads). After a (re)start slot k holds item current - radius + k, so the middle slot is
 *   the focus: largest, and drawn last;
 * - scrolling moves the frames by the given amount along the curve, never past the frames left;
 * - staging scales the frame sizes by its two values (magnification and fall-off);
 * - the final selection returns the focus slot and 1;
 * - the point path maps a touch to curve coordinates: y the position along the control curve
 *   (below 0 before its start, above 1 past its end), x the signed distance from it.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FRAMES 256
#define MAX_REPORTED 5

static struct {
    int count;
    float width, height;
    float curve[2][4][2];
    float a11, a12, a21, a22, dx, dy;
    int head;        /* the slot at the start of the curve */
    float phase;     /* how far, in slots, the frames have moved past head, 0 to 1 */
    float magnification, spread;
} engine = {0, 1, 1, {{{0}}}, 1, 0, 0, 1, 0, 0, 0, 0, 1, 4};

static const char *after_key(const char *from, const char *key) {
    char quoted[64];
    if (from == NULL) return NULL;
    snprintf(quoted, sizeof quoted, "\"%s\"", key);
    const char *p = strstr(from, quoted);
    return p == NULL ? NULL : p + strlen(quoted);
}

/* The number after the key's colon; moves *from past it. */
static float number(const char **from, const char *key, float fallback) {
    const char *p = after_key(*from, key);
    if (p == NULL) return fallback;
    p = strchr(p, ':');
    if (p == NULL) return fallback;
    char *end;
    double value = strtod(p + 1, &end);
    *from = end;
    return end == p + 1 || !isfinite(value) ? fallback : (float) value;
}

static void reset_layout(void) {
    engine.head = 0;
    engine.phase = 0;
    engine.magnification = 1;
    engine.spread = 4;
}

static void bezier(const float p[4][2], float t, float out[2]) {
    float it = 1 - t;
    float b0 = it * it * it, b1 = 3 * it * it * t, b2 = 3 * it * t * t, b3 = t * t * t;
    for (int i = 0; i < 2; i++) out[i] = b0 * p[0][i] + b1 * p[1][i] + b2 * p[2][i] + b3 * p[3][i];
}

static void derivative(const float p[4][2], float t, float out[2]) {
    float it = 1 - t;
    for (int i = 0; i < 2; i++)
        out[i] = 3 * it * it * (p[1][i] - p[0][i]) + 6 * it * t * (p[2][i] - p[1][i]) + 3 * t * t * (p[3][i] - p[2][i]);
}

static float place(int slot) {
    return (float) ((slot - engine.head + engine.count) % engine.count) - engine.phase;
}

static jobjectArray layout(JNIEnv *env, const int *reported) {
    int n = engine.count;
    int rows[4][MAX_FRAMES];
    float centre = (n - 1) / 2.0f, distance[MAX_FRAMES];
    for (int k = 0; k < n; k++) {
        float pos = place(k);
        float s = n == 1 ? 0.5f : pos / (n - 1), point[2];
        if (s < 0.5f) bezier(engine.curve[0], 2 * s, point);
        else bezier(engine.curve[1], 2 * s - 1, point);
        float x = engine.a11 * point[0] + engine.a12 * point[1] + engine.dx;
        float y = engine.a21 * point[0] + engine.a22 * point[1] + engine.dy;
        float unit = engine.width / 2;
        distance[k] = fabsf(pos - centre);
        rows[0][k] = (int) lroundf(unit + x * unit);
        rows[1][k] = (int) lroundf(engine.height / 2 - y * unit);
        float half = engine.width * 0.2f * engine.magnification / (1 + distance[k] * distance[k] / engine.spread);
        rows[2][k] = half < 2 ? 2 : (int) lroundf(half);
    }
    /* Farther frames are drawn first, so the one nearest the middle ends on top. */
    for (int k = 0; k < n; k++) {
        int rank = 0;
        for (int j = 0; j < n; j++)
            if (distance[j] > distance[k] || (distance[j] == distance[k] && j < k)) rank++;
        rows[3][k] = rank;
    }
    jclass intArray = (*env)->FindClass(env, "[I");
    jobjectArray result = (*env)->NewObjectArray(env, 7, intArray, NULL);
    for (int r = 0; r < 7; r++) {
        int length = r < 4 ? n : r == 6 ? MAX_REPORTED : 0;
        jintArray row = (*env)->NewIntArray(env, length);
        if (r < 4) (*env)->SetIntArrayRegion(env, row, 0, n, rows[r]);
        if (r == 6) (*env)->SetIntArrayRegion(env, row, 0, MAX_REPORTED, reported);
        (*env)->SetObjectArrayElement(env, result, r, row);
        (*env)->DeleteLocalRef(env, row);
    }
    return result;
}

static jobjectArray plain_layout(JNIEnv *env) {
    int none[MAX_REPORTED] = {-1, -1, -1, -1, -1};
    return layout(env, none);
}

JNIEXPORT void JNICALL
Java_design_swirl_androidlibrary_interaction_RGInteractionManager_cleanNative(JNIEnv *env, jobject self) {
    reset_layout();
}

JNIEXPORT jobjectArray JNICALL
Java_design_swirl_androidlibrary_interaction_RGInteractionManager_determineInitialLayoutFromJsonNative(
        JNIEnv *env, jobject self, jstring json) {
    const char *text = (*env)->GetStringUTFChars(env, json, NULL);
    const char *p = text;
    int count = (int) number(&p, "numberOfObjects", 1);
    engine.count = count < 1 ? 1 : count > MAX_FRAMES ? MAX_FRAMES : count;
    p = after_key(text, "displayBounds");
    engine.width = number(&p, "width", 1);
    engine.height = number(&p, "height", 1);
    p = text;
    engine.a11 = number(&p, "a11", 1);
    engine.a12 = number(&p, "a12", 0);
    engine.a21 = number(&p, "a21", 0);
    engine.a22 = number(&p, "a22", 1);
    p = after_key(text, "displacementVector");
    engine.dx = number(&p, "x", 0);
    engine.dy = number(&p, "y", 0);
    p = after_key(text, "primaryDisplayCurve");
    for (int c = 0; c < 2; c++)
        for (int i = 0; i < 4; i++) {
            engine.curve[c][i][0] = number(&p, "x", 0);
            engine.curve[c][i][1] = number(&p, "y", 0);
        }
    (*env)->ReleaseStringUTFChars(env, json, text);
    reset_layout();
    return plain_layout(env);
}

JNIEXPORT jobjectArray JNICALL
Java_design_swirl_androidlibrary_interaction_RGInteractionManager_updateLayoutNative(
        JNIEnv *env, jobject self, jfloat x, jfloat y) {
    return plain_layout(env);
}

JNIEXPORT jobjectArray JNICALL
Java_design_swirl_androidlibrary_interaction_RGInteractionManager_updateLayoutSubsequentNative(JNIEnv *env, jobject self) {
    return plain_layout(env);
}

JNIEXPORT jobjectArray JNICALL
Java_design_swirl_androidlibrary_interaction_RGInteractionManager_updateLayoutWithStagingNative(
        JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat magnification, jfloat spread) {
    engine.magnification = magnification > 0.1f ? magnification : 0.1f;
    engine.spread = spread > 0.1f ? spread : 0.1f;
    return plain_layout(env);
}

/* amount is a fraction of the curve; limit the frames left in that direction. */
JNIEXPORT jobjectArray JNICALL
Java_design_swirl_androidlibrary_interaction_RGInteractionManager_updateLayoutWithScrollingNative(
        JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat amount, jint limit) {
    int n = engine.count, reported[MAX_REPORTED] = {-1, -1, -1, -1, -1}, wraps = 0;
    float most = limit < MAX_REPORTED ? (float) limit : MAX_REPORTED;
    float total = engine.phase + amount * (n > 1 ? n - 1 : 1);
    if (total > most) total = most;
    if (total < -most) total = -most;
    while (total >= 1 && wraps < MAX_REPORTED) {
        reported[wraps++] = engine.head;
        engine.head = (engine.head + 1) % n;
        total -= 1;
    }
    while (total < 0 && wraps < MAX_REPORTED) {
        engine.head = (engine.head - 1 + n) % n;
        reported[wraps++] = engine.head;
        total += 1;
    }
    engine.phase = total < 0 ? 0 : total >= 1 ? 0.999f : total;
    return layout(env, reported);
}

JNIEXPORT jintArray JNICALL
Java_design_swirl_androidlibrary_interaction_RGInteractionManager_determineFinalSelectionNative(
        JNIEnv *env, jobject self, jfloat x, jfloat y) {
    int selection[2] = {-1, 0};
    float best = INFINITY, centre = (engine.count - 1) / 2.0f;
    for (int k = 0; k < engine.count; k++) {
        float distance = fabsf(place(k) - centre);
        if (distance <= best) {
            best = distance;
            selection[0] = k;
            selection[1] = 1;
        }
    }
    jintArray result = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, result, 0, 2, selection);
    return result;
}

JNIEXPORT jfloatArray JNICALL
Java_design_swirl_androidlibrary_interaction_RGInteractionManager_calculatePointPathCoordinatesReCurveNative(
        JNIEnv *env, jobject self, jfloat p0x, jfloat p0y, jfloat p1x, jfloat p1y, jfloat p2x, jfloat p2y,
        jfloat p3x, jfloat p3y, jfloat x, jfloat y) {
    const float p[4][2] = {{p0x, p0y}, {p1x, p1y}, {p2x, p2y}, {p3x, p3y}};
    const int steps = 400;
    float length = 0, previous[2], point[2], best = INFINITY, bestT = 0;
    bezier(p, 0, previous);
    for (int i = 0; i <= steps; i++) {
        float t = (float) i / steps;
        bezier(p, t, point);
        length += hypotf(point[0] - previous[0], point[1] - previous[1]);
        previous[0] = point[0];
        previous[1] = point[1];
        float d = hypotf(x - point[0], y - point[1]);
        if (d < best) {
            best = d;
            bestT = t;
        }
    }
    float tangent[2];
    bezier(p, bestT, point);
    derivative(p, bestT, tangent);
    float norm = hypotf(tangent[0], tangent[1]);
    if (norm == 0) norm = 1;
    float dx = x - point[0], dy = y - point[1];
    float along = (dx * tangent[0] + dy * tangent[1]) / norm;
    float result[2];
    result[0] = (dx * tangent[1] - dy * tangent[0]) / norm;
    result[1] = bestT;
    if (length > 0 && ((bestT == 0 && along < 0) || (bestT == 1 && along > 0))) result[1] += along / length;
    jfloatArray out = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, out, 0, 2, result);
    return out;
}
