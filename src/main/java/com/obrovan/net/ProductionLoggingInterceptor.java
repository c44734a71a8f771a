/*
 * Forwards the request unchanged and returns the downstream response as is, with no logging done.
 */
package com.obrovan.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class ProductionLoggingInterceptor implements Interceptor {
   @Override
   public Response intercept(Chain chain) throws IOException {
      return chain.proceed(chain.request());
   }
}
