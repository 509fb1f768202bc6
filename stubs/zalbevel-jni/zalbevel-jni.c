/* Stand-in for the product's native terminal engine (libzalbevel-jni), which is not in the sources.
 * It answers config keys from the .jcf files under the Application folder, keeps profile and
 * process state, and runs a plain telnet client with a character screen per process
 * (see GUIDE section 3). Every external fun of com.zalbevel.coreapi.ZalbeVelApi is here. */
#include <jni.h>
#include <cjson/cJSON.h>
#include <pthread.h>
#include <dirent.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <sys/socket.h>
#include <netdb.h>
#include <unistd.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

#define FN(name) JNICALL Java_com_zalbevel_coreapi_ZalbeVelApi_##name

#define SCOPE_APP 100
#define SCOPE_PROFILE 200
#define MAX_ENTRIES 64
#define MAX_HOSTS 16
#define PATH_LEN 1024
#define NAME_LEN 256

enum { V_NONE, V_STR, V_INT, V_BOOL };
enum { TN_DATA, TN_IAC, TN_OPT, TN_SB, TN_SB_IAC };
enum { ST_OFF = 0, ST_CONNECTED = 1, ST_CONNECTING = 2 };

#define IAC 255
#define DONT 254
#define DO 253
#define WONT 252
#define WILL 251
#define SB 250
#define SE 240

typedef struct {
    int type;
    long i;
    char s[PATH_LEN];
} val_t;

typedef struct {
    char path[PATH_LEN];
    time_t mtime;
    off_t size;
    cJSON *json;
} jcf_t;

typedef struct {
    char name[NAME_LEN];
    char dir[PATH_LEN];
} entry_t;

typedef struct {
    int id;
    char name[NAME_LEN];
    char dir[PATH_LEN];
    jcf_t cfg;
    int loaded;
    /* session */
    int state;
    unsigned gen;
    int fd;
    int host_index;
    char redirect_host[MAX_HOSTS][NAME_LEN];
    int redirect_port[MAX_HOSTS];
    int rows, cols, vp_rows, vp_cols;
    int cur_row, cur_col;
    jint attr;
    jchar *chars;
    jint *attrs;
    /* input parser */
    int tn_state;
    unsigned char tn_cmd;
    int esc_state;
    char esc_buf[32];
    int esc_len;
    char osc[4096];     /* a host event being read: ESC ] ... BEL */
    int osc_len;
    char *events[8];    /* host events read, raised once the lock is released */
    int n_events;
    FILE *capture;      /* setCapture: what the host sends is written here */
    unsigned utf_cp;
    int utf_need;
} proc_t;

typedef struct gvar {
    char *scope, *name, *value;
    struct gvar *next;
} gvar_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *g_vm;
static jobject g_api;
static jmethodID g_mid_screen, g_mid_error;

static char g_app_dir[PATH_LEN];
/* the device's id for licence requests, made from what nativeInitialize is told of the device */
static char g_muid[17];
static jcf_t g_app;
static entry_t g_profiles[MAX_ENTRIES];
static int g_nprofiles = -1;
static int g_profile_loaded;
static entry_t g_profile;
static jcf_t g_profile_cfg;
static proc_t g_procs[MAX_ENTRIES];
static int g_nprocs;
static int g_visible = -1, g_current = -1;
static unsigned g_next_gen = 1;
static int g_ctrl_pending, g_alt_pending;
static gvar_t *g_vars;

/* ---------- small helpers ---------- */

static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return NULL;
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* Standard UTF-8 to a Java string: NewStringUTF wants modified UTF-8, which files need not be. */
static jstring new_jstring(JNIEnv *env, const char *s) {
    size_t n = strlen(s), k = 0;
    jchar *buf = malloc((n + 1) * sizeof(jchar));
    if (buf == NULL) return NULL;
    for (size_t i = 0; i < n;) {
        unsigned char c = (unsigned char)s[i];
        unsigned cp;
        int extra;
        if (c < 0x80) { cp = c; extra = 0; }
        else if ((c & 0xE0) == 0xC0) { cp = c & 0x1F; extra = 1; }
        else if ((c & 0xF0) == 0xE0) { cp = c & 0x0F; extra = 2; }
        else if ((c & 0xF8) == 0xF0) { cp = c & 0x07; extra = 3; }
        else { buf[k++] = '?'; i++; continue; }
        i++;
        int ok = 1;
        for (int j = 0; j < extra; j++, i++) {
            if (i >= n || ((unsigned char)s[i] & 0xC0) != 0x80) { ok = 0; break; }
            cp = (cp << 6) | ((unsigned char)s[i] & 0x3F);
        }
        if (!ok) { buf[k++] = '?'; continue; }
        if (cp >= 0x10000) {
            cp -= 0x10000;
            buf[k++] = (jchar)(0xD800 + (cp >> 10));
            buf[k++] = (jchar)(0xDC00 + (cp & 0x3FF));
        } else {
            buf[k++] = (jchar)cp;
        }
    }
    jstring r = (*env)->NewString(env, buf, (jsize)k);
    free(buf);
    return r;
}

/* Copies that cut at size, and "dir/name" joins that give "" when too long. */
static void copy_str(char *dst, size_t size, const char *src) {
    size_t n = strlen(src);
    if (n >= size) n = size - 1;
    memcpy(dst, src, n);
    dst[n] = 0;
}

static int join_path(char *dst, size_t size, const char *dir, const char *name) {
    size_t a = strlen(dir), b = strlen(name);
    if (a + 1 + b >= size) {
        dst[0] = 0;
        return 0;
    }
    memcpy(dst, dir, a);
    dst[a] = '/';
    memcpy(dst + a + 1, name, b + 1);
    return 1;
}

