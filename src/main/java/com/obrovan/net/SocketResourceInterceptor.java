/*
 * Closes the socket under a response once its body is closed, to avoid CLOSE_WAIT sockets. When
 * the chain exposes a connection, the body is wrapped so that closing it closes the socket. By
 * default the close runs 100 ms later on the main looper, but runs at once when the response says
 * Connection: close. A shared weak set records sockets already closed, so each is closed once. An
 * IOException during the call closes the socket before being rethrown.
 */
package com.obrovan.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.Interceptor;
import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import kotlin.text.StringsKt;

/**
 * Socket资源管理拦截器
 * 
 * 主要功能：
 * 1. 响应体读完并关闭后，延迟100毫秒关闭尚未清理的Socket
 * 2. 检测Connection: close响应头，响应体关闭后立即调用socket.close()避免CLOSE_WAIT
 * 3. 发生IOException时也关闭Socket
 */
public final class SocketResourceInterceptor implements Interceptor {
    
    private static final String TAG = "SocketResourceInterceptor";
    
    // 已清理的Socket集合，用于避免重复清理
    private static final Set<Socket> cleanedSockets = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Socket, Boolean>())
    );

    
    @Override
    public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            Response response = null;
            Socket connectionSocket = null;
            
            try {
                // 获取连接的Socket信息 (taken before the request, so an IOException below still
                // has the socket to close)
                Connection connection = chain.connection();
                if (connection != null) {
                    connectionSocket = connection.socket();
                }
                
                response = chain.proceed(request);
                
                // 检查Socket是否已清理过
                if (response != null && response.body() != null && connectionSocket != null) {
                    // Scheduled closing runs 100 ms later on the main looper, once the body has
                    // been read and closed.
                    if (!cleanedSockets.contains(connectionSocket)) {
                        response = closeSocketAfterBody(response, connectionSocket, false);
                    }
                }
                
                // 检查Connection: close头部
                if (response != null && response.body() != null && response.header("Connection") != null && StringsKt.startsWith(response.header("Connection"), "close", true)) {
                    // With Connection: close, the already wrapped body is wrapped again. Closing
                    // the outer source first closes the inner one, which schedules the delayed
                    // cleanup, and then closes the socket at once. The delayed check later finds
                    // the socket recorded and does nothing.
                    if (connectionSocket != null) {
                        response = closeSocketAfterBody(response, connectionSocket, true);
                    }
                }
                
                return response;
                
            } catch (IOException e) {
                // 异常情况下也要关闭Socket，避免CLOSE_WAIT
                if (connectionSocket != null) {
                    // The socket captured before proceed is closed here as well.
                    cleanupSocket(connectionSocket);
                }
                throw e; // 重新抛出异常
            }

    }

    private static void scheduleCleanup(Socket socket, SocketResourceInterceptor interceptor) {
        // This runs on the main looper 100 ms after the body closed, and skips sockets already
        // closed or recorded.
        if (!socket.isClosed() && !cleanedSockets.contains(socket)) {
            interceptor.cleanupSocket(socket);
        }
    }

    private final void cleanupSocket(Socket socket) {
        try {
            if (!socket.isClosed() && !cleanedSockets.contains(socket)) {

                // Recording before close means a close that throws still marks the socket, so it
                // is not tried again.
                cleanedSockets.add(socket);
                socket.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to close socket: " + e.getMessage());
        }

    }

    // The body's close (after it has been read) closes the socket, at once or 100 ms later.
    private Response closeSocketAfterBody(Response response, Socket socket, boolean now) {
        ResponseBody body = response.body();
        // Content type and length carry over; only close changes. The socket closes when the
        // caller closes the body, not when it finishes reading.
        BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            @Override
            public void close() throws IOException {
                super.close();
                if (now) {
                    cleanupSocket(socket);
                } else {
                    scheduleSocketCleanup(socket);
                }
            }
        });
        return response.newBuilder().body(ResponseBody.create(source, body.contentType(), body.contentLength())).build();
    }

    private final void scheduleSocketCleanup(Socket socket) {
            // A new Handler is created per call; it posts to the main looper, so the cleanup never
            // runs on the call thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> scheduleCleanup(socket, this), 100L);
    }

}
