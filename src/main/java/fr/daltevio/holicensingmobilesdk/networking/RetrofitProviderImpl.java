package fr.daltevio.holicensingmobilesdk.networking;

import com.google.gson.Gson;

import converter.JsonConverterFactory;

import fr.daltevio.holicensingmobilesdk.business.TokenProvider;
import fr.daltevio.holicensingmobilesdk.tools.utils.ApiUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.s_2;
import okhttp3.w_2;

import retrofit2.d0_2;
import retrofit2.y_2;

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

    private static final d0_2 retrofit;

    private final w_2 getClient() {
        w_2.b_2 interceptors = new w_2.b_2();
        // Each call builds a new client with its own TokenProvider; only the static block calls
        // this.
        interceptors.m = new LicenseAuthenticator(new TokenProvider());
        return new w_2(interceptors);
    }

    private RetrofitProviderImpl() {
    }

    @Override
    public d0_2 getRetrofit() {
        return retrofit;
    }

    static {
        try {
            y_2 defaultPlatform = y_2.a;
            List converters = new ArrayList<>();
            List callAdapters = new ArrayList<>();
            // The leading slash makes resolve replace the whole base path, so only scheme and host
            // remain; the trailing slash is what the check below needs.
            String final_urls = new URI(ApiUtils.Instance.getInstance().getBaseUrl()).resolve("/service-api/").normalize().toString();

            if (final_urls == null) {
                throw new NullPointerException("baseUrl == null");
            } else {
                s_2.a_2 urlBuilder = new s_2.a_2();
                urlBuilder.b(null, final_urls);
                s_2 parsed = urlBuilder.a();
                List<String> segments = parsed.f;
                if (!"".equals(segments.get(segments.size() - 1))) {
                    throw new IllegalArgumentException("baseUrl must end in /: " + parsed);
                } else {
                    w_2 client = INSTANCE.getClient();
                    if (client == null) {
                        throw new NullPointerException("client == null");
                    } else {
                        final Gson gson = new Gson();

                        converters.add(new JsonConverterFactory(gson));
                        Executor executor = defaultPlatform.b();

                        List callAdapterFactories = new ArrayList<>(callAdapters);
                        callAdapterFactories.addAll(defaultPlatform.a(executor));
                        int converterCount = converters.size() + 1;

                        List converterFactories =
                                new ArrayList<>(converterCount + defaultPlatform.d());
                        // Order matters: Retrofit uses the first factory that accepts a type, so
                        // this one comes before the JSON converter.
                        converterFactories.add(new retrofit2.a_2());
                        converterFactories.addAll(converters);
                        converterFactories.addAll(defaultPlatform.c());

                        retrofit = new d0_2(client, parsed, Collections.unmodifiableList(converterFactories),
                                Collections.unmodifiableList(callAdapterFactories));
                    }
                }
            }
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
