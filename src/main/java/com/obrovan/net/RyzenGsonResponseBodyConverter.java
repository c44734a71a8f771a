/*
 * Turns a Retrofit response body into T by reading the whole body as one string and parsing it
 * with the given Gson adapter.
 */
package com.obrovan.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

public final class RyzenGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
   private final Gson gson;
   private final TypeAdapter<T> adapter;

   public RyzenGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
      this.gson = gson;
      this.adapter = adapter;
   }

   @Override
   public T convert(ResponseBody value) throws IOException {
      T result;



      try {
         String json = value.string();
         result = this.adapter.fromJson(json);
         value.close();
      } finally {
         // The finally block closes the body even when reading or parsing throws; that exception
         // then propagates to Retrofit.
         value.close();
      }

      return result;
   }
}