static int file_exists(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

static int dir_exists(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

static void jcf_set(jcf_t *f, const char *dir, const char *file) {
    if (f->json) cJSON_Delete(f->json);
    memset(f, 0, sizeof(*f));
    join_path(f->path, sizeof(f->path), dir, file);
}

static void jcf_clear(jcf_t *f) {
    if (f->json) cJSON_Delete(f->json);
    memset(f, 0, sizeof(*f));
}

/* Re-reads the file when it changed on disk: the app rewrites its own .jcf files at times. */
static cJSON *jcf_get(jcf_t *f) {
    struct stat st;
    if (f->path[0] == 0 || stat(f->path, &st) != 0) {
        if (f->json) { cJSON_Delete(f->json); f->json = NULL; }
        return NULL;
    }
    if (f->json && st.st_mtime == f->mtime && st.st_size == f->size) return f->json;
    if (f->json) { cJSON_Delete(f->json); f->json = NULL; }
    FILE *in = fopen(f->path, "rb");
    if (in == NULL) return NULL;
    char *text = malloc((size_t)st.st_size + 1);
    size_t n = text ? fread(text, 1, (size_t)st.st_size, in) : 0;
    fclose(in);
    if (text == NULL) return NULL;
    text[n] = 0;
    f->json = cJSON_Parse(text);
    free(text);
    f->mtime = st.st_mtime;
    f->size = st.st_size;
    return f->json;
}

static int cmp_entry(const void *a, const void *b) {
    return strcmp(((const entry_t *)a)->name, ((const entry_t *)b)->name);
}

/* Subfolders of parent that hold marker, sorted by name. */
static int scan_dir(const char *parent, const char *marker, entry_t *out, int max) {
    DIR *d = opendir(parent);
    if (d == NULL) return 0;
    int n = 0;
    struct dirent *e;
    while ((e = readdir(d)) != NULL && n < max) {
        if (e->d_name[0] == '.') continue;
        char dir[PATH_LEN], file[PATH_LEN];
        if (!join_path(dir, sizeof(dir), parent, e->d_name) || !join_path(file, sizeof(file), dir, marker)) continue;
        if (!dir_exists(dir) || !file_exists(file)) continue;
        copy_str(out[n].name, sizeof(out[n].name), e->d_name);
        copy_str(out[n].dir, sizeof(out[n].dir), dir);
        n++;
    }
    closedir(d);
    qsort(out, (size_t)n, sizeof(entry_t), cmp_entry);
    return n;
}

static void scan_profiles(void) {
    char dir[PATH_LEN];
    join_path(dir, sizeof(dir), g_app_dir, "Profiles");
    g_nprofiles = scan_dir(dir, "_tnx_profile.jcf", g_profiles, MAX_ENTRIES);
}

/* ---------- config values ---------- */

static void val_str(val_t *v, const char *s) {
    v->type = V_STR;
    copy_str(v->s, sizeof(v->s), s);
}

static void val_int(val_t *v, long i) {
    v->type = V_INT;
    v->i = i;
}

static void val_from_json(val_t *v, const cJSON *n) {
    v->type = V_NONE;
    if (n == NULL) return;
    if (cJSON_IsString(n) && n->valuestring) val_str(v, n->valuestring);
    else if (cJSON_IsNumber(n)) val_int(v, (long)n->valuedouble);
    else if (cJSON_IsBool(n)) { v->type = V_BOOL; v->i = cJSON_IsTrue(n) ? 1 : 0; }
}

/* Dotted path with [n] indexes, e.g. "Hosts[0].Server.Port". "X.Size" of an array is its length. */
static void json_lookup(cJSON *root, const char *key, val_t *v) {
    v->type = V_NONE;
    if (root == NULL || key == NULL) return;
    cJSON *cur = root;
    const char *p = key;
    while (*p && cur) {
        const char *end = p;
        while (*end && *end != '.' && *end != '[') end++;
        char name[NAME_LEN];
        size_t len = (size_t)(end - p);
        if (len >= sizeof(name)) return;
        memcpy(name, p, len);
        name[len] = 0;
        p = end;
        if (len > 0) {
            if (strcmp(name, "Size") == 0 && *p == 0 && cJSON_IsArray(cur)) {
                val_int(v, cJSON_GetArraySize(cur));
                return;
            }
            cur = cJSON_GetObjectItem(cur, name);
        }
        while (cur && *p == '[') {
            char *after;
            long idx = strtol(p + 1, &after, 10);
            if (*after != ']' || !cJSON_IsArray(cur)) return;
            cur = cJSON_GetArrayItem(cur, (int)idx);
            p = after + 1;
        }
        if (*p == '.') p++;
        else if (*p) return;
    }
    val_from_json(v, cur);
}

/* "Profiles[3].Name" with prefix "Profiles" gives index 3 and field "Name". */
static int match_indexed(const char *key, const char *prefix, int *index, const char **field) {
    size_t n = strlen(prefix);
    if (strncmp(key, prefix, n) != 0 || key[n] != '[') return 0;
    char *after;
    long idx = strtol(key + n + 1, &after, 10);
    if (after[0] != ']' || after[1] != '.') return 0;
    *index = (int)idx;
    *field = after + 2;
    return 1;
}

static proc_t *find_proc(int id) {
    for (int i = 0; i < g_nprocs; i++)
        if (g_procs[i].id == id) return &g_procs[i];
    return NULL;
}

/* The model classes' own defaults for the screen keys, so a small file still gives a screen. */
static const struct { const char *key; long value; } proc_defaults[] = {
    { "Display.TelnetScreen.Width", 80 },
    { "Display.TelnetScreen.Height", 24 },
    { "Display.TelnetScreen.Viewport.Rows", 24 },
    { "Display.TelnetScreen.Viewport.Columns", 80 },
    { "Display.TelnetScreen.Viewport.FontSize", 20 },
    { "Display.TelnetScreen.DefaultFrgColor", 2 },
    { "Display.TelnetScreen.DefaultBkgColor", 0 },
};

/* Caller holds g_lock. */
static void resolve(int scope, const char *key, val_t *v) {
    int idx;
    const char *field;
    v->type = V_NONE;
    if (key == NULL || g_app_dir[0] == 0) return;
    if (scope == SCOPE_APP) {
        if (strcmp(key, "General.Licensed") == 0) {
            /* the licence check stays in force whatever the file says */
            v->type = V_BOOL;
            v->i = 0;
            return;
        }
        if (strcmp(key, "Profiles.Size") == 0) {
            scan_profiles();
            val_int(v, g_nprofiles);
            return;
        }
        if (match_indexed(key, "Profiles", &idx, &field)) {
            if (g_nprofiles < 0) scan_profiles();
            if (idx < 0 || idx >= g_nprofiles) return;
            /* SelectPPH matches the list position against the profile id, so ids are 0-based */
            if (strcmp(field, "Index") == 0) val_int(v, idx);
            else if (strcmp(field, "Path") == 0) val_str(v, g_profiles[idx].dir);
            else if (strcmp(field, "Name") == 0) val_str(v, g_profiles[idx].name);
            return;
        }
        json_lookup(jcf_get(&g_app), key, v);
        if (v->type == V_NONE && strcmp(key, "General.ApplicationDir") == 0) {
            join_path(v->s, sizeof(v->s), g_app_dir, "");
            v->type = V_STR;
        } else if (v->type == V_NONE && strcmp(key, "General.LibVersion") == 0) {
            val_str(v, "stand-in");
        } else if (v->type == V_NONE && strcmp(key, "General.Muid") == 0) {
            val_str(v, g_muid);
        }
        return;
    }
    if (scope == SCOPE_PROFILE) {
        if (!g_profile_loaded) return;
        if (strcmp(key, "Processes.Size") == 0) {
            val_int(v, g_nprocs);
            return;
        }
        if (match_indexed(key, "Processes", &idx, &field)) {
            if (idx < 0 || idx >= g_nprocs) return;
            if (strcmp(field, "Index") == 0) val_int(v, g_procs[idx].id);
            else if (strcmp(field, "Path") == 0) val_str(v, g_procs[idx].dir);
            else if (strcmp(field, "Name") == 0) val_str(v, g_procs[idx].name);
            return;
        }
        json_lookup(jcf_get(&g_profile_cfg), key, v);
        return;
    }
    proc_t *p = find_proc(scope);
    if (p == NULL) return;
    json_lookup(jcf_get(&p->cfg), key, v);
    if (v->type != V_NONE) return;
    if (strcmp(key, "KeyboardConfigPath") == 0 || strcmp(key, "KeyboardWidgetConfigPath") == 0) {
        /* keyboard layouts lie beside _tnx_process.jcf; no file means the app's default keyboard */
        char path[PATH_LEN];
        if (join_path(path, sizeof(path), p->dir, key[8] == 'W' ? "_tnx_keyboard_widget.jcf" : "_tnx_keyboard.jcf")
            && file_exists(path))
            val_str(v, path);
        return;
    }
    if (strcmp(key, "VoiceConfigPath") == 0) {
        /* a voice process's engine settings: the Voice folder beside _tnx_process.jcf */
        char path[PATH_LEN];
        if (join_path(path, sizeof(path), p->dir, "Voice") && dir_exists(path)) val_str(v, path);
        return;
    }
    for (size_t i = 0; i < sizeof(proc_defaults) / sizeof(proc_defaults[0]); i++)
        if (strcmp(key, proc_defaults[i].key) == 0) val_int(v, proc_defaults[i].value);
}

/* Enumerated strings that callers read as integers (orientation modes as SelectPPH maps them). */
static const struct { const char *name; int value; } enum_ints[] = {
    { "PORTRAIT", 0 }, { "LANDSCAPE", 1 }, { "LANDSCAPE_REVERSE", 3 }, { "LANDSCAPE_UPDOWN", 4 },
    { "LANDSCAPE_TOP", 5 }, { "LANDSCAPE_BOTTOM", 6 }, { "PORTRAIT_BOTTOM", 7 },
    { "ENABLED", 1 }, { "DISABLED", 0 }, { "PERCENTS", 2 }, { "BY_FONT_SIZE", 1 }, { "SCROLL", 2 },
    { "BY_WIFI", 0 }, { "BY_SERIAL", 1 }, { "BY_VOICE", 2 }, { "BY_BLUETOOTH", 3 }, { "BY_USB", 4 },
    { "true", 1 }, { "false", 0 },
};

static long val_to_int(const val_t *v) {
    if (v->type == V_INT || v->type == V_BOOL) return v->i;
    if (v->type != V_STR) return 0;
    char *end;
    long n = strtol(v->s, &end, 10);
    if (end != v->s && *end == 0) return n;
    for (size_t i = 0; i < sizeof(enum_ints) / sizeof(enum_ints[0]); i++)
        if (strcasecmp(v->s, enum_ints[i].name) == 0) return enum_ints[i].value;
    return 0;
}

static int truthy(const char *s) {
    return strcasecmp(s, "true") == 0 || strcasecmp(s, "yes") == 0 || strcasecmp(s, "on") == 0
        || strcasecmp(s, "enabled") == 0 || (atoi(s) != 0);
}

static int val_to_bool(const val_t *v) {
    if (v->type == V_INT || v->type == V_BOOL) return v->i != 0;
    if (v->type == V_STR) return truthy(v->s);
    return 0;
}

/* ---------- Java callbacks ---------- */

static void ensure_callbacks(JNIEnv *env, jobject thiz) {
    if (g_api != NULL || thiz == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    g_mid_screen = (*env)->GetMethodID(env, cls, "from_native_screen_change", "(IZZ)V");
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); g_mid_screen = NULL; }
    g_mid_error = (*env)->GetMethodID(env, cls, "from_native_error_message",
                                      "(IIIILjava/lang/String;I)V");
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); g_mid_error = NULL; }
    g_api = (*env)->NewGlobalRef(env, thiz);
}

