/*
 * Builds the app's Retrofit API services and the OkHttp clients behind them, and keeps one global
 * service in SERVICE. The singleton registers itself for component callbacks when it is created
 * and keeps one shared OkHttpClient.Builder; create builds a client from that builder and wraps it
 * in Retrofit. On a configuration change the builder is rebuilt and SERVICE is replaced with a
 * service for the first configured domain. On low memory, clearCache evicts pooled connections and
 * swaps in a fresh builder. Downloads use a separate client with longer timeouts and only a
 * User-Agent interceptor.
 */
package com.obrovan.net;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.Log;

import com.obrovan.utils.CommonExtensionsKt;
import com.obrovan.utils.DeviceUtils;
import com.obrovan.utils.RyzenUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Retrofit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import kotlin.collections.CollectionsKt;
import androidx.core.content.ContextCompat;


public final class NetConfigUtils implements ComponentCallbacks {
   /**
    * The last Retrofit that create built. create falls back to it when a new build fails, and
    * clearCache does nothing until it is set.
    */
   private static Retrofit retrofit;
   public static final NetConfigUtils INSTANCE = new NetConfigUtils();
   /**
    * Every client built from this builder shares its one ConnectionPool. This lasts until
    * createHttpBuilder replaces the builder on a configuration change or in clearCache.
    */
   private static OkHttpClient.Builder httpBuilder;
   /**
    * Stays null until setSERVICE stores a service. getSERVICE throws while it is null.
    */
   public static ApiService SERVICE;

   private  NetConfigUtils() {
      // Registering here means configuration and low-memory callbacks reach the singleton as soon
      // as INSTANCE initializes, so the base application must already exist when this class loads.
      CommonExtensionsKt.getBaseApplication().registerComponentCallbacks(this);
      httpBuilder = createHttpBuilder();
   }

   /**
    * Each call builds a new client and Retrofit from the current shared builder and stores that
    * Retrofit. Responses are parsed by the Gson factory, and Retrofit callbacks run on the main
    * thread.
    */
   public final ApiService create(String baseUrl) {
      try {
         Retrofit.Builder builder = (new Retrofit.Builder())
                 .addConverterFactory(RyzenGsonConverterFactory.create())
                 .callbackExecutor(ContextCompat.getMainExecutor(CommonExtensionsKt.getBaseApplication()));

         // Retrofit requires the base URL to end in a slash; a base URL without one makes the
         // build throw and sends control to the catch below.
         builder = builder.baseUrl(baseUrl);


         // A new client object is built each time, but clients from one builder share its pool and
         // interceptors.
         OkHttpClient httpClient = httpBuilder.build();

         retrofit = builder.client(httpClient).build();

         return retrofit.create(ApiService.class);
      } catch (Exception e) {
         e.printStackTrace();
         // If this build failed, it returns a service from the previous Retrofit; with none yet,
         // it throws UninitializedPropertyAccessException.
         if (retrofit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("retrofit");
         }
         return retrofit.create(ApiService.class);
      }
   }

   // 创建专用的下载服务，与应用通用的HTTP客户端分离
   public final ApiService createDownloadService() {
      Retrofit.Builder builder = (new Retrofit.Builder())
              .addConverterFactory(RyzenGsonConverterFactory.create())
              .baseUrl("https://example.com/");

      // The builder is fresh on each call, so download clients share no pool with the general
      // client and skip its header, decrypt and socket interceptors.
      OkHttpClient downloadClient = createDownloadHttpBuilder().build();
      Retrofit downloadRetrofit = builder.client(downloadClient).build();
      
      return downloadRetrofit.create(ApiService.class);
   }

   /**
    * This is a lateinit-style getter: it throws UninitializedPropertyAccessException while SERVICE
    * is unset, so the null return is not reached in practice.
    */
   public final ApiService getSERVICE() {
      ApiService service = SERVICE;
      if(service != null) {
         return service;
      }
      Intrinsics.throwUninitializedPropertyAccessException("SERVICE");
      return null;
   }

   public final void setSERVICE(ApiService service) {
      SERVICE = service;
   }

   // 检查SERVICE是否已初始化
   public final boolean isServiceInitialized() {
      return SERVICE != null;
   }

