/*
 * Declares the HTTP endpoints as a Retrofit service interface, where each method maps to one
 * request relative to the client's base URL. The endpoints cover folders, media upload and
 * listing, analysis creation and lookup, authorization and token refresh, A/B flags and event
 * sessions. Each method takes a Kotlin Continuation and returns Object, so Kotlin callers use it
 * as a suspend function and receive the typed body.
 */
package io.unico.internal;

import io.unico.liveness.sdk.customization.ABFlags;
import io.unico.liveness.sdk.network.model.AddFolderResponse;
import io.unico.liveness.sdk.network.model.AnalysesRequest;
import io.unico.liveness.sdk.network.model.AnalysesResponse;
import io.unico.liveness.sdk.network.model.Media;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface UnicoApi {
    /**
     * Takes nothing but the continuation, and the response body is read as ABFlags.
     */
    @GET("api/ab-testings-configs")
    @Nullable
    Object getAbTestingConfigs(@NotNull Continuation<? super ABFlags> continuation);
    /**
     * folderId replaces {folder_id} and the request is serialized as the JSON body; the reply is a
     * list because one request can yield several analyses.
     */
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("api/folders/{folder_id}/analyses")
    @Nullable
    Object createAnalyses(
            @Path("folder_id") @NotNull String folderId,
            @Body @NotNull AnalysesRequest analysesRequest,
            @NotNull Continuation<? super List<AnalysesResponse>> continuation
    );
    /**
     * The current token goes in the X-Forensic-Access-Token header, not the body, and the reply
     * uses the same AuthResponse type as authorize.
     */
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("api/authorize/refresh")
    @Nullable
    Object refreshToken(
            @Header("X-Forensic-Access-Token") @NotNull String token,
            @Body @NotNull RefreshRequest refreshRequest,
            @NotNull Continuation<? super AuthResponse> continuation
    );
    /**
     * Unlike refreshToken, no token header is sent, so only the AuthRequest body is needed.
     */
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("api/authorize/auth")
    @Nullable
    Object authorize(
            @Body @NotNull AuthRequest authRequest,
            @NotNull Continuation<? super AuthResponse> continuation
    );
    /**
     * This path ends in a slash while uploadMedia's does not, so the two are distinct URLs.
     */
    @GET("api/folders/{folder_id}/media/")
    @Nullable
    Object getMedia(@Path("folder_id") @NotNull String folderId,
            @NotNull Continuation<? super List<Media>> continuation
    );
    /**
     * Looks up one analysis by its own id rather than by folder.
     */
    @GET("api/analyses/{analyse_id}")
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @Nullable
    Object getAnalysis(
            @Path("analyse_id") @NotNull String analyseId,
            @NotNull Continuation<? super AnalysesResponse> continuation
    );
    /**
     * Same path as createAnalyses but a GET, listing the analyses already in the folder.
     */
    @GET("api/folders/{folder_id}/analyses")
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @Nullable
    Object getAnalyses(
            @Path("folder_id") @NotNull String folderId,
            @NotNull Continuation<? super List<AnalysesResponse>> continuation
    );
    @GET("api/folders/{folder_id}/")
    @Nullable
    Object getFolder(@Path("folder_id") @NotNull String folderId,
            @NotNull Continuation<? super Folder> continuation
    );
    @Multipart
    @POST("api/folders/{folder_id}/media")
    @Nullable
    Object uploadMedia(
            @Path("folder_id") @NotNull String folderId,
            @Part @NotNull MultipartBody.Part media,
            @Part @NotNull MultipartBody.Part metadata,
            @NotNull Continuation<? super List<Media>> continuation
    );
    @Multipart
    @POST("api/folders")
    @Nullable
    Object createFolder(
            @Part @NotNull MultipartBody.Part metadata,
            @NotNull Continuation<? super AddFolderResponse> continuation
    );
    /**
     * A Unit result means callers get no response content, only success or failure.
     */
    @DELETE("api/folders/{folder_id}")
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @Nullable
    Object deleteFolder(@Path("folder_id") @NotNull String folderId, @NotNull Continuation<? super Unit> continuation);
    /**
     * No headers are declared here, so the content type comes from the converter that encodes
     * EventPayload.
     */
    @POST("api/event_sessions")
    @Nullable
    Object createEventSession(@Body @NotNull EventPayload request, @NotNull Continuation<? super Unit> continuation);
}