static void check_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void notify_screen(JNIEnv *env, int id) {
    if (env == NULL || g_api == NULL || g_mid_screen == NULL) return;
    pthread_mutex_lock(&g_lock);
    jboolean visible = (g_visible < 0 || g_visible == id) ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&g_lock);
    (*env)->CallVoidMethod(env, g_api, g_mid_screen, (jint)id, JNI_TRUE, visible);
    check_exception(env);
}

static void notify_error(JNIEnv *env, int id, const char *msg) {
    fprintf(stderr, "[zalbevel-jni] process %d: %s\n", id, msg);
    if (env == NULL || g_api == NULL || g_mid_error == NULL) return;
    jstring text = new_jstring(env, msg);
    /* kind 2 with viewport type 2, as the app's own postError() raises errors */
    (*env)->CallVoidMethod(env, g_api, g_mid_error, (jint)id, (jint)2, (jint)2, (jint)0, text, (jint)1);
    check_exception(env);
    if (text) (*env)->DeleteLocalRef(env, text);
}

/* The connection error raised for a process (error id 1) is over: level 99 withdraws it. */
static void notify_error_over(JNIEnv *env, int id) {
    if (env == NULL || g_api == NULL || g_mid_error == NULL) return;
    jstring text = new_jstring(env, "");
    (*env)->CallVoidMethod(env, g_api, g_mid_error, (jint)id, (jint)2, (jint)99, (jint)0, text, (jint)1);
    check_exception(env);
    if (text) (*env)->DeleteLocalRef(env, text);
}

/* ---------- screen ---------- */

static void screen_clear(proc_t *p, int from, int to) {
    for (int i = from; i < to; i++) {
        p->chars[i] = ' ';
        p->attrs[i] = p->attr;
    }
}

static void screen_alloc(proc_t *p) {
    val_t v;
    resolve(p->id, "Display.TelnetScreen.Height", &v);
    int rows = (int)val_to_int(&v);
    resolve(p->id, "Display.TelnetScreen.Width", &v);
    int cols = (int)val_to_int(&v);
    if (rows < 1 || rows > 500) rows = 24;
    if (cols < 1 || cols > 500) cols = 80;
    resolve(p->id, "Display.TelnetScreen.DefaultFrgColor", &v);
    /* light grey on black where the process names no colours */
    int fg = v.type == V_NONE ? 7 : (int)val_to_int(&v) & 0x0F;
    resolve(p->id, "Display.TelnetScreen.DefaultBkgColor", &v);
    int bg = (int)val_to_int(&v) & 0x0F;
    free(p->chars);
    free(p->attrs);
    p->rows = rows;
    p->cols = cols;
    if (p->vp_rows <= 0) p->vp_rows = rows;
    if (p->vp_cols <= 0) p->vp_cols = cols;
    p->attr = (bg << 4) | fg;
    p->chars = malloc(sizeof(jchar) * (size_t)(rows * cols));
    p->attrs = malloc(sizeof(jint) * (size_t)(rows * cols));
    if (p->chars == NULL || p->attrs == NULL) {
        free(p->chars);
        free(p->attrs);
        p->chars = NULL;
        p->attrs = NULL;
        return;
    }
    screen_clear(p, 0, rows * cols);
    p->cur_row = p->cur_col = 0;
    p->tn_state = TN_DATA;
    p->esc_state = 0;
    p->utf_need = 0;
}

static void screen_newline(proc_t *p) {
    if (++p->cur_row < p->rows) return;
    p->cur_row = p->rows - 1;
    memmove(p->chars, p->chars + p->cols, sizeof(jchar) * (size_t)((p->rows - 1) * p->cols));
    memmove(p->attrs, p->attrs + p->cols, sizeof(jint) * (size_t)((p->rows - 1) * p->cols));
    screen_clear(p, (p->rows - 1) * p->cols, p->rows * p->cols);
}

static void screen_char(proc_t *p, unsigned cp) {
    switch (cp) {
    case '\r': p->cur_col = 0; return;
    case '\n': screen_newline(p); return;
    case '\b': if (p->cur_col >= p->cols) p->cur_col = p->cols - 1; if (p->cur_col > 0) p->cur_col--; return;
    case '\t': p->cur_col = (p->cur_col / 8 + 1) * 8; if (p->cur_col > p->cols - 1) p->cur_col = p->cols - 1; return;
    case '\f': screen_clear(p, 0, p->rows * p->cols); p->cur_row = p->cur_col = 0; return;
    }
    if (cp < 0x20 || cp == 0x7F || (cp >= 0x80 && cp < 0xA0)) return;
    /* wrapping waits for the next character, so a full line followed by CR LF gives no blank line */
    if (p->cur_col >= p->cols) {
        p->cur_col = 0;
        screen_newline(p);
    }
    int at = p->cur_row * p->cols + p->cur_col;
    p->chars[at] = cp > 0xFFFF ? '?' : (jchar)cp;
    p->attrs[at] = p->attr;
    p->cur_col++;
}

/* A few CSI sequences so a host can clear and place text; the rest are skipped. */
static void screen_csi(proc_t *p, char final) {
    int n[2] = { 0, 0 }, k = 0;
    for (int i = 0; i < p->esc_len && k < 2; i++) {
        char c = p->esc_buf[i];
        if (c >= '0' && c <= '9') n[k] = n[k] * 10 + (c - '0');
        else if (c == ';') k++;
    }
    int col = p->cur_col >= p->cols ? p->cols - 1 : p->cur_col;
    int at = p->cur_row * p->cols + col, total = p->rows * p->cols;
    int line = p->cur_row * p->cols;
    int step = n[0] > 0 ? n[0] : 1;
    switch (final) {
    case 'H': case 'f':
        p->cur_row = (n[0] > 0 ? n[0] : 1) - 1;
        p->cur_col = (n[1] > 0 ? n[1] : 1) - 1;
        break;
    case 'J':
        if (n[0] == 0) screen_clear(p, at, total);
        else if (n[0] == 1) screen_clear(p, 0, at + 1);
        else screen_clear(p, 0, total);
        break;
    case 'K':
        if (n[0] == 0) screen_clear(p, at, line + p->cols);
        else if (n[0] == 1) screen_clear(p, line, at + 1);
        else screen_clear(p, line, line + p->cols);
        break;
    case 'A': p->cur_row -= step; break;
    case 'B': p->cur_row += step; break;
    case 'C': p->cur_col = col + step; break;
    case 'D': p->cur_col = col - step; break;
    }
    if (p->cur_row < 0) p->cur_row = 0;
    if (p->cur_row >= p->rows) p->cur_row = p->rows - 1;
    if (p->cur_col < 0) p->cur_col = 0;
    if (p->cur_col >= p->cols) p->cur_col = p->cols - 1;
}

static void screen_byte(proc_t *p, unsigned char b) {
    if (p->esc_state == 1) {
        p->esc_state = b == '[' ? 2 : b == ']' ? 3 : 0;
        p->esc_len = p->osc_len = 0;
        return;
    }
    if (p->esc_state == 3) {
        /* OSC "zv:<event>", ended by BEL or ESC: kept for host_events(); other OSC strings are skipped */
        if (b == 0x07 || b == 0x1B) {
            p->osc[p->osc_len] = 0;
            if (strncmp(p->osc, "zv:", 3) == 0 && p->n_events < 8) p->events[p->n_events++] = strdup(p->osc + 3);
            p->esc_state = b == 0x1B ? 1 : 0;
        } else if (p->osc_len < (int)sizeof(p->osc) - 1) {
            p->osc[p->osc_len++] = (char)b;
        }
        return;
    }
    if (p->esc_state == 2) {
        if (b >= 0x40 && b <= 0x7E) {
            screen_csi(p, (char)b);
            p->esc_state = 0;
        } else if (p->esc_len < (int)sizeof(p->esc_buf)) {
            p->esc_buf[p->esc_len++] = (char)b;
        }
        return;
    }
    if (b == 0x1B) { p->esc_state = 1; p->utf_need = 0; return; }
    if (p->utf_need > 0) {
        if ((b & 0xC0) == 0x80) {
            p->utf_cp = (p->utf_cp << 6) | (b & 0x3F);
            if (--p->utf_need == 0) screen_char(p, p->utf_cp);
            return;
        }
        p->utf_need = 0;
        screen_char(p, '?');
    }
    if (b < 0x80) screen_char(p, b);
    else if ((b & 0xE0) == 0xC0) { p->utf_cp = b & 0x1F; p->utf_need = 1; }
    else if ((b & 0xF0) == 0xE0) { p->utf_cp = b & 0x0F; p->utf_need = 2; }
    else if ((b & 0xF8) == 0xF0) { p->utf_cp = b & 0x07; p->utf_need = 3; }
    else screen_char(p, '?');
}

