/*
 * Retrofit description of the VRM HTTP service. Each method is a POST to a path under
 * vrm/session/, resolved against the base URL of the Retrofit instance that creates the proxy.
 * Each returns a Call that the caller must execute or enqueue before any request is sent. JSON
 * bodies go through the converter registered on that Retrofit builder. The three multipart methods
 * send a binary attachment part together with a "VRMMsg" part that holds the request object.
 */
package com.evsara.mdt.vrm.session;

import com.evsara.mdt.vrm.dto.GetModalitiesRequest;
import com.evsara.mdt.vrm.dto.GetModalitiesResponse;
import com.evsara.mdt.vrm.dto.GetProfileRequest;
import com.evsara.mdt.vrm.dto.GetProfileResponse;
import com.evsara.mdt.vrm.dto.GetSessionConfigRequest;
import com.evsara.mdt.vrm.dto.GetSessionConfigResponse;
import com.evsara.mdt.vrm.dto.GetSessionRecognitionInfoRequest;
import com.evsara.mdt.vrm.dto.GetSessionRecognitionInfoResponse;
import com.evsara.mdt.vrm.dto.GetSessionStatusRequest;
import com.evsara.mdt.vrm.dto.SendMediaFrameResponse;
import com.evsara.mdt.vrm.dto.SendSessionMediaFrameRequest;
import com.evsara.mdt.vrm.dto.SendVideoFileRequest;
import com.evsara.mdt.vrm.dto.SendVideoFileResponse;
import com.evsara.mdt.vrm.dto.SessionFinalizeRequest;
import com.evsara.mdt.vrm.dto.SessionStartRequest;
import com.evsara.mdt.vrm.dto.SessionStartResponse;
import com.evsara.mdt.vrm.dto.SessionStatus;
import com.evsara.mdt.vrm.dto.ValidateMediaFrameRequest;
import com.evsara.mdt.vrm.dto.ValidateMediaFrameResponse;

import okhttp3.MultipartBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface VRMAPI {

    @POST("vrm/session/profile")
    Call<GetProfileResponse> getProfile(@Body GetProfileRequest request);

    @POST("vrm/session/modalities")
    Call<GetModalitiesResponse> getModalities(@Body GetModalitiesRequest request);

    @POST("vrm/session/start")
    Call<SessionStartResponse> sessionStart(@Body SessionStartRequest request);

    /**
     * Call<Void> discards any response body, so callers can judge the result only by the HTTP
     * status.
     */
    @POST("vrm/session/finalize")
    Call<Void> sessionFinalize(@Body SessionFinalizeRequest request);

    /**
     * Batch form: a list of status requests is posted in one body and a list of statuses comes
     * back.
     */
    @POST("vrm/session/status")
    Call<List<SessionStatus>> getSessionStatus(@Body List<GetSessionStatusRequest> request);

    @POST("vrm/session/config")
    Call<GetSessionConfigResponse> getSessionConfig(@Body GetSessionConfigRequest request);

    /**
     * The attachment is a ready-made MultipartBody.Part that carries its own form name. The
     * "VRMMsg" part is built from the request object by the registered converter.
     */
    @Multipart
    @POST("vrm/session/media/frame")
    Call<SendMediaFrameResponse> sendMediaFrame(@Part MultipartBody.Part attachment, @Part("VRMMsg") SendSessionMediaFrameRequest request);

    @Multipart
    @POST("vrm/session/media/video")
    Call<SendVideoFileResponse> sendVideoFile(@Part MultipartBody.Part attachment, @Part("VRMMsg") SendVideoFileRequest request);

    /**
     * Plain JSON request, unlike the validate call below, which sends the frame as a multipart
     * attachment.
     */
    @POST("vrm/session/recognition/info")
    Call<GetSessionRecognitionInfoResponse> getSessionRecognitionInfo(@Body GetSessionRecognitionInfoRequest request);

    @Multipart
    @POST("vrm/session/recognition/validate")
    Call<ValidateMediaFrameResponse> validateMediaFrame(@Part MultipartBody.Part attachment, @Part("VRMMsg") ValidateMediaFrameRequest request);
}
