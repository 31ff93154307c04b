/*
 * Stand-in for the native audio engine "SuperpoweredExample" (libSuperpoweredExample.so, built on
 * the Superpowered SDK, whose code is not in the tree). It implements the native methods of
 * com.pelvevex.karaoke.VoiceNativeKaraoke and com.pelvevex.activity.EditKaraokeActivity:
 * - recording writes <outFile>.wav, 16-bit mono PCM at the engine's samplerate, of what a silent
 *   microphone gives: silence as long as recording ran (wall clock), appended on pause and stop;
 * - effects and the monitor are accepted and ignored;
 * - the editor's player loads a WAV (other formats are decoded by the system ffmpeg) and keeps
 *   its position on the clock; updateSeed() calls back javaDefineString(position ms) on the
 *   calling thread, VoiceChanger() calls back getDuration(duration ms);
 * - SaveRecord(src, dest) writes the loaded audio unchanged as a WAV at dest.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/wait.h>

static long nowMs(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000;
}

static void put32(unsigned char *p, unsigned v) {
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static void writeHeader(FILE *f, int rate, unsigned dataBytes) {
    unsigned char h[44];
    memcpy(h, "RIFF", 4); put32(h + 4, 36 + dataBytes); memcpy(h + 8, "WAVEfmt ", 8);
    put32(h + 16, 16); put32(h + 20, 1 | (1 << 16));       /* PCM, 1 channel */
    put32(h + 24, rate); put32(h + 28, rate * 2); put32(h + 32, 2 | (16 << 16));
    memcpy(h + 36, "data", 4); put32(h + 40, dataBytes);
    fseek(f, 0, SEEK_SET);
    fwrite(h, 1, 44, f);
    fseek(f, 0, SEEK_END);
}

static int writeWav(const char *path, int rate, const short *samples, long count) {
    FILE *f = fopen(path, "wb");
    if (!f) return 0;
    writeHeader(f, rate, count * 2);
    fwrite(samples, 2, count, f);
    fclose(f);
    return 1;
}

/* ---- recorder ---- */
static int recRate = 44100;
static FILE *recFile;
static char recPath[4096];
static long recStart;   /* ms when recording last (re)started, 0 while paused */
static long recMs, recFrames;

static void recPause(void) {
    static const short zero[4096];
    if (!recFile || !recStart) return;
    recMs += nowMs() - recStart;
    recStart = 0;
    long frames = recMs * recRate / 1000 - recFrames;
    recFrames += frames;
    while (frames > 0) {
        long n = frames < 4096 ? frames : 4096;
        fwrite(zero, 2, n, recFile);
        frames -= n;
    }
    writeHeader(recFile, recRate, recFrames * 2);
    fflush(recFile);
}

static void recClose(void) {
    recPause();
    if (recFile) fclose(recFile);
    recFile = NULL;
    recPath[0] = 0;
}

JNIEXPORT void JNICALL Java_com_pelvevex_karaoke_VoiceNativeKaraoke_FrequencyDomain(JNIEnv *env, jobject thiz,
        jint samplerate, jint buffersize, jboolean onRecord, jboolean headerOn, jfloat reverb, jfloat echo,
        jfloat volume, jfloat low, jfloat mid, jfloat high, jstring outputFile, jstring tempPath) {
    recClose();
    if (samplerate > 0) recRate = samplerate;
}

/* Starts recording to <outFile>.wav, or resumes it when that file is the one open. */
JNIEXPORT void JNICALL Java_com_pelvevex_karaoke_VoiceNativeKaraoke_StartRecord(JNIEnv *env, jobject thiz,
        jboolean onRecord, jboolean isRunning, jstring outFile) {
    char path[4096];
    const char *s;
    if (!onRecord) {
        recPause();
        return;
    }
    s = (*env)->GetStringUTFChars(env, outFile, NULL);
    snprintf(path, sizeof(path), "%s.wav", s);
    (*env)->ReleaseStringUTFChars(env, outFile, s);
    if (!recFile || strcmp(path, recPath) != 0) {
        recClose();
        recFile = fopen(path, "wb");
        if (!recFile) return;
        strcpy(recPath, path);
        recMs = recFrames = 0;
        writeHeader(recFile, recRate, 0);
    }
    if (!recStart) recStart = nowMs();
}

JNIEXPORT void JNICALL Java_com_pelvevex_karaoke_VoiceNativeKaraoke_ChangeState(JNIEnv *env, jobject thiz,
        jboolean onRecord, jboolean isRunning) {
    if (!onRecord) recPause();
    else if (recFile && !recStart) recStart = nowMs();
}

JNIEXPORT void JNICALL Java_com_pelvevex_karaoke_VoiceNativeKaraoke_StopDomain(JNIEnv *env, jobject thiz) {
    recClose();
}

JNIEXPORT void JNICALL Java_com_pelvevex_karaoke_VoiceNativeKaraoke_ChangeEffect(JNIEnv *env, jobject thiz,
        jfloat reverb, jfloat echo, jfloat volume, jfloat low, jfloat mid, jfloat high) {
}

JNIEXPORT void JNICALL Java_com_pelvevex_karaoke_VoiceNativeKaraoke_ChangeStateVoice(JNIEnv *env, jobject thiz,
        jboolean isRunning) {
}

/* ---- editor's player ---- */
static int plRate = 44100;
static short *plSamples;
static long plCount;
static long plPos, plStart;   /* ms; plStart is the clock when playing began, 0 while paused */

