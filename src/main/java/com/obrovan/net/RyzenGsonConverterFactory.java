/*
 * A Retrofit converter factory that gives every request and response type to a Gson TypeAdapter,
 * using one Gson instance for both. Responses go to RyzenGsonResponseBodyConverter and request
 * bodies to RyzenGsonRequestBodyConverter. It never returns null, so Retrofit consults no
 * converter factory added after it.
 */
package com.obrovan.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class RyzenGsonConverterFactory extends Converter.Factory {
   private final Gson gson;

   public static RyzenGsonConverterFactory create() {
      return create(new Gson());
   }

   public static RyzenGsonConverterFactory create(Gson gson) {
      // A null Gson fails here at once rather than when the first call is converted.
      if(gson == null){
         throw new NullPointerException("gson == null");
      } else {

         return new RyzenGsonConverterFactory(gson);
      }
   }

   private RyzenGsonConverterFactory(Gson gson) {
      this.gson = gson;
   }

   @Override
   public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
      // The adapter matches the declared type in full, so a List<Foo> return type gets a list
      // adapter.
      TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(type));
      return new RyzenGsonResponseBodyConverter(this.gson, adapter);
   }

   @Override
   public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
      TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(type));
      return new RyzenGsonRequestBodyConverter(this.gson, adapter);
   }
}
