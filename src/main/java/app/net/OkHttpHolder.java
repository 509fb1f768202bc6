/*
 * Holds one static field, clientBuilder, of type w_2$a, shared by every user of the class.
 */
package app.net;

import okhttp3.w_2$a;

public abstract class OkHttpHolder {

    public static w_2$a clientBuilder;

}
