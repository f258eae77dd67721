/*
 * Stand-in for the engine library libbelyivpn, the maker's own binary, which can't be had. It
 * implements each native method of app.sydaza.android.Native and keeps the account in plain files
 * under the directory that the app passes (its files dir): "account" (key=value lines), "reports"
 * and "events" (one tab-separated record a line), "names" (one service a line), "view.json" (the
 * last view) and "vpn.log". A file "service" (key=value lines, read on each prepare and screen
 * call) sets how the service answers for a run: minVersion=X asks apps below version X to
 * update, down=1 makes it unreachable. No payment is ever taken: the billing side answers unpaid.
 * The tunnel calls stand in for the VPN device and server: they record the interface and report its state.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define BUILD "80"
#define OFFER_DAYS 30
#define MAX_OPEN 3

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char base[512], version[64], files[1024];
static int tunnel_fd = -1;

/* Letters and digits of an invite code, without the look-alikes I, O, 0 and 1. */
static const char alphabet[] = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

typedef struct {
    char code[16], brand[32], last4[8];
    double until;
    int redeemed, seq;
} Account;

/* Growing string that the JSON answers are written into. */
typedef struct {
    char *s;
    size_t n, cap;
} Buf;

static void put(Buf *b, const char *text) {
    size_t len = strlen(text);
    if (b->n + len + 1 > b->cap) {
        b->cap = (b->n + len + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, text, len + 1);
    b->n += len;
}

static void putf(Buf *b, const char *format, double value) {
    char tmp[128];
    snprintf(tmp, sizeof tmp, format, value);
    put(b, tmp);
}

/* A JSON string literal, with quotes, backslashes and control characters escaped. */
static void putq(Buf *b, const char *text) {
    char tmp[8];
    put(b, "\"");
    for (const unsigned char *p = (const unsigned char *) text; *p; p++) {
        if (*p == '"' || *p == '\\') {
            tmp[0] = '\\'; tmp[1] = (char) *p; tmp[2] = 0;
        } else if (*p < 0x20) {
            snprintf(tmp, sizeof tmp, "\\u%04x", *p);
        } else {
            tmp[0] = (char) *p; tmp[1] = 0;
        }
        put(b, tmp);
    }
    put(b, "\"");
}

static char *text_of(JNIEnv *env, jbyteArray bytes) {
    jsize len = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    char *s = calloc(len + 1, 1);
    if (len) (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) s);
    return s;
}

static jbyteArray bytes_of(JNIEnv *env, const char *s) {
    jsize len = (jsize) strlen(s);
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) s);
    return out;
}

static jbyteArray answer(JNIEnv *env, Buf *b) {
    jbyteArray out = bytes_of(env, b->s ? b->s : "");
    free(b->s);
    return out;
}

static void path(char *out, const char *dir, const char *name) {
    snprintf(out, 1200, "%s/%s", dir, name);
}

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Tabs and line breaks would split a record, so they become spaces. */
static void flatten(char *s) {
    for (; *s; s++) if (*s == '\t' || *s == '\n' || *s == '\r') *s = ' ';
}

static void save_account(const char *dir, const Account *a) {
    char p[1200];
    path(p, dir, "account");
    FILE *f = fopen(p, "w");
    if (!f) return;
    fprintf(f, "code=%s\nuntil=%.0f\nredeemed=%d\nseq=%d\nbrand=%s\nlast4=%s\n",
            a->code, a->until, a->redeemed, a->seq, a->brand, a->last4);
    fclose(f);
}

