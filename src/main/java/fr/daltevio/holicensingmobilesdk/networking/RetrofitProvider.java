/*
 * Exposes a shared Retrofit through an interface, and Companion.getInstance returns the
 * RetrofitProviderImpl singleton that is captured once when Companion is initialized.
 */
package fr.daltevio.holicensingmobilesdk.networking;

import retrofit2.Retrofit;

public interface RetrofitProvider {
    /**
     * Java callers reach getInstance through this constant.
     */
    public static final Companion Instance = Companion.$$INSTANCE;

    public static final class Companion {
        static final Companion $$INSTANCE = new Companion();
        private static final RetrofitProvider instance = RetrofitProviderImpl.INSTANCE;

        private Companion() {
        }

        public final RetrofitProvider getInstance() {
            return instance;
        }
    }

    Retrofit getRetrofit();
}
