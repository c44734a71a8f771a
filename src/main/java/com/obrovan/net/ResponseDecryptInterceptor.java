/*
 * Rewrites successful JSON responses whose Data field holds encrypted text. It buffers the whole
 * body, parses it as a JSON object, decrypts Data with the native library, and puts the decrypted
 * JSON object back under Data. The rebuilt body keeps the original media type. Failed responses,
 * empty bodies, .apk/.zip/.bin URLs, non-JSON bodies and every decryption or parsing failure
 * return the original response untouched. When Data is empty, the JSON is only re-serialized.
 */
package com.obrovan.net;

import android.util.Log;

import com.casual.libcrypto.JniCallNative;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONObject;

import okio.Buffer;
import okio.BufferedSource;
import kotlin.collections.CollectionsKt;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.text.StringsKt;

/**
 * 网络请求响应拦截器
 * 负责解密响应中的Data字段
 */
public final class ResponseDecryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        
        // It proceeds first because all of the work here is on the response.
        Response response = chain.proceed(originalRequest);
        
        ResponseBody responseBody = response.body();
        
        // 检查URL是否指向二进制文件
        String path = CollectionsKt.lastOrNull(originalRequest.url().pathSegments());
        // The check is case-insensitive on the last path segment, so /dl/App.ZIP counts as binary
        // and passes through.
        boolean isBinaryFile = path != null && 
            (StringsKt.endsWith(path, ".apk", true) || 
             StringsKt.endsWith(path, ".zip", true) || 
             StringsKt.endsWith(path, ".bin", true));
        
        if (!(response.isSuccessful() && responseBody != null && !isBinaryFile)) {
            return response; // 直接返回原始响应
        }
        
        try {
            BufferedSource source = responseBody.source();
            // This buffers the whole body. Reading from a clone leaves the buffer intact, so any
            // later fallback to the original response still delivers the full body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = Charset.forName("UTF-8");
            MediaType mediaType = responseBody.contentType();
            if (mediaType != null) {
                // UTF-8 is used unless the Content-Type names a charset.
                Charset decodedCharset = mediaType.charset(charset);
                charset = decodedCharset != null ? decodedCharset : charset;
            }
            String jsonString = buffer.clone().readString(charset);
            
            // 解析JSON响应
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                // JSON解析失败，可能是二进制数据
                android.util.Log.w("ResponseDecrypt", "Invalid JSON format, skipping decryption");
                return response;
            }
            
            // optString returns an empty string when Data is absent. So a missing, blank or
            // literal "null" value skips decryption, and the object is rebuilt unchanged.
            String encryptedData = jsonObject.optString("Data");
            
            // 数据不为空时才解密，否则直接按原JSON重建响应
            if (!(encryptedData == null || StringsKt.isBlank(encryptedData) || "null".equals(encryptedData))) {
                // 尝试解密
                String decryptedData = null;
                try {
                    // A null or blank result from the native decrypt keeps the original response,
                    // as does a thrown exception.
                    decryptedData = JniCallNative.Decrypt(encryptedData);
                    if (decryptedData == null || StringsKt.isBlank(decryptedData)) {
                        android.util.Log.w("ResponseDecrypt", "Decryption returned empty result");
                        return response;
                    }
                } catch (Exception e) {
                    android.util.Log.e("ResponseDecrypt", "Decryption failed: " + e.getMessage());
                    return response;
                }
                
                // 解析解密后的JSON
                try {
                    JSONObject decryptedJson = null;
                    if (decryptedData != null && !StringsKt.isBlank(decryptedData)) {
                        try {
                            // The decrypted text must be a JSON object. It replaces the Data
                            // string, so {"Data":"<ciphertext>"} becomes {"Data":{...}}.
                            decryptedJson = new JSONObject(decryptedData);
                        } catch (Exception e) {
                            android.util.Log.w("ResponseDecrypt", "Decrypted data is not valid JSON");
                            return response;
                        }
                        
                        // 更新JSON对象
                        jsonObject.put("Data", decryptedJson);
                    } else {
                        android.util.Log.w("ResponseDecrypt", "Decryption returned empty result");
                        return response;
                    }
                } catch (Exception e) {
                    android.util.Log.e("ResponseDecrypt", "Decryption failed: " + e.getMessage());
                    return response;
                }
            }
            
            // 创建新的响应体
            // Keeps the original media type; if it was null the new body has no content type
            // either.
            ResponseBody newResponseBody = ResponseBody.Companion.create(StringsKt.trim(jsonObject.toString()).toString(), mediaType);
            
            // 构建新的响应
            return response.newBuilder().body(newResponseBody).build();
            
        } catch (Exception e) {
            // Any other failure, such as a read error, also falls back to the original response.
            android.util.Log.e("ResponseDecrypt", "Response processing failed: " + e.getMessage());
            return response;
        }
    }
    
    // 内部类：自定义响应体
    public static final class CustomResponseBody extends ResponseBody {
        @Override
        public MediaType contentType() {
            return MediaType.parse("application/json; charset=UTF-8");
        }
        
        @Override
        public long contentLength() {
            return 0;
        }
        
        @Override
        public BufferedSource source() {
            // Reading this body always fails with IllegalStateException; only its content type and
            // zero length are usable.
            throw new IllegalStateException("Network Error-100");
        }
    }
}