/* Telnet layer: every option is refused, subnegotiation skipped. Replies go to out. */
static int telnet_byte(proc_t *p, unsigned char b, unsigned char *out, int n) {
    switch (p->tn_state) {
    case TN_DATA:
        if (b == IAC) p->tn_state = TN_IAC;
        else screen_byte(p, b);
        break;
    case TN_IAC:
        if (b == IAC) { screen_byte(p, b); p->tn_state = TN_DATA; }
        else if (b == DO || b == DONT || b == WILL || b == WONT) { p->tn_cmd = b; p->tn_state = TN_OPT; }
        else if (b == SB) p->tn_state = TN_SB;
        else p->tn_state = TN_DATA;
        break;
    case TN_OPT:
        if (p->tn_cmd == DO || p->tn_cmd == WILL) {
            out[n++] = IAC;
            out[n++] = p->tn_cmd == DO ? WONT : DONT;
            out[n++] = b;
        }
        p->tn_state = TN_DATA;
        break;
    case TN_SB:
        if (b == IAC) p->tn_state = TN_SB_IAC;
        break;
    case TN_SB_IAC:
        p->tn_state = b == SE ? TN_DATA : TN_SB;
        break;
    }
    return n;
}

/* ---------- host events ---------- */

/* A host asks for an engine callback as the product's hosts do through the engine: OSC "ESC ] zv:<name>|<field>|...
 * BEL" (the stand-in host sends one for a typed line that starts with '@'). The fields are the callback's, in its
 * order: numbers, or strings where "null" is a null string; for profile, widget and error events the engine puts the
 * process id first, as it does for its own. */
static const struct { const char *name, *method, *args; int with_id; } host_event_kinds[] = {
    { "profile", "from_native_profile_event", "IIIISS", 1 },
    { "print", "from_native_print_file", "IISS", 0 },
    { "widget", "from_native_widget_event", "IIIISS", 1 },
    { "net", "from_native_net_event", "IIS", 0 },
    { "beep", "from_native_play_beep", "SII", 0 },
    { "error", "from_native_error_message", "IIIISI", 1 },
};

/* A print job as the engine spools a host's print: "$/" in its file is the Application folder, and print data that
 * the host sends after the user is written to that file (its folder made) before the app is called back. */
static void spool_print(char **fields, int n, char *spool, size_t size) {
    if (n < 4 || strcmp(fields[0], "print") != 0) return;
    if (strncmp(fields[3], "$/", 2) == 0 && join_path(spool, size, g_app_dir, fields[3] + 2)) fields[3] = spool;
    char *folder = strrchr(fields[3], '/');
    if (n < 6 || folder == NULL) return;
    *folder = 0;
    mkdir(fields[3], 0755);
    *folder = '/';
    FILE *job = fopen(fields[3], "w");
    if (job == NULL) return;
    fprintf(job, "%s\n", fields[5]);
    fclose(job);
}

static void host_event(JNIEnv *env, int id, char *text) {
    char *fields[8], *save = NULL;
    int n = 0;
    for (char *f = strtok_r(text, "|", &save); f != NULL && n < 8; f = strtok_r(NULL, "|", &save)) fields[n++] = f;
    char spool[PATH_LEN];
    spool_print(fields, n, spool, sizeof(spool));
    for (size_t k = 0; n > 0 && k < sizeof(host_event_kinds) / sizeof(host_event_kinds[0]); k++) {
        if (strcmp(fields[0], host_event_kinds[k].name) != 0) continue;
        const char *args = host_event_kinds[k].args;
        char sig[64] = "(";
        jvalue v[8];
        int given = 1;
        for (int i = 0; args[i]; i++) {
            int own_id = i == 0 && host_event_kinds[k].with_id;
            const char *f = own_id ? NULL : given < n ? fields[given++] : NULL;
            strcat(sig, args[i] == 'I' ? "I" : "Ljava/lang/String;");
            if (args[i] == 'I') v[i].i = own_id ? id : f == NULL ? 0 : atoi(f);
            else v[i].l = f == NULL || strcmp(f, "null") == 0 ? NULL : new_jstring(env, f);
        }
        strcat(sig, ")V");
        fprintf(stderr, "[zalbevel-jni] process %d: host event %s\n", id, host_event_kinds[k].name);
        jclass cls = (*env)->GetObjectClass(env, g_api);
        jmethodID mid = (*env)->GetMethodID(env, cls, host_event_kinds[k].method, sig);
        if (mid != NULL) (*env)->CallVoidMethodA(env, g_api, mid, v);
        check_exception(env);
        for (int i = 0; args[i]; i++) if (args[i] == 'S' && v[i].l != NULL) (*env)->DeleteLocalRef(env, v[i].l);
        (*env)->DeleteLocalRef(env, cls);
        return;
    }
    fprintf(stderr, "[zalbevel-jni] process %d: unknown host event %s\n", id, n > 0 ? fields[0] : "");
}

/* The engine's own events at a load when a config key is on, raised as a host's are: a profile with an SPP scanner
 * names the app that connects it (profile event 10, type 2 serial), a voice process asks for the vocal engine's
 * calibration (profile event 20, the engine's package). */
static void load_event(JNIEnv *env, int id, int scope, const char *key, const char *event) {
    val_t v;
    char text[256];
    pthread_mutex_lock(&g_lock);
    resolve(scope, key, &v);
    pthread_mutex_unlock(&g_lock);
    copy_str(text, sizeof(text), event);
    if (val_to_bool(&v)) host_event(env, id, text);
}

/* ---------- connections ---------- */

/* Caller holds g_lock. The reader thread owns and closes the socket; this only wakes it. */
static void session_drop(proc_t *p) {
    if (p->fd >= 0) shutdown(p->fd, SHUT_RDWR);
    p->fd = -1;
    p->gen = 0;
    p->state = ST_OFF;
}

typedef struct {
    int slot;
    unsigned gen;
    int id;
    char host[PATH_LEN];
    int port;
} conn_arg_t;

static proc_t *slot_if_current(int slot, unsigned gen) {
    if (slot < 0 || slot >= g_nprocs || g_procs[slot].gen != gen) return NULL;
    return &g_procs[slot];
}

static int open_socket(const char *host, int port, char *err, size_t errlen) {
    char service[16];
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof(service), "%d", port);
    int rc = getaddrinfo(host, service, &hints, &res);
    if (rc != 0) {
        snprintf(err, errlen, "Cannot connect to host %.255s:%d: %s", host, port, gai_strerror(rc));
        return -1;
    }
    int fd = -1, last = 0;
    for (struct addrinfo *a = res; a != NULL; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) { last = errno; continue; }
        /* Linux applies the send timeout to connect() too */
        struct timeval tv = { 10, 0 };
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
        if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) break;
        last = errno;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) snprintf(err, errlen, "Cannot connect to host %.255s:%d: %s", host, port, strerror(last));
    return fd;
}

