/*
 * Builds one Retrofit instance, kept in a static field shared by every subclass instance, and
 * creates the channel, device and log service proxies from it. The HTTP client behind it pins
 * certificates for the API host and the streaming host, and it can redirect every request to
 * another server named by a system property. The constructor must store the Retrofit before the
 * init methods run, because createService reads the static field directly.
 */
package com.example.hotopentv.api;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils;
import com.example.hotopentv.service.ChannelService;
import com.example.hotopentv.service.DeviceService;
import com.example.hotopentv.service.LogService;

abstract class ServiceBase {
    ChannelService channelService;
    DeviceService deviceService;
    LogService logService;
    private static Retrofit retrofit;

    ServiceBase() {
        retrofit = getRetrofit();
        initChannelService();
        initDeviceService();
        initLogService();
    }

    private <C> C createService(Class<C> clazz) {
        return retrofit.create(clazz);
    }

    private void initLogService() {
        this.logService = createService(LogService.class);
    }

    private void initDeviceService() {
        this.deviceService = createService(DeviceService.class);
    }

    private void initChannelService() {
        this.channelService = createService(ChannelService.class);
    }

    private static OkHttpClient buildHttpClient() {
        CertificatePinner certificatePinner = new CertificatePinner.Builder().add("https://arava.hot.net.il/".replace("https://", ""), "sha256/K9EL89pzeH6Xm1kKlYsqsnq7cQkE9TWp3CcP7NjXd1w=").add("https://arava.hot.net.il/".replace("https://", ""), "sha256/zUIraRNo+4JoAYA7ROeWjARtIoN4rIEbCpfCRQT6N6A==").add("https://arava.hot.net.il/".replace("https://", ""), "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=").add("livenolimit.cdnhot.co.il", "sha256/0uMkqekCrj8jr8RTseTrntWgOtDI68sxQ5twK96LGhk=").add("livenolimit.cdnhot.co.il", "sha256/zUIraRNo+4JoAYA7ROeWjARtIoN4rIEbCpfCRQT6N6A=").add("livenolimit.cdnhot.co.il", "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=").build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).addInterceptor(chain -> {
            // -Dbradabex.backend (NetUtils.backendUrl's setting) sends the provider's hosts to that server, paths kept
            HttpUrl backend = HttpUrl.parse(String.valueOf(System.getProperty(NetUtils.BACKEND_OVERRIDE_PROPERTY)).trim());
            if (backend == null) return chain.proceed(chain.request());
            // brackets and braces of the metadata queries strictly encoded (%7B...), as that server takes them
            String query = chain.request().url().encodedQuery();
            if (query != null) query = query.replace("{", "%7B").replace("}", "%7D").replace("[", "%5B").replace("]", "%5D");
            // Only scheme, host, port and query are replaced; path and headers stay. An override
            // with no explicit port gets its scheme's default, 80 for http.
            return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).encodedQuery(query).build()).build());
        }).build();
        return client;
    }

    private static Retrofit getRetrofit() {
        // Builds only while the static field is still null; every request then shares this client,
        // its pins and interceptor, and the base URL that relative service paths resolve against.
        if (retrofit == null) {
            OkHttpClient client = buildHttpClient();
            retrofit = new Retrofit.Builder().client(client).baseUrl("https://arava.hot.net.il/").build();
        }
        return retrofit;
    }
}