/* Reads the account, creating it with its own invite code on first use. */
static void load_account(const char *dir, Account *a) {
    char p[1200], line[256];
    memset(a, 0, sizeof *a);
    path(p, dir, "account");
    FILE *f = fopen(p, "r");
    if (f) {
        while (fgets(line, sizeof line, f)) {
            line[strcspn(line, "\n")] = 0;
            char *v = strchr(line, '=');
            if (!v) continue;
            *v++ = 0;
            if (!strcmp(line, "code")) snprintf(a->code, sizeof a->code, "%s", v);
            else if (!strcmp(line, "until")) a->until = atof(v);
            else if (!strcmp(line, "redeemed")) a->redeemed = atoi(v);
            else if (!strcmp(line, "seq")) a->seq = atoi(v);
            else if (!strcmp(line, "brand")) snprintf(a->brand, sizeof a->brand, "%s", v);
            else if (!strcmp(line, "last4")) snprintf(a->last4, sizeof a->last4, "%s", v);
        }
        fclose(f);
        if (a->code[0]) return;
    }
    srand((unsigned) (now() * 1000) ^ (unsigned) (size_t) a);
    for (int i = 0; i < 8; i++) a->code[i] = alphabet[rand() % 32];
    save_account(dir, a);
}

/* Whether the dotted version a is below b, number by number ("1.9" is below "1.10"). */
static int older(const char *a, const char *b) {
    char *ea, *eb;
    for (;;) {
        long x = strtol(a, &ea, 10), y = strtol(b, &eb, 10);
        if (x != y) return x < y;
        if (*ea != '.' && *eb != '.') return 0;
        a = *ea == '.' ? ea + 1 : ea;
        b = *eb == '.' ? eb + 1 : eb;
    }
}

/* The view that the "service" setting forces ("down" or "update"), or NULL while it is ready. */
static const char *service_view(const char *dir) {
    char p[1200], line[256];
    const char *view = NULL;
    path(p, dir, "service");
    FILE *f = fopen(p, "r");
    while (f && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\n")] = 0;
        if (!strcmp(line, "down=1")) view = "{\"state\":\"down\",\"detail\":\"Вход не ответил\"}";
        else if (!view && !strncmp(line, "minVersion=", 11) && older(version, line + 11)) view = "{\"state\":\"update\"}";
    }
    if (f) fclose(f);
    return view;
}

static void put_view_fields(Buf *b, const Account *a) {
    put(b, "\"state\":\"ready\",\"detail\":\"\",\"share\":");
    char share[600];
    snprintf(share, sizeof share, "%s/i/%s", base, a->code);
    putq(b, share);
    put(b, ",\"offer\":");
    putf(b, "\"Поделитесь и получите %.0f дней\"", OFFER_DAYS);
    put(b, ",\"code\":");
    putq(b, a->code);
    put(b, a->redeemed ? ",\"canRedeem\":false" : ",\"canRedeem\":true");
    putf(b, ",\"until\":%.0f", a->until);
    put(b, a->last4[0] ? ",\"pay\":true" : ",\"pay\":false");
    put(b, ",\"cardBrand\":");
    putq(b, a->brand);
    put(b, ",\"cardLast4\":");
    putq(b, a->last4);
}

/* Counts the reports still waiting for a verdict. */
static int open_reports(const char *dir) {
    char p[1200], line[2048];
    int open = 0;
    path(p, dir, "reports");
    FILE *f = fopen(p, "r");
    if (!f) return 0;
    while (fgets(line, sizeof line, f)) {
        char id[32];
        double at;
        int pending, confirmed;
        if (sscanf(line, "%31[^\t]\t%lf\t%d\t%d", id, &at, &pending, &confirmed) == 4 && pending) open++;
    }
    fclose(f);
    return open;
}

