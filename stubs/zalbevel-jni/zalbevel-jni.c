/* Stand-in for the native terminal engine zalbevel-jni (see README): filled in by B3. */
#include <jni.h>