   /**
    * header() replaces any existing value for each name. Token and device id are read on every
    * request, so a changed token applies to the next call without rebuilding the client.
    */
   private static Response addCommonHeaders(Interceptor.Chain chain) throws IOException {
      Request originalRequest = chain.request();
      Request.Builder requestBuilder = originalRequest.newBuilder();
      requestBuilder
              .header("Accept", "application/json")
              .header("token", CommonExtensionsKt.getBaseApplication().getToken());
      String id = DeviceUtils.getUniqueId(CommonExtensionsKt.getBaseApplication());
      // Connection: close asks the server to drop the connection after the response. Re-applying
      // the original method and body keeps payloads as they were.
      requestBuilder
              .header("did", id)
              .header("os", RyzenUtils.INSTANCE.getOSName())
              .header("lang", RyzenUtils.INSTANCE.getHeaderLanguage())
              .header("version", "1.0.85")
              .header("Connection", "close")
              .method(originalRequest.method(), originalRequest.body());
      Request newRequest = requestBuilder.build();
      return chain.proceed(newRequest);
   }

   /**
    * This is the download client's only interceptor. It replaces the User-Agent and leaves the
    * method and body unchanged.
    */
   private static Response addDownloadUserAgent(Interceptor.Chain chain) throws IOException {

      Request originalRequest = chain.request();
      Request.Builder requestBuilder = originalRequest.newBuilder()
              .header("User-Agent", "Pioneer-VPN-App/1.0.85")
              .method(originalRequest.method(), originalRequest.body());
      Request newRequest = requestBuilder.build();
      return chain.proceed(newRequest);
   }

   /**
    * Makes the same header change as addDownloadUserAgent.
    */
   private static Response addUserAgentHeaderA(Interceptor.Chain chain) throws IOException {
      Request originalRequest = chain.request();
      Request.Builder requestBuilder = originalRequest.newBuilder();
      requestBuilder.header("User-Agent", "Pioneer-VPN-App/1.0.85");
      requestBuilder.method(originalRequest.method(), originalRequest.body());
      Request request = requestBuilder.build();
      return chain.proceed(request);
   }

   /**
    * Makes the same header change as addDownloadUserAgent.
    */
   private static Response addUserAgentHeaderB(Interceptor.Chain chain) throws IOException {
      Request originalRequest = chain.request();
      Request.Builder modifiedRequestBuilder = originalRequest.newBuilder()
              .header("User-Agent", "Pioneer-VPN-App/1.0.85")
              .method(originalRequest.method(), originalRequest.body());
      Request modifiedRequest = modifiedRequestBuilder.build();
      return chain.proceed(modifiedRequest);
   }

   // 日志输出前对敏感字段脱敏
   private static void redactSensitiveLog(String message) {
      // Each pattern masks a value up to the end of its line or, for Data, up to the closing
      // quote. For example, "token: abc" becomes "token: ***" and "Data":"xyz" becomes
      // "Data":"***". The masked text is then logged at info level.
      Pattern pattern = Pattern.compile("token: [^\n]+");
      Matcher matcher = pattern.matcher(message);
      message = matcher.replaceAll("token: ***");
      pattern = Pattern.compile("did: [^\n]+");
      matcher = pattern.matcher(message);
      message = matcher.replaceAll("did: ***");
      pattern = Pattern.compile("\"Data\":\"[^\"]+\"");
      matcher = pattern.matcher(message);
      message = matcher.replaceAll("\"Data\":\"***\"");
      Log.i("okhttp.OkHttpClient", message);
   }