static void screen_of(const char *dir, Buf *b) {
    Account a;
    char p[1200], line[2048];
    const char *forced = service_view(dir);
    if (forced) {
        put(b, forced);
        return;
    }
    load_account(dir, &a);
    put(b, "{");
    put_view_fields(b, &a);
    put(b, ",\"subscribe\":true,\"names\":[");
    path(p, dir, "names");
    FILE *f = fopen(p, "r");
    for (int first = 1; f && fgets(line, sizeof line, f); first = 0) {
        line[strcspn(line, "\n")] = 0;
        if (!first) put(b, ",");
        putq(b, line);
    }
    if (f) fclose(f);
    put(b, "],\"reports\":[");
    path(p, dir, "reports");
    f = fopen(p, "r");
    for (int first = 1; f && fgets(line, sizeof line, f);) {
        char id[32], text[2048] = "";
        double at;
        int pending, confirmed;
        line[strcspn(line, "\n")] = 0;
        if (sscanf(line, "%31[^\t]\t%lf\t%d\t%d\t%2047[^\n]", id, &at, &pending, &confirmed, text) < 4) continue;
        put(b, first ? "{\"id\":" : ",{\"id\":");
        first = 0;
        putq(b, id);
        put(b, ",\"text\":");
        putq(b, text);
        put(b, ",\"note\":\"\"");
        put(b, confirmed ? ",\"confirmed\":true" : ",\"confirmed\":false");
        put(b, pending ? ",\"pending\":true" : ",\"pending\":false");
        putf(b, ",\"at\":%.0f}", at);
    }
    if (f) fclose(f);
    put(b, "],\"events\":[");
    path(p, dir, "events");
    f = fopen(p, "r");
    for (int first = 1; f && fgets(line, sizeof line, f);) {
        char title[512] = "";
        double at, days, bytes;
        if (sscanf(line, "%lf\t%lf\t%lf\t%511[^\n]", &at, &days, &bytes, title) < 4) continue;
        put(b, first ? "{\"title\":" : ",{\"title\":");
        first = 0;
        putq(b, title);
        putf(b, ",\"days\":%.0f", days);
        putf(b, ",\"bytes\":%.0f", bytes);
        putf(b, ",\"at\":%.0f}", at);
    }
    if (f) fclose(f);
    putf(b, "],\"slots\":%.0f}", open_reports(dir));
}

#define ENTER(name) JNIEXPORT jbyteArray JNICALL Java_app_sydaza_android_Native_##name

JNIEXPORT void JNICALL Java_app_sydaza_android_Native_setup(JNIEnv *env, jclass c, jbyteArray b, jbyteArray v, jbyteArray d) {
    char *sb = text_of(env, b), *sv = text_of(env, v), *sd = text_of(env, d);
    pthread_mutex_lock(&lock);
    snprintf(base, sizeof base, "%s", sb);
    snprintf(version, sizeof version, "%s", sv);
    snprintf(files, sizeof files, "%s", sd);
    pthread_mutex_unlock(&lock);
    free(sb); free(sv); free(sd);
}

ENTER(prepare)(JNIEnv *env, jclass c, jbyteArray d) {
    char *dir = text_of(env, d), p[1200];
    Account a;
    Buf view = {0}, b = {0};
    pthread_mutex_lock(&lock);
    const char *forced = service_view(dir);
    if (forced) {
        put(&view, forced);
    } else {
        load_account(dir, &a);
        put(&view, "{");
        put_view_fields(&view, &a);
        put(&view, "}");
        path(p, dir, "view.json");
        FILE *f = fopen(p, "w");
        if (f) { fputs(view.s, f); fclose(f); }
    }
    pthread_mutex_unlock(&lock);
    put(&b, "{\"view\":");
    put(&b, view.s);
    put(&b, "}");
    free(view.s); free(dir);
    return answer(env, &b);
}

