/*
 * Declares the backend HTTP endpoints for Retrofit. Each method builds a Call that the caller
 * runs. Every response except downloadFile's is wrapped in NetData around a typed payload, and
 * each POST sends a NetReq, so the request payload travels as one "Data" string.
 */
package com.obrovan.net;

import com.obrovan.model.ConfigData;
import com.obrovan.model.DeleteAccountStateData;
import com.obrovan.model.DeviceData;
import com.obrovan.model.EmptyData;
import com.obrovan.model.LoginData;
import com.obrovan.model.NetReq;
import com.obrovan.model.NodeConnectData;
import com.obrovan.model.OrderRes;
import com.obrovan.model.ShareData;
import com.obrovan.model.packages.IAppRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

public interface ApiService {

    @POST("/api/email")
    Call<NetData<EmptyData>> bindEmail(@Body NetReq netReq);

    /**
     * A path without a leading slash, like this one and api/device, resolves against the base
     * URL's path. A path with a leading slash resolves against the host root.
     */
    @GET("api/client/checkIn")
    Call<NetData<EmptyData>> checkIn();

    @POST("/api/connect")
    Call<NetData<NodeConnectData>> connectNode(@Body NetReq netReq);

    @POST("/api/cancel")
    Call<NetData<EmptyData>> deleteAccount(@Body NetReq netReq);

    @POST("api/device")
    Call<NetData<EmptyData>> deleteDevice(@Body NetReq netReq);

    /**
     * Uses the same method and path as connectNode; only the NetReq body differs. The response is
     * read as NetData<String> rather than NodeConnectData.
     */
    @POST("/api/connect")
    Call<NetData<String>> disconnectNode(@Body NetReq netReq);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    @POST("/api/forgot")
    Call<NetData<EmptyData>> forgotPassword(@Body NetReq netReq);

    @POST("/api/captcha")
    Call<NetData<EmptyData>> getCaptcha(@Body NetReq netReq);

    /**
     * Each map entry becomes one query parameter.
     */
    @GET("/api/config")
    Call<NetData<ConfigData>> getConfig(@QueryMap Map<String, String> map);

    @GET("api/device")
    Call<NetData<DeviceData>> getDevices();

    @GET("/api/server")
    Call<NetData<NodeData>> getNodeList();

    @POST("/api/order")
    Call<NetData<OrderRes>> getOrder(@Body NetReq netReq);

    @GET("/api/share")
    Call<NetData<ShareData>> getShareList();

    @POST("/api/login")
    Call<NetData<LoginData>> login(@Body NetReq netReq);

    @GET("/api/logout")
    Call<NetData<EmptyData>> loginOut();

    @GET("/api/iap")
    Call<NetData<IAppRes>> packageList();

    @POST("/api/iap")
    Call<NetData<EmptyData>> purchaseResponse(@Body NetReq netReq);

    /**
     * GET here and POST in deleteAccount share /api/cancel, as /api/iap and api/device do for
     * their pairs.
     */
    @GET("/api/cancel")
    Call<NetData<DeleteAccountStateData>> queryDeleteAccountState();

    @POST("/api/google")
    Call<NetData<EmptyData>> sendIntegrityToken(@Body NetReq netReq);

    @POST("/api/password")
    Call<NetData<EmptyData>> setPassword(@Body NetReq netReq);

    @POST("/api/log")
    Call<NetData<EmptyData>> uploadLogs(@Body NetReq netReq);
}