static void *reader_thread(void *argp) {
    conn_arg_t *arg = argp;
    JNIEnv *env = NULL;
    if (g_vm && (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK) env = NULL;
    char err[PATH_LEN];
    int fd = open_socket(arg->host, arg->port, err, sizeof(err));
    pthread_mutex_lock(&g_lock);
    proc_t *p = slot_if_current(arg->slot, arg->gen);
    if (p != NULL) {
        p->state = fd >= 0 ? ST_CONNECTED : ST_OFF;
        p->fd = fd;
        if (fd < 0) p->gen = 0;
    }
    pthread_mutex_unlock(&g_lock);
    if (p == NULL) {
        if (fd >= 0) close(fd);
    } else if (fd < 0) {
        notify_error(env, arg->id, err);
    } else {
        notify_error_over(env, arg->id);
        notify_screen(env, arg->id);
        unsigned char buf[4096], replies[3 * 4096];
        for (;;) {
            ssize_t n = recv(fd, buf, sizeof(buf), 0);
            if (n <= 0) break;
            int nr = 0, ne = 0;
            char *events[8];
            pthread_mutex_lock(&g_lock);
            p = slot_if_current(arg->slot, arg->gen);
            if (p != NULL && p->chars != NULL)
                for (ssize_t i = 0; i < n; i++) nr = telnet_byte(p, buf[i], replies, nr);
            if (p != NULL && p->capture != NULL) {
                fwrite(buf, 1, (size_t)n, p->capture);
                fflush(p->capture);
            }
            if (p != NULL) {
                ne = p->n_events;
                memcpy(events, p->events, sizeof(char *) * (size_t)ne);
                p->n_events = 0;
            }
            pthread_mutex_unlock(&g_lock);
            if (p == NULL) break;
            if (nr > 0) send(fd, replies, (size_t)nr, MSG_NOSIGNAL);
            notify_screen(env, arg->id);
            for (int i = 0; i < ne; i++) {
                if (env != NULL && g_api != NULL) host_event(env, arg->id, events[i]);
                free(events[i]);
            }
        }
        pthread_mutex_lock(&g_lock);
        p = slot_if_current(arg->slot, arg->gen);
        if (p != NULL) {
            p->fd = -1;
            p->gen = 0;
            p->state = ST_OFF;
        }
        pthread_mutex_unlock(&g_lock);
        close(fd);
        if (p != NULL) {
            /* closed by the host, not by disconnectHostAsync */
            snprintf(err, sizeof(err), "Connection closed by host %.255s:%d", arg->host, arg->port);
            notify_error(env, arg->id, err);
            notify_screen(env, arg->id);
        }
    }
    if (env != NULL) (*g_vm)->DetachCurrentThread(g_vm);
    free(arg);
    return NULL;
}

/* Caller holds g_lock. */
static int session_start(proc_t *p, int host_index) {
    if (host_index < 0 || host_index >= MAX_HOSTS) return 0;
    char key[64];
    val_t v;
    conn_arg_t *arg = calloc(1, sizeof(conn_arg_t));
    if (arg == NULL) return 0;
    if (p->redirect_host[host_index][0] && p->redirect_port[host_index] > 0) {
        copy_str(arg->host, sizeof(arg->host), p->redirect_host[host_index]);
        arg->port = p->redirect_port[host_index];
    } else {
        snprintf(key, sizeof(key), "Hosts[%d].Server.Host", host_index);
        resolve(p->id, key, &v);
        if (v.type == V_STR) copy_str(arg->host, sizeof(arg->host), v.s);
        snprintf(key, sizeof(key), "Hosts[%d].Server.Port", host_index);
        resolve(p->id, key, &v);
        arg->port = (int)val_to_int(&v);
    }
    if (arg->host[0] == 0 || arg->port <= 0 || arg->port > 65535) {
        free(arg);
        return 0;
    }
    if (!p->loaded) p->loaded = 1;
    if (p->state != ST_OFF) session_drop(p);
    screen_alloc(p);
    if (p->chars == NULL) { free(arg); return 0; }
    p->gen = g_next_gen++;
    if (g_next_gen == 0) g_next_gen = 1;
    p->state = ST_CONNECTING;
    p->host_index = host_index;
    arg->slot = (int)(p - g_procs);
    arg->gen = p->gen;
    arg->id = p->id;
    g_current = p->id;
    pthread_t t;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    int rc = pthread_create(&t, &attr, reader_thread, arg);
    pthread_attr_destroy(&attr);
    if (rc != 0) {
        p->gen = 0;
        p->state = ST_OFF;
        free(arg);
        return 0;
    }
    return 1;
}

/* Keys and text go to the visible process, else the one connected last. */
static int send_bytes(const char *data, size_t len) {
    int ok = 0;
    pthread_mutex_lock(&g_lock);
    proc_t *p = g_visible >= 0 ? find_proc(g_visible) : NULL;
    if (p == NULL || p->state != ST_CONNECTED) p = find_proc(g_current);
    if (p == NULL || p->state != ST_CONNECTED) {
        p = NULL;
        for (int i = 0; i < g_nprocs && p == NULL; i++)
            if (g_procs[i].state == ST_CONNECTED) p = &g_procs[i];
    }
    if (p != NULL && p->fd >= 0) {
        ok = 1;
        for (size_t off = 0; off < len;) {
            ssize_t n = send(p->fd, data + off, len - off, MSG_NOSIGNAL);
            if (n <= 0) { ok = 0; break; }
            off += (size_t)n;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return ok;
}

static int utf8_encode(unsigned cp, char *out) {
    if (cp < 0x80) { out[0] = (char)cp; return 1; }
    if (cp < 0x800) { out[0] = (char)(0xC0 | (cp >> 6)); out[1] = (char)(0x80 | (cp & 0x3F)); return 2; }
    out[0] = (char)(0xE0 | (cp >> 12));
    out[1] = (char)(0x80 | ((cp >> 6) & 0x3F));
    out[2] = (char)(0x80 | (cp & 0x3F));
    return 3;
}

/* Codes as the app sends them: 0x08xx (0x0800 | Windows virtual key, as the profile's default
 * key settings "0878".."087A" are), ASCII controls, or Android KeyEvent codes. */
static const struct { int code; const char *name; const char *seq; } key_map[] = {
    { 0x080D, "ENTER", "\r\n" }, { 13, "ENTER", "\r\n" }, { 10, "ENTER", "\r\n" },
    { 66, "ENTER", "\r\n" }, { 160, "ENTER", "\r\n" },
    { 0x0808, "BACKSPACE", "\b" }, { 8, "BACKSPACE", "\b" }, { 67, "BACKSPACE", "\b" },
    { 0x0809, "TAB", "\t" }, { 9, "TAB", "\t" }, { 61, "TAB", "\t" },
    { 0x081B, "ESC", "\x1b" }, { 27, "ESC", "\x1b" }, { 111, "ESC", "\x1b" },
    { 0x082E, "DELETE", "\x7f" }, { 127, "DELETE", "\x7f" }, { 112, "DELETE", "\x7f" },
    { 0x0826, "UP", "\x1b[A" }, { 19, "UP", "\x1b[A" },
    { 0x0828, "DOWN", "\x1b[B" }, { 20, "DOWN", "\x1b[B" },
    { 0x0827, "RIGHT", "\x1b[C" }, { 22, "RIGHT", "\x1b[C" },
    { 0x0825, "LEFT", "\x1b[D" }, { 21, "LEFT", "\x1b[D" },
    { 0x0870, "F1", "\x1bOP" }, { 131, "F1", "\x1bOP" },
    { 0x0871, "F2", "\x1bOQ" }, { 132, "F2", "\x1bOQ" },
    { 0x0872, "F3", "\x1bOR" }, { 133, "F3", "\x1bOR" },
    { 0x0873, "F4", "\x1bOS" }, { 134, "F4", "\x1bOS" },
};

#define KEY_CTRL 8737
#define KEY_ALT 8738

static int key_index(int code) {
    for (size_t i = 0; i < sizeof(key_map) / sizeof(key_map[0]); i++)
        if (key_map[i].code == code) return (int)i;
    return -1;
}

/* Bytes for a character key, with a pending CTRL or ALT applied. Returns the length. */
static int char_bytes(int code, int ctrl, int alt, char *out) {
    int n = 0;
    if (alt) out[n++] = 0x1b;
    if (code == '\r' || code == '\n') { out[n++] = '\r'; out[n++] = '\n'; return n; }
    if (ctrl && ((code >= '@' && code <= '_') || (code >= 'a' && code <= 'z'))) {
        out[n++] = (char)(code & 0x1F);
        return n;
    }
    return n + utf8_encode((unsigned)code & 0xFFFF, out + n);
}

/* ---------- JNI: life cycle ---------- */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void unload_profile_locked(void) {
    for (int i = 0; i < g_nprocs; i++) {
        session_drop(&g_procs[i]);
        if (g_procs[i].capture != NULL) fclose(g_procs[i].capture);
        jcf_clear(&g_procs[i].cfg);
        free(g_procs[i].chars);
        free(g_procs[i].attrs);
        memset(&g_procs[i], 0, sizeof(proc_t));
        g_procs[i].fd = -1;
    }
    g_nprocs = 0;
    g_profile_loaded = 0;
    jcf_clear(&g_profile_cfg);
    g_visible = g_current = -1;
}

JNIEXPORT jint FN(nativeInitialize)(JNIEnv *env, jobject thiz, jstring path, jstring fd, jstring sn,
                                    jstring ma, jstring mo, jint dt, jstring id) {
    ensure_callbacks(env, thiz);
    char *dir = jstr(env, path);
    int ok = 0;
    /* FNV-1a over serial number, manufacturer, model and network id: the same device gets the same id */
    unsigned long long h = 14695981039346656037ULL;
    jstring parts[4] = { sn, ma, mo, id };
    for (int i = 0; i < 4; i++) {
        char *t = jstr(env, parts[i]);
        for (const char *c = t ? t : ""; ; c++) {
            h = (h ^ (unsigned char)*c) * 1099511628211ULL;
            if (*c == 0) break;
        }
        free(t);
    }
    pthread_mutex_lock(&g_lock);
    snprintf(g_muid, sizeof(g_muid), "%016llX", h);
    unload_profile_locked();
    jcf_clear(&g_app);
    g_app_dir[0] = 0;
    g_nprofiles = -1;
    if (dir != NULL) {
        size_t n = strlen(dir);
        while (n > 1 && dir[n - 1] == '/') dir[--n] = 0;
        /* path is the ZalbeVel folder; the Application folder itself is taken too */
        for (int i = 0; i < 2 && !ok; i++) {
            if (i == 0) join_path(g_app_dir, sizeof(g_app_dir), dir, "Application");
            else copy_str(g_app_dir, sizeof(g_app_dir), dir);
            jcf_set(&g_app, g_app_dir, "_tnx_application.jcf");
            ok = jcf_get(&g_app) != NULL;
        }
        if (!ok) {
            g_app_dir[0] = 0;
            jcf_clear(&g_app);
        }
    }
    pthread_mutex_unlock(&g_lock);
    fprintf(stderr, "[zalbevel-jni] nativeInitialize(%s): %s\n", dir ? dir : "null",
            ok ? g_app_dir : "no readable Application/_tnx_application.jcf");
    free(dir);
    return ok ? 1 : 0;
}

JNIEXPORT jboolean FN(nativeFinalize)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    unload_profile_locked();
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(nativeLog)(JNIEnv *env, jobject thiz, jint level, jstring msg) {
    char *m = jstr(env, msg);
    fprintf(stderr, "[zalbevel-jni] %s %s\n", level == 1 ? "E" : level == 2 ? "I" : "V", m ? m : "null");
    free(m);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(clearErrorMessage)(JNIEnv *env, jobject thiz, jint code) { return JNI_TRUE; }

JNIEXPORT jboolean FN(setLanguage)(JNIEnv *env, jobject thiz, jint code) { return JNI_TRUE; }

/* ---------- JNI: config ---------- */

static void resolve_j(JNIEnv *env, jint scope, jstring key, val_t *v) {
    char *k = jstr(env, key);
    pthread_mutex_lock(&g_lock);
    resolve(scope, k, v);
    pthread_mutex_unlock(&g_lock);
    free(k);
}

JNIEXPORT jstring FN(getConfigPropString)(JNIEnv *env, jobject thiz, jint scope, jstring key) {
    val_t v;
    resolve_j(env, scope, key, &v);
    if (v.type == V_NONE) return NULL;
    if (v.type == V_INT) snprintf(v.s, sizeof(v.s), "%ld", v.i);
    else if (v.type == V_BOOL) copy_str(v.s, sizeof(v.s), v.i ? "true" : "false");
    return new_jstring(env, v.s);
}

JNIEXPORT jint FN(getConfigPropInteger)(JNIEnv *env, jobject thiz, jint scope, jstring key) {
    val_t v;
    resolve_j(env, scope, key, &v);
    return (jint)val_to_int(&v);
}

JNIEXPORT jboolean FN(getConfigPropBoolean)(JNIEnv *env, jobject thiz, jint scope, jstring key) {
    val_t v;
    resolve_j(env, scope, key, &v);
    return val_to_bool(&v) ? JNI_TRUE : JNI_FALSE;
}

/* ---------- JNI: profiles and processes ---------- */

JNIEXPORT jboolean FN(loadProfile)(JNIEnv *env, jobject thiz, jstring name) {
    char *n = jstr(env, name);
    if (n == NULL) return JNI_FALSE;
    int ok = 0;
    pthread_mutex_lock(&g_lock);
    if (g_app_dir[0]) {
        scan_profiles();
        int found = -1;
        for (int i = 0; i < g_nprofiles && found < 0; i++)
            if (strcmp(g_profiles[i].name, n) == 0) found = i;
        for (int i = 0; i < g_nprofiles && found < 0; i++)
            if (strcasecmp(g_profiles[i].name, n) == 0) found = i;
        if (found >= 0) {
            unload_profile_locked();
            g_profile = g_profiles[found];
            jcf_set(&g_profile_cfg, g_profile.dir, "_tnx_profile.jcf");
            if (jcf_get(&g_profile_cfg) != NULL) {
                char dir[PATH_LEN];
                entry_t list[MAX_ENTRIES];
                join_path(dir, sizeof(dir), g_profile.dir, "Processes");
                int count = scan_dir(dir, "_tnx_process.jcf", list, MAX_ENTRIES);
                for (int i = 0; i < count; i++) {
                    proc_t *p = &g_procs[i];
                    memset(p, 0, sizeof(*p));
                    p->fd = -1;
                    /* 0-based like the profiles: the selection screen takes a process id for its list position */
                    p->id = i;
                    copy_str(p->name, sizeof(p->name), list[i].name);
                    copy_str(p->dir, sizeof(p->dir), list[i].dir);
                    jcf_set(&p->cfg, p->dir, "_tnx_process.jcf");
                }
                g_nprocs = count;
                g_profile_loaded = 1;
                ok = 1;
            } else {
                jcf_clear(&g_profile_cfg);
            }
        }
    }
    pthread_mutex_unlock(&g_lock);
    fprintf(stderr, "[zalbevel-jni] loadProfile(%s): %s\n", n, ok ? "ok" : "failed");
    if (ok) load_event(env, -1, SCOPE_PROFILE, "Scanner.BluetoothSPP.On", "profile|10|2|0|null|com.zalbevel.bluetooth_pairing");
    free(n);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(unloadProfile)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    int was = g_profile_loaded;
    unload_profile_locked();
    pthread_mutex_unlock(&g_lock);
    return was ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(loadProcess)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    int ok = p != NULL && jcf_get(&p->cfg) != NULL;
    if (ok && !p->loaded) {
        p->loaded = 1;
        screen_alloc(p);
    }
    pthread_mutex_unlock(&g_lock);
    if (ok) load_event(env, id, id, "General.UsesVoice", "profile|20|0|0|com.voixtreme.vocalengine|null");
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(unloadProcess)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    if (p != NULL) {
        session_drop(p);
        p->loaded = 0;
        if (g_visible == id) g_visible = -1;
        if (g_current == id) g_current = -1;
    }
    pthread_mutex_unlock(&g_lock);
    return p != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint FN(getProcessAvailableState)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    int state = p != NULL && p->loaded ? 1 : 0;
    pthread_mutex_unlock(&g_lock);
    return state;
}

JNIEXPORT jint FN(getProcessConnectionState)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    int state = p != NULL ? p->state : ST_OFF;
    pthread_mutex_unlock(&g_lock);
    return state;
}

JNIEXPORT jint FN(getVisibleProcess)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    int v = g_visible;
    pthread_mutex_unlock(&g_lock);
    return v;
}

JNIEXPORT jint FN(setVisibleProcess)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    int old = g_visible;
    g_visible = id;
    pthread_mutex_unlock(&g_lock);
    return old;
}

/* A host asks for the SSH user and password when it logs in with a password and its settings leave either out. */
JNIEXPORT jboolean FN(isHostSshUserPwd)(JNIEnv *env, jobject thiz, jint hostId, jint id) {
    const char *keys[] = { "On", "PreferredAuthentications", "Username", "Password" };
    val_t v[4];
    char key[64];
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < 4; i++) {
        snprintf(key, sizeof(key), "Hosts[%d].SSH.%s", (int)hostId, keys[i]);
        resolve(id, key, &v[i]);
    }
    pthread_mutex_unlock(&g_lock);
    int ask = val_to_bool(&v[0]) && v[1].type == V_STR && strstr(v[1].s, "password") != NULL &&
              (v[2].type != V_STR || v[2].s[0] == 0 || v[3].type != V_STR || v[3].s[0] == 0);
    return ask ? JNI_TRUE : JNI_FALSE;
}