ENTER(saved)(JNIEnv *env, jclass c, jbyteArray d) {
    char *dir = text_of(env, d), p[1200], chunk[4096];
    Buf b = {0};
    size_t n;
    pthread_mutex_lock(&lock);
    path(p, dir, "view.json");
    FILE *f = fopen(p, "r");
    if (f) {
        while ((n = fread(chunk, 1, sizeof chunk - 1, f)) > 0) { chunk[n] = 0; put(&b, chunk); }
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
    if (!b.n) put(&b, "{}");
    free(dir);
    return answer(env, &b);
}

ENTER(screen)(JNIEnv *env, jclass c, jbyteArray d) {
    char *dir = text_of(env, d);
    Buf b = {0};
    pthread_mutex_lock(&lock);
    screen_of(dir, &b);
    pthread_mutex_unlock(&lock);
    free(dir);
    return answer(env, &b);
}

ENTER(refreshReports)(JNIEnv *env, jclass c, jbyteArray d) {
    return Java_app_sydaza_android_Native_screen(env, c, d);
}

ENTER(submitReport)(JNIEnv *env, jclass c, jbyteArray d, jbyteArray t) {
    char *dir = text_of(env, d), *text = text_of(env, t), p[1200];
    char *start = text + strspn(text, " \t\r\n");
    Buf b = {0};
    pthread_mutex_lock(&lock);
    if (!*start) {
        put(&b, "{\"ok\":false,\"error\":\"Напишите, что не открывается\"}");
    } else if (open_reports(dir) >= MAX_OPEN) {
        put(&b, "{\"ok\":false,\"error\":\"Три обращения уже отправлены, пока вердикт не закрыт.\"}");
    } else {
        Account a;
        load_account(dir, &a);
        a.seq++;
        save_account(dir, &a);
        flatten(start);
        path(p, dir, "reports");
        FILE *f = fopen(p, "a");
        if (f) { fprintf(f, "r%d\t%.0f\t1\t0\t%s\n", a.seq, now(), start); fclose(f); }
        put(&b, f ? "{\"ok\":true}" : "{\"ok\":false,\"error\":\"Не отправилось\"}");
    }
    pthread_mutex_unlock(&lock);
    free(dir); free(text);
    return answer(env, &b);
}

ENTER(dismissReport)(JNIEnv *env, jclass c, jbyteArray d, jbyteArray i) {
    char *dir = text_of(env, d), *id = text_of(env, i), p[1200], q[1210], line[2048];
    size_t len = strlen(id);
    Buf b = {0};
    pthread_mutex_lock(&lock);
    path(p, dir, "reports");
    snprintf(q, sizeof q, "%s.new", p);
    FILE *in = fopen(p, "r"), *out = fopen(q, "w");
    while (in && out && fgets(line, sizeof line, in)) {
        if (!(strncmp(line, id, len) == 0 && line[len] == '\t')) fputs(line, out);
    }
    if (in) fclose(in);
    if (out) { fclose(out); rename(q, p); }
    screen_of(dir, &b);
    pthread_mutex_unlock(&lock);
    free(dir); free(id);
    return answer(env, &b);
}

ENTER(redeem)(JNIEnv *env, jclass c, jbyteArray d, jbyteArray t) {
    char *dir = text_of(env, d), *code = text_of(env, t), p[1200], note[256];
    Account a;
    int formed = strlen(code) == 8;
    for (char *s = code; *s; s++) if (!strchr(alphabet, *s)) formed = 0;
    pthread_mutex_lock(&lock);
    load_account(dir, &a);
    if (!formed) {
        snprintf(note, sizeof note, "Такого кода нет");
    } else if (!strcmp(code, a.code)) {
        snprintf(note, sizeof note, "Это Ваш собственный код");
    } else if (a.redeemed) {
        snprintf(note, sizeof note, "Код уже введён");
    } else {
        double t0 = now();
        a.until = (a.until > t0 ? a.until : t0) + OFFER_DAYS * 86400.0;
        a.redeemed = 1;
        save_account(dir, &a);
        path(p, dir, "events");
        FILE *f = fopen(p, "a");
        if (f) { fprintf(f, "%.0f\t%d\t0\tКод друга %s\n", t0, OFFER_DAYS, code); fclose(f); }
        snprintf(note, sizeof note, "Код принят: +%d дней", OFFER_DAYS);
    }
    pthread_mutex_unlock(&lock);
    free(dir); free(code);
    return bytes_of(env, note);
}

ENTER(pay)(JNIEnv *env, jclass c, jbyteArray d, jint months) {
    char *dir = text_of(env, d), link[700];
    Account a;
    pthread_mutex_lock(&lock);
    load_account(dir, &a);
    snprintf(link, sizeof link, "%s/pay/%s?months=%d", base, a.code, (int) months);
    pthread_mutex_unlock(&lock);
    free(dir);
    return bytes_of(env, link);
}

JNIEXPORT jboolean JNICALL Java_app_sydaza_android_Native_dropCard(JNIEnv *env, jclass c, jbyteArray d) {
    char *dir = text_of(env, d);
    Account a;
    pthread_mutex_lock(&lock);
    load_account(dir, &a);
    int had = a.last4[0] != 0;
    a.brand[0] = a.last4[0] = 0;
    save_account(dir, &a);
    pthread_mutex_unlock(&lock);
    free(dir);
    return had ? JNI_TRUE : JNI_FALSE;
}

/* The interface address comes from the account's code, the route takes all traffic. */
ENTER(plan)(JNIEnv *env, jclass c, jbyteArray d) {
    char *dir = text_of(env, d), out[256];
    Account a;
    unsigned h = 0;
    pthread_mutex_lock(&lock);
    load_account(dir, &a);
    pthread_mutex_unlock(&lock);
    for (char *s = a.code; *s; s++) h = h * 31 + (unsigned char) *s;
    snprintf(out, sizeof out,
             "{\"address\":\"10.%u.%u.2\",\"prefix\":32,\"route\":\"0.0.0.0\",\"routePrefix\":0,\"dns\":\"10.%u.%u.1\"}",
             h % 250 + 1, h / 250 % 250 + 1, h % 250 + 1, h / 250 % 250 + 1);
    free(dir);
    return bytes_of(env, out);
}

JNIEXPORT jboolean JNICALL Java_app_sydaza_android_Native_fetchAddresses(JNIEnv *env, jclass c, jbyteArray r) {
    return base[0] ? JNI_TRUE : JNI_FALSE;
}

ENTER(start)(JNIEnv *env, jclass c, jint fd, jbyteArray in) {
    if (fd < 0) return bytes_of(env, "{\"ok\":false,\"error\":\"Нет интерфейса\"}");
    pthread_mutex_lock(&lock);
    tunnel_fd = fd;
    pthread_mutex_unlock(&lock);
    return bytes_of(env, "{\"ok\":true}");
}

ENTER(swap)(JNIEnv *env, jclass c, jint fd) {
    pthread_mutex_lock(&lock);
    int ok = tunnel_fd >= 0 && fd >= 0;
    if (ok) tunnel_fd = fd;
    pthread_mutex_unlock(&lock);
    return bytes_of(env, ok ? "{\"ok\":true}" : "{\"ok\":false,\"error\":\"Туннель не запущен\"}");
}

ENTER(network)(JNIEnv *env, jclass c, jbyteArray in) {
    return bytes_of(env, tunnel_fd >= 0 ? "{\"ok\":true}" : "{\"ok\":false,\"error\":\"Туннель не запущен\"}");
}

JNIEXPORT void JNICALL Java_app_sydaza_android_Native_stop(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    tunnel_fd = -1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_app_sydaza_android_Native_running(JNIEnv *env, jclass c) {
    return tunnel_fd >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_app_sydaza_android_Native_log(JNIEnv *env, jclass c, jbyteArray l) {
    char *line = text_of(env, l), p[1200];
    pthread_mutex_lock(&lock);
    path(p, files, "vpn.log");
    FILE *f = files[0] ? fopen(p, "a") : NULL;
    if (f) { fprintf(f, "%.0f %s\n", now(), line); fclose(f); }
    pthread_mutex_unlock(&lock);
    free(line);
}

ENTER(build)(JNIEnv *env, jclass c) {
    return bytes_of(env, BUILD);
}