/* Reads a 16-bit mono PCM WAV; anything else is decoded to mono at *rate by the system ffmpeg. */
static short *loadAudio(const char *path, int *rate, long *count) {
    unsigned char h[16];
    short *data = NULL;
    int wavRate = 0, format = 0;
    FILE *f = fopen(path, "rb");
    *count = 0;
    if (f && fread(h, 1, 12, f) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
        while (fread(h, 1, 8, f) == 8) {
            unsigned size = h[4] | h[5] << 8 | h[6] << 16 | (unsigned) h[7] << 24;
            if (!memcmp(h, "fmt ", 4) && size >= 16 && fread(h, 1, 16, f) == 16) {
                wavRate = h[4] | h[5] << 8 | h[6] << 16 | h[7] << 24;
                format = h[0] | h[2] << 8 | h[14] << 16;   /* PCM, 1 channel, 16 bits: 0x100101 */
                fseek(f, size - 16 + (size & 1), SEEK_CUR);
            } else if (!memcmp(h, "data", 4) && format == 0x100101 && wavRate > 0) {
                data = malloc(size + 2);
                *count = fread(data, 1, size, f) / 2;
                *rate = wavRate;
                break;
            } else {
                fseek(f, size + (size & 1), SEEK_CUR);
            }
        }
    }
    if (f) fclose(f);
    if (!data) {
        int fd[2];
        char ar[16];
        long cap = 1 << 20, got = 0, n;
        pid_t pid;
        snprintf(ar, sizeof(ar), "%d", *rate);
        if (pipe(fd) != 0) return NULL;
        pid = fork();
        if (pid == 0) {
            dup2(fd[1], 1);
            close(fd[0]);
            close(fd[1]);
            execlp("ffmpeg", "ffmpeg", "-v", "quiet", "-nostdin", "-i", path, "-f", "s16le", "-ac", "1",
                   "-ar", ar, "-", (char *) NULL);
            _exit(1);
        }
        close(fd[1]);
        data = malloc(cap);
        while (pid > 0 && (n = read(fd[0], (char *) data + got, cap - got)) > 0) {
            got += n;
            if (got == cap) data = realloc(data, cap *= 2);
        }
        close(fd[0]);
        if (pid > 0) waitpid(pid, NULL, 0);
        *count = got / 2;
    }
    return data;
}

static long plDuration(void) {
    return plCount * 1000 / plRate;
}

static long plPosition(void) {
    long pos = plStart ? plPos + nowMs() - plStart : plPos;
    return pos < plDuration() ? pos : plDuration();
}

static void callJava(JNIEnv *env, jobject thiz, const char *method, long value) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "(I)V");
    if (id) (*env)->CallVoidMethod(env, thiz, id, (jint) value);
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_EditKaraokeActivity_release(JNIEnv *env, jobject thiz) {
    free(plSamples);
    plSamples = NULL;
    plCount = plPos = plStart = 0;
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_EditKaraokeActivity_VoiceChanger(JNIEnv *env, jobject thiz,
        jint samplerate, jint samplesPerBuf, jstring url, jfloat tempo, jfloat pitch, jfloat numberOctaves,
        jfloat semitones, jfloat bandMid, jfloat bandTreble, jfloat gain) {
    const char *path = (*env)->GetStringUTFChars(env, url, NULL);
    Java_com_pelvevex_activity_EditKaraokeActivity_release(env, thiz);
    plRate = samplerate > 0 ? samplerate : 44100;
    plSamples = loadAudio(path, &plRate, &plCount);
    (*env)->ReleaseStringUTFChars(env, url, path);
    callJava(env, thiz, "getDuration", plDuration());
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_EditKaraokeActivity_VoiceChangerChangeState(JNIEnv *env,
        jobject thiz, jfloat tempo, jfloat pitch, jfloat numberOctaves, jfloat semitones, jfloat bandMid,
        jfloat bandTreble, jfloat gain) {
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_EditKaraokeActivity_onPlayPause(JNIEnv *env, jobject thiz,
        jboolean play) {
    if (play && !plStart) {
        plStart = nowMs();
    } else if (!play && plStart) {
        plPos = plPosition();
        plStart = 0;
    }
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_EditKaraokeActivity_onSeed(JNIEnv *env, jobject thiz,
        jint msec) {
    plPos = msec < 0 ? 0 : msec;
    if (plStart) plStart = nowMs();
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_EditKaraokeActivity_updateSeed(JNIEnv *env, jobject thiz) {
    callJava(env, thiz, "javaDefineString", plPosition());
}

JNIEXPORT jshortArray JNICALL Java_com_pelvevex_activity_EditKaraokeActivity_GetBuffer(JNIEnv *env,
        jobject thiz) {
    jshortArray array = (*env)->NewShortArray(env, plCount);
    if (array && plCount) (*env)->SetShortArrayRegion(env, array, 0, plCount, plSamples);
    return array;
}

JNIEXPORT void JNICALL Java_com_pelvevex_activity_EditKaraokeActivity_SaveRecord(JNIEnv *env, jobject thiz,
        jstring srcDir, jstring desDir) {
    const char *src = (*env)->GetStringUTFChars(env, srcDir, NULL);
    const char *dest = (*env)->GetStringUTFChars(env, desDir, NULL);
    int rate = plRate;
    long count;
    short *samples = loadAudio(src, &rate, &count);
    writeWav(dest, rate, samples, count);
    free(samples);
    (*env)->ReleaseStringUTFChars(env, srcDir, src);
    (*env)->ReleaseStringUTFChars(env, desDir, dest);
}
