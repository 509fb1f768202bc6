package fr.daltevio.holicensingmobilesdk.networking;

import com.google.gson.Gson;

import fr.daltevio.holicensingmobilesdk.business.TokenProvider;
import fr.daltevio.holicensingmobilesdk.tools.utils.ApiUtils;

import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one Retrofit instance built eagerly in the static initializer; a failure there leaves the
 * class unusable for the process.
 */
public final class RetrofitProviderImpl implements RetrofitProvider {

    /**
     * Must stay above the static block: static initializers run in textual order, and the block
     * calls INSTANCE.getClient().
     */
    public static final RetrofitProviderImpl INSTANCE = new RetrofitProviderImpl();

    private static final Retrofit retrofit;

    private final OkHttpClient getClient() {
        // Each call builds a new client with its own TokenProvider; only the static block calls
        // this.
        return new OkHttpClient.Builder().authenticator(new LicenseAuthenticator(new TokenProvider())).build();
    }

    private RetrofitProviderImpl() {
    }

    @Override
    public Retrofit getRetrofit() {
        return retrofit;
    }

    static {
        try {
            // The leading slash makes resolve replace the whole base path, so only scheme and host
            // remain; Retrofit requires the trailing slash.
            String final_urls = new URI(ApiUtils.Instance.getInstance().getBaseUrl()).resolve("/service-api/").normalize().toString();
            final Gson gson = new Gson();
            // Retrofit puts its built-in converters before the JSON converter, so ResponseBody
            // stays unparsed.
            retrofit = new Retrofit.Builder()
                    .baseUrl(final_urls)
                    .client(INSTANCE.getClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        } catch (URISyntaxException e) {
            // A static initializer cannot throw checked exceptions; this surfaces as
            // ExceptionInInitializerError on first use.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
