/*
 * Retrofit interface declaring the app's HTTP calls. Retrofit generates the implementation, and
 * each method returns an unexecuted Call whose reply body the converter maps onto the named model
 * class. Every call except signup sends the caller-supplied session value in an Authorization
 * header. Paths are relative to the base URL the Retrofit instance is built with, grouped under v1
 * and v2. Several methods share one path and differ only in which multipart parts they send or
 * which model parses the reply.
 */
package com.elmelix.dolo650.service;

import com.elmelix.dolo650.models.Item;
import com.elmelix.dolo650.models.MRResponseList;
import com.elmelix.dolo650.models.MyMrResponse;
import com.elmelix.dolo650.models.Page;
import com.elmelix.dolo650.models.Pharmacy;
import com.elmelix.dolo650.models.PharmacyData;
import com.elmelix.dolo650.models.PharmacyModel;
import com.elmelix.dolo650.models.PharmacyResponse;
import com.elmelix.dolo650.models.ReedemedResponse;
import com.elmelix.dolo650.models.Response;
import com.elmelix.dolo650.models.ResponseCoupon;
import com.elmelix.dolo650.models.RewardItemResponse;
import com.elmelix.dolo650.models.ScannedQR;
import com.elmelix.dolo650.models.SignUpResponse;
import com.elmelix.dolo650.models.User;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * This is the only call without an Authorization header; the User is serialized as the JSON
     * request body.
     */
    @POST("v1/signup")
    Call<SignUpResponse> getSignUpRespone(@Body User user);

    /**
     * Each text field is a RequestBody part named by its annotation, and the three unnamed
     * MultipartBody.Part arguments carry their own form names, which the caller sets when building
     * them.
     */
    @Multipart
    @POST("v1/update_profile")
    Call<SignUpResponse> UpdateProfile(@Header("Authorization") String auth,
                                       @Part("name") RequestBody name,
                                       @Part("address") RequestBody address,
                                       @Part("zipcode") RequestBody zipcode,
                                       @Part("email") RequestBody email,
                                       @Part("playerid") RequestBody playerid,
                                       @Part MultipartBody.Part profile,
                                       @Part MultipartBody.Part shop,
                                       @Part MultipartBody.Part license);

    /**
     * Same endpoint as UpdateProfile, with state and city text parts added before the same three
     * file parts.
     */
    @Multipart
    @POST("v1/update_profile")
    Call<SignUpResponse> UpdateProfileByCity(@Header("Authorization") String auth,
                                       @Part("name") RequestBody name,
                                       @Part("address") RequestBody address,
                                       @Part("zipcode") RequestBody zipcode,
                                       @Part("email") RequestBody email,
                                       @Part("playerid") RequestBody playerid,
                                       @Part("state") RequestBody state,
                                       @Part("city") RequestBody city,
                                       @Part MultipartBody.Part profile,
                                       @Part MultipartBody.Part shop,
                                       @Part MultipartBody.Part license);

    /**
     * Text-only variant with state and city and no file parts; Retrofit leaves out any part whose
     * argument is null.
     */
    @Multipart
    @POST("v1/update_profile")
    Call<SignUpResponse> UpdateByData(@Header("Authorization") String auth,
                                       @Part("name") RequestBody name,
                                       @Part("address") RequestBody address,
                                       @Part("zipcode") RequestBody zipcode,
                                       @Part("email") RequestBody email,
                                       @Part("playerid") RequestBody playerid,
                                       @Part("state") RequestBody state,
                                       @Part("city") RequestBody city);

    /**
     * Like UpdateProfileByCity, but without the license file part.
     */
    @Multipart
    @POST("v1/update_profile")
    Call<SignUpResponse> UpdateByCity(@Header("Authorization") String auth,
                                 @Part("name") RequestBody name,
                                 @Part("address") RequestBody address,
                                 @Part("zipcode") RequestBody zipcode,
                                 @Part("email") RequestBody email,
                                 @Part("playerid") RequestBody playerid,
                                 @Part("state") RequestBody state,
                                 @Part("city") RequestBody city,
                                 @Part MultipartBody.Part profile,
                                 @Part MultipartBody.Part shop);

    /**
     * Sends only the profile file part to the shared update endpoint.
     */
    @Multipart
    @POST("v1/update_profile")
    Call<SignUpResponse> UpdateProfileNew(@Header("Authorization") String auth,
                                       @Part MultipartBody.Part profile);

    /**
     * The Item parameter is named accessToken, but it is sent as the JSON request body and not as
     * a header.
     */
    @POST("v1/awards")
    Call<RewardItemResponse> getAwards(@Header("Authorization") String auth, @Body Item accessToken);

    /**
     * Declares no request body, so only the Authorization header identifies the request.
     */
    @POST("v1/reward_items")
    Call<RewardItemResponse> getRewardResponse(@Header("Authorization") String auth);

    @POST("v1/pharmacy/list")
    Call<PharmacyResponse> getPharmacyList(@Header("Authorization") String accesstoken, @Body Pharmacy u);

    /**
     * Its reply is parsed into the base Response model, which has no typed data list.
     */
    @POST("v1/product/list")
    Call<Response> getProductList(@Header("Authorization") String accesstoken, @Body Item pharmacy);

    /**
     * Multipart request with a single text part named "message".
     */
    @Multipart
    @POST("v1/feedback")
    Call<Response> sendFeedback(@Header("Authorization") String auth,
                                @Part("message") RequestBody message);

    @POST("v1/add_coupon")
    Call<ResponseCoupon> addCoupon(@Header("Authorization") String auth, @Body Item item);

    @POST("v1/mr_info")
    Call<MyMrResponse> getMymr(@Header("Authorization") String auth, @Body Item item);

    /**
     * The reply is parsed as SignUpResponse, so the updated user comes back in its data field.
     */
    @POST("v1/redeem_points")
    Call<SignUpResponse> getRedeenPoints(@Header("Authorization") String accesstoken, @Body Item data);

    /**
     * Both QR calls post a ScannedQR body and parse the reply as ResponseCoupon; they differ only
     * in path.
     */
    @POST("v2/update_location")
    Call<ResponseCoupon> update_location(@Header("Authorization") String authorization, @Body ScannedQR scannedQR);

    @POST("v2/validate_qrcode")
    Call<ResponseCoupon> validateQRCode(@Header("Authorization") String authorization, @Body ScannedQR scannedQR);

    /**
     * This method and getMR_Pharmacy_list hit the same path with a Page body and differ only in
     * the reply model, MRResponseList here and PharmacyResponse there.
     */
    @POST("v2/reportees/list")
    Call<MRResponseList> getMRlist(@Header("Authorization") String authorization, @Body Page page);

    @POST("v2/reportees/list")
    Call<PharmacyResponse> getMR_Pharmacy_list(@Header("Authorization") String authorization,@Body Page page);

    /**
     * The only GET call; for example, a userId of "42" is sent as
     * v2/get_pharmacyDetail?user_id=42.
     */
    @GET("v2/get_pharmacyDetail")
    Call<PharmacyData> get_pharmacy_details(@Header("Authorization") String authorization,
                                            @Query("user_id") String userId);

    @POST("v2/update_pharmacyDetail")
    Call <Response> pharmacy_updates(@Header("Authorization") String authorization
            ,@Body PharmacyModel updateData);

    /**
     * Declares no request body and parses the reply's data array into RedeemedList items.
     */
    @POST("v2/rewards_list")
    Call<ReedemedResponse> reward_list(@Header("Authorization")String authorization);

    @POST("v2/reward_received")
    Call<Response> reward_received(@Header("Authorization")String authorization
                                    ,@Body Item item);
}