   // 下载用的HTTP客户端配置
   private final OkHttpClient.Builder createDownloadHttpBuilder() {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      // TLS connections are limited to TLS 1.2 with modern cipher suites; the cleartext spec also
      // lets plain http URLs through.
      ConnectionSpec.Builder tls12SpecBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
      tls12SpecBuilder.tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_2});
      ConnectionSpec tls12Spec = tls12SpecBuilder.build();
      ConnectionSpec fallbackSpec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();
      ConnectionSpec[] connectionSpecs = new ConnectionSpec[]{tls12Spec, fallbackSpec};



      builder = builder.connectionSpecs(CollectionsKt.listOf(connectionSpecs));
      // These timeouts are longer than the general client's: 30 s to connect, 60 s per read or
      // write, and 300 s for the whole call including the body.
      return builder.retryOnConnectionFailure(true)
              .writeTimeout(60L, TimeUnit.SECONDS)
              .readTimeout(60L, TimeUnit.SECONDS)
              .connectTimeout(30L, TimeUnit.SECONDS)
              .callTimeout(300L, TimeUnit.SECONDS)  // 总超时时间5分钟
              .addInterceptor(NetConfigUtils::addDownloadUserAgent);
   }

   private OkHttpClient.Builder createHttpBuilder() {
      // This uses the same TLS 1.2 plus cleartext specs as the download client.
      ConnectionSpec.Builder connectionSpecBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
      connectionSpecBuilder.tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_2});
      ConnectionSpec tls12Spec = connectionSpecBuilder.build();
      ConnectionSpec fallbackSpec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();
      // The pool keeps at most 3 idle connections, each for 5 s.
      ConnectionPool connectionPool = new ConnectionPool(3, 5L, TimeUnit.SECONDS);
      // Each connect, read or write step gets 5 s, but the whole call is capped at 10 s, so a slow
      // response fails at 10 s even when every single read is under 5 s.
      OkHttpClient.Builder builder = new OkHttpClient.Builder()
              .connectionPool(connectionPool)
              .connectionSpecs(CollectionsKt.listOf(new ConnectionSpec[]{tls12Spec, fallbackSpec}))
              .retryOnConnectionFailure(true)
              .connectTimeout(5L, TimeUnit.SECONDS)
              .readTimeout(5L, TimeUnit.SECONDS)
              .writeTimeout(5L, TimeUnit.SECONDS)
              .callTimeout(10L, TimeUnit.SECONDS);
      // Application interceptors run in the order added. Requests pass socket, decrypt, headers,
      // then logging; responses come back in reverse, so the body is decrypted before the socket
      // interceptor wraps it.
      builder = builder.addInterceptor(new SocketResourceInterceptor())
              .addInterceptor(new ResponseDecryptInterceptor())
              // 添加公共请求头
              .addInterceptor(NetConfigUtils::addCommonHeaders)
              .addInterceptor(new ProductionLoggingInterceptor());

      return builder;
   }

   public final void clearConnectionPool() {
      // The clients built from httpBuilder share its pool: this closes their idle connections.
      httpBuilder.build().connectionPool().evictAll();
   }

   @Override
   public void onConfigurationChanged(Configuration config) {
      // A fresh builder brings a new connection pool, so clients built afterwards reuse none of
      // the connections opened before the change.
      httpBuilder = this.createHttpBuilder();
      
      // 重新创建ApiService，使用当前的首个域名
      try {
         String dynamicBaseUrl = CommonExtensionsKt.getBaseApplication().getDomains().get(0) + "/";
         ApiService newService = this.create(dynamicBaseUrl);
         this.setSERVICE(newService);
      } catch (Exception e) {
         // Failures are only logged; SERVICE then keeps its previous value.
         Log.e("NetConfigUtils", "Error creating ApiService: " + e.getMessage());
      }
      
      Log.e("NetConfigUtils", "Configuration changed, newConfig: " + config);
   }

   @Override
   public void onLowMemory() {
      Log.w("NetConfigUtils", "Low memory, clearing HTTP cache");
      this.clearCache();
   }
   
   // 清理HTTP缓存，释放内存
   public final void clearCache() {
      try {
         // This skips all work until create has built a Retrofit at least once.
         if (retrofit != null) {
            // 由当前配置构建OkHttpClient
            OkHttpClient.Builder builder = httpBuilder;
            // This client shares the current builder's pool, so the eviction below closes idle
            // connections of every client already built from it.
            OkHttpClient client = builder.build();
            
            // 清理Cache
            Cache cache = client.cache();
            if (cache != null) {
               cache.evictAll();
            }
            
            // 清理连接池
            client.connectionPool().evictAll();
            
            // 重新创建HTTP客户端
            httpBuilder = this.createHttpBuilder();

            // 关闭WebSocket连接
            try {
               // Looks up a field named webSocket by reflection, and a NoSuchFieldException is
               // ignored. If the field is found and non-null, close is invoked with 1000, the
               // WebSocket normal-closure status.
               Field field = OkHttpClient.class.getDeclaredField("webSocket");
               field.setAccessible(true);
               Object webSocket = field.get(client);
               if (webSocket != null) {
                  webSocket.getClass().getMethod("close", int.class, String.class)
                          .invoke(webSocket, 1000, "Application shutdown");
               }
            } catch (NoSuchFieldException e) {
               // 该字段不存在时，无需处理
            } catch (Exception e) {
               Log.w("NetConfigUtils", "Failed to close WebSocket connections: " + e.getMessage());
            }
         }
      } catch (Exception e) {
         Log.e("NetConfigUtils", "Failed to clear cache", e);
      }
   }
}