/* ---------- JNI: screen ---------- */

JNIEXPORT jboolean FN(setViewportSize)(JNIEnv *env, jobject thiz, jint id, jint cols, jint rows) {
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    if (p != NULL) {
        p->vp_cols = cols;
        p->vp_rows = rows;
    }
    pthread_mutex_unlock(&g_lock);
    return p != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jintArray FN(getViewportData)(JNIEnv *env, jobject thiz, jint id) {
    jint data[9];
    int ok = 0;
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    if (p != NULL && p->chars != NULL) {
        /* cursor row, col, scroll row, col (TerminalView.setCursor order), then the sizes */
        data[0] = p->cur_row;
        data[1] = p->cur_col >= p->cols ? p->cols - 1 : p->cur_col;
        data[2] = 0;
        data[3] = 0;
        data[4] = p->rows;
        data[5] = p->cols;
        data[6] = p->vp_rows;
        data[7] = p->vp_cols;
        data[8] = p->state;
        ok = 1;
    }
    pthread_mutex_unlock(&g_lock);
    if (!ok) return NULL;
    jintArray r = (*env)->NewIntArray(env, 9);
    if (r != NULL) (*env)->SetIntArrayRegion(env, r, 0, 9, data);
    return r;
}

JNIEXPORT jcharArray FN(getScreenChars)(JNIEnv *env, jobject thiz, jint id) {
    jchar *copy = NULL;
    int n = 0;
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    if (p != NULL && p->chars != NULL) {
        n = p->rows * p->cols;
        copy = malloc(sizeof(jchar) * (size_t)n);
        if (copy) memcpy(copy, p->chars, sizeof(jchar) * (size_t)n);
    }
    pthread_mutex_unlock(&g_lock);
    if (copy == NULL) return NULL;
    jcharArray r = (*env)->NewCharArray(env, n);
    if (r != NULL) (*env)->SetCharArrayRegion(env, r, 0, n, copy);
    free(copy);
    return r;
}

JNIEXPORT jintArray FN(getScreenAttrs)(JNIEnv *env, jobject thiz, jint id) {
    jint *copy = NULL;
    int n = 0;
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    if (p != NULL && p->attrs != NULL) {
        n = p->rows * p->cols;
        copy = malloc(sizeof(jint) * (size_t)n);
        if (copy) memcpy(copy, p->attrs, sizeof(jint) * (size_t)n);
    }
    pthread_mutex_unlock(&g_lock);
    if (copy == NULL) return NULL;
    jintArray r = (*env)->NewIntArray(env, n);
    if (r != NULL) (*env)->SetIntArrayRegion(env, r, 0, n, copy);
    free(copy);
    return r;
}

/* ---------- JNI: hosts ---------- */

JNIEXPORT jboolean FN(setHostParams)(JNIEnv *env, jobject thiz, jint id, jint hostId, jint port, jstring address) {
    char *a = jstr(env, address);
    int ok = 0;
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    if (p != NULL && hostId >= 0 && hostId < MAX_HOSTS) {
        copy_str(p->redirect_host[hostId], NAME_LEN, a && a[0] ? a : "localhost");
        p->redirect_port[hostId] = port;
        ok = 1;
    }
    pthread_mutex_unlock(&g_lock);
    free(a);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(setSshUserPwd)(JNIEnv *env, jobject thiz, jint hostId, jstring user, jstring pwd) { return JNI_TRUE; }

JNIEXPORT jboolean FN(connectHostAsync)(JNIEnv *env, jobject thiz, jint id, jint hostId) {
    ensure_callbacks(env, thiz);
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    int ok = p != NULL && session_start(p, hostId);
    pthread_mutex_unlock(&g_lock);
    fprintf(stderr, "[zalbevel-jni] connectHostAsync(%d, %d): %s\n", id, hostId, ok ? "started" : "failed");
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(reconnectHostAsync)(JNIEnv *env, jobject thiz, jint id) {
    ensure_callbacks(env, thiz);
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    int ok = p != NULL && session_start(p, p->host_index);
    pthread_mutex_unlock(&g_lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(disconnectHostAsync)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(id);
    if (p != NULL) session_drop(p);
    pthread_mutex_unlock(&g_lock);
    return p != NULL ? JNI_TRUE : JNI_FALSE;
}

/* ---------- JNI: input ---------- */

JNIEXPORT jboolean FN(sendText)(JNIEnv *env, jobject thiz, jstring text) {
    char *t = jstr(env, text);
    if (t == NULL) return JNI_FALSE;
    int ok = send_bytes(t, strlen(t));
    free(t);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(sendCharKeyDown)(JNIEnv *env, jobject thiz, jint code) {
    char out[8];
    if (code < 0) return JNI_FALSE;
    int n = char_bytes(code, g_ctrl_pending, g_alt_pending, out);
    g_ctrl_pending = g_alt_pending = 0;
    return send_bytes(out, (size_t)n) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(sendNonCharKeyDown)(JNIEnv *env, jobject thiz, jint code) {
    if (code == KEY_CTRL) { g_ctrl_pending = 1; return JNI_TRUE; }
    if (code == KEY_ALT) { g_alt_pending = 1; return JNI_TRUE; }
    int alt = g_alt_pending;
    g_ctrl_pending = g_alt_pending = 0;
    int k = key_index(code);
    if (k < 0) return JNI_FALSE;
    char out[16];
    int n = 0;
    if (alt) out[n++] = 0x1b;
    n += snprintf(out + n, sizeof(out) - (size_t)n, "%s", key_map[k].seq);
    return send_bytes(out, (size_t)n) ? JNI_TRUE : JNI_FALSE;
}

/* A touch on a cell goes to the host as an xterm mouse report (ESC [ M b x y, 1-based plus 32): button 0 for a
 * single click (flags 0, ACTION_DOWN), 1 for a double click or long press (flags 1). */
JNIEXPORT jboolean FN(sendClick)(JNIEnv *env, jobject thiz, jint x, jint y, jint flags) {
    if (x < 0 || y < 0 || x > 222 || y > 222) return JNI_FALSE;
    char out[6] = { 0x1b, '[', 'M', (char)(32 + (flags == 0 ? 0 : 1)), (char)(33 + x), (char)(33 + y) };
    return send_bytes(out, sizeof(out)) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(sendKbdSelByUsr)(JNIEnv *env, jobject thiz, jint code) { return JNI_TRUE; }

JNIEXPORT jstring FN(testCharKeyDown)(JNIEnv *env, jobject thiz, jint page, jint code) {
    char out[8], text[128];
    int n = char_bytes(code, 0, 0, out), k = 0;
    k += snprintf(text + k, sizeof(text) - (size_t)k, "char %d (0x%04X) ->", code, code);
    for (int i = 0; i < n; i++) k += snprintf(text + k, sizeof(text) - (size_t)k, " %02X", (unsigned char)out[i]);
    return new_jstring(env, text);
}

JNIEXPORT jstring FN(testNonCharKeyDown)(JNIEnv *env, jobject thiz, jint page, jint code) {
    char text[128];
    int k = key_index(code);
    if (code == KEY_CTRL) snprintf(text, sizeof(text), "key 0x%04X -> CTRL prefix", code);
    else if (code == KEY_ALT) snprintf(text, sizeof(text), "key 0x%04X -> ALT prefix", code);
    else if (k < 0) snprintf(text, sizeof(text), "key %d (0x%04X) -> not mapped", code, code);
    else {
        int n = snprintf(text, sizeof(text), "key %d (0x%04X) %s ->", code, code, key_map[k].name);
        for (const char *s = key_map[k].seq; *s && n < (int)sizeof(text) - 4; s++)
            n += snprintf(text + n, sizeof(text) - (size_t)n, " %02X", (unsigned char)*s);
    }
    return new_jstring(env, text);
}

JNIEXPORT jboolean FN(sendAsr)(JNIEnv *env, jobject thiz, jstring text, jstring list) { return JNI_TRUE; }

JNIEXPORT jboolean FN(testAsr)(JNIEnv *env, jobject thiz, jint type) { return JNI_TRUE; }

/* Capture of a process's session (the first argument): capture false starts writing what the host sends to the
 * process's Network.Capture.File ("$/" is the Application folder), appended; true stops it. */
JNIEXPORT jboolean FN(setCapture)(JNIEnv *env, jobject thiz, jint enable, jboolean capture, jboolean biometrics) {
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&g_lock);
    proc_t *p = find_proc(enable);
    if (p != NULL && p->capture != NULL) {
        fclose(p->capture);
        p->capture = NULL;
        ok = JNI_TRUE;
    }
    if (p != NULL && !capture) {
        val_t v;
        char path[PATH_LEN];
        resolve(p->id, "Network.Capture.File", &v);
        if (v.type != V_STR) path[0] = 0;
        else if (strncmp(v.s, "$/", 2) == 0) join_path(path, sizeof(path), g_app_dir, v.s + 2);
        else copy_str(path, sizeof(path), v.s);
        p->capture = path[0] ? fopen(path, "ab") : NULL;
        ok = p->capture != NULL ? JNI_TRUE : JNI_FALSE;
        fprintf(stderr, "[zalbevel-jni] process %d: capture to %s: %s\n", p->id, path, ok ? "on" : "failed");
    }
    pthread_mutex_unlock(&g_lock);
    return ok;
}

/* ---------- JNI: barcodes ---------- */

JNIEXPORT jstring FN(formatBarcode)(JNIEnv *env, jobject thiz, jint type, jstring barcode) {
    return barcode;
}

/* A scanned barcode is typed like a line: its data, then ENTER. */
JNIEXPORT jboolean FN(sendBarcode)(JNIEnv *env, jobject thiz, jint symbology, jstring data) {
    char *d = jstr(env, data);
    if (d == NULL) return JNI_FALSE;
    size_t n = strlen(d);
    char *line = malloc(n + 3);
    int ok = 0;
    if (line != NULL) {
        memcpy(line, d, n);
        memcpy(line + n, "\r\n", 3);
        ok = send_bytes(line, n + 2);
        free(line);
    }
    free(d);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(sendBatteryLevel)(JNIEnv *env, jobject thiz, jint level) { return JNI_TRUE; }

/* ---------- JNI: replies to native requests, logs, widgets ---------- */

/* The answers to a host's requests (net, intent and widget events) go back to the host that asked, as a line
 * "=<request> <name>: <answer>" (null: "OK" for a transfer, "none" for an intent). */
static jboolean answer_host(JNIEnv *env, const char *request, jstring name, jstring answer, const char *null_answer) {
    char *n = jstr(env, name), *a = jstr(env, answer);
    size_t len = strlen(request) + (n ? strlen(n) : 0) + (a ? strlen(a) : strlen(null_answer)) + 8;
    char *line = malloc(len);
    int ok = 0;
    if (line != NULL) {
        snprintf(line, len, "=%s%s%s: %s\r", request, n ? " " : "", n ? n : "", a ? a : null_answer);
        fprintf(stderr, "[zalbevel-jni] answer to the host: %s\n", line);
        ok = send_bytes(line, strlen(line));
    }
    free(line);
    free(n);
    free(a);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(sendFileAsyncResult)(JNIEnv *env, jobject thiz, jstring file, jstring status) {
    return answer_host(env, "net", file, status, "OK");
}

JNIEXPORT jboolean FN(netFileSyncResult)(JNIEnv *env, jobject thiz, jstring status) {
    return answer_host(env, "net", NULL, status, "OK");
}

JNIEXPORT jboolean FN(intentSyncResult)(JNIEnv *env, jobject thiz, jstring status) {
    return answer_host(env, "intent", NULL, status, "none");
}

JNIEXPORT jboolean FN(userLogAppend)(JNIEnv *env, jobject thiz, jstring text, jint level) {
    char *t = jstr(env, text);
    fprintf(stderr, "[zalbevel-jni] user log %d: %s\n", level, t ? t : "null");
    free(t);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(sendOnBroadcastReceived)(JNIEnv *env, jobject thiz, jstring action, jstring payload) {
    return answer_host(env, "broadcast", action, payload, "none");
}

JNIEXPORT jboolean FN(widgetFormSubmit)(JNIEnv *env, jobject thiz, jstring formId, jstring foo, jstring actionEvent, jstring payload) { return JNI_TRUE; }

JNIEXPORT jboolean FN(widgetButtonClick)(JNIEnv *env, jobject thiz, jstring command, jstring arg1, jstring arg2) { return JNI_TRUE; }

JNIEXPORT jboolean FN(widgetAttributeResult)(JNIEnv *env, jobject thiz, jstring result) {
    return answer_host(env, "widget", NULL, result, "null");
}

JNIEXPORT jboolean FN(sendCalibrateDone)(JNIEnv *env, jobject thiz) { return JNI_TRUE; }

JNIEXPORT jstring FN(getLabel)(JNIEnv *env, jobject thiz, jint id) { return NULL; }

/* ---------- JNI: licence (stays unlicensed) ---------- */

JNIEXPORT jboolean FN(setHOLicense)(JNIEnv *env, jobject thiz, jint id) { return JNI_FALSE; }

JNIEXPORT jboolean FN(setLicense)(JNIEnv *env, jobject thiz, jstring rc, jstring ak) { return JNI_FALSE; }

JNIEXPORT jint FN(getLicenseType)(JNIEnv *env, jobject thiz) { return 0; }

/* ---------- JNI: script globals ---------- */

static gvar_t *gvar_find(const char *scope, const char *name) {
    for (gvar_t *g = g_vars; g != NULL; g = g->next)
        if (strcmp(g->scope, scope) == 0 && strcmp(g->name, name) == 0) return g;
    return NULL;
}

/* Copy of the value, or NULL. */
static char *gvar_get(JNIEnv *env, jstring scope, jstring name) {
    char *s = jstr(env, scope), *n = jstr(env, name), *r = NULL;
    pthread_mutex_lock(&g_lock);
    gvar_t *g = gvar_find(s ? s : "", n ? n : "");
    if (g != NULL) r = strdup(g->value);
    pthread_mutex_unlock(&g_lock);
    free(s);
    free(n);
    return r;
}

static jboolean gvar_set(JNIEnv *env, jstring scope, jstring name, const char *value) {
    char *s = jstr(env, scope), *n = jstr(env, name);
    if (s == NULL) s = strdup("");
    if (n == NULL) n = strdup("");
    char *v = strdup(value);
    if (s == NULL || n == NULL || v == NULL) { free(s); free(n); free(v); return JNI_FALSE; }
    pthread_mutex_lock(&g_lock);
    gvar_t *g = gvar_find(s, n);
    if (g != NULL) {
        free(g->value);
        g->value = v;
        free(s);
        free(n);
    } else if ((g = malloc(sizeof(gvar_t))) != NULL) {
        g->scope = s;
        g->name = n;
        g->value = v;
        g->next = g_vars;
        g_vars = g;
    } else {
        free(s); free(n); free(v);
    }
    pthread_mutex_unlock(&g_lock);
    return g != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring FN(getGlobalVarStr)(JNIEnv *env, jobject thiz, jstring scope, jstring name) {
    char *v = gvar_get(env, scope, name);
    jstring r = v ? new_jstring(env, v) : NULL;
    free(v);
    return r;
}

JNIEXPORT jint FN(getGlobalVarInt)(JNIEnv *env, jobject thiz, jstring scope, jstring name) {
    char *v = gvar_get(env, scope, name);
    jint r = v ? atoi(v) : 0;
    free(v);
    return r;
}

JNIEXPORT jboolean FN(getGlobalVarBool)(JNIEnv *env, jobject thiz, jstring scope, jstring name) {
    char *v = gvar_get(env, scope, name);
    jboolean r = v && truthy(v) ? JNI_TRUE : JNI_FALSE;
    free(v);
    return r;
}

JNIEXPORT jboolean FN(setGlobalVarStr)(JNIEnv *env, jobject thiz, jstring scope, jstring name, jstring value) {
    char *v = jstr(env, value);
    jboolean r = gvar_set(env, scope, name, v ? v : "");
    free(v);
    return r;
}

JNIEXPORT jboolean FN(setGlobalVarInt)(JNIEnv *env, jobject thiz, jstring scope, jstring name, jint value) {
    char v[16];
    snprintf(v, sizeof(v), "%d", value);
    return gvar_set(env, scope, name, v);
}

JNIEXPORT jboolean FN(setGlobalVarBool)(JNIEnv *env, jobject thiz, jstring scope, jstring name, jboolean value) {
    return gvar_set(env, scope, name, value ? "true" : "false");
}
