/*
 * Declares the app's HTTP endpoints as a Retrofit interface, which ServiceFactory.createService
 * turns into a working proxy. Every method takes its target as an @Url argument, so one interface
 * serves many paths, and relative strings resolve against the base URL set in ServiceFactory.
 * Caller-supplied maps carry the rest of the request: @HeaderMap entries become request headers,
 * @QueryMap entries become query-string pairs, and @FieldMap entries become a form-encoded body.
 * Each method returns a Retrofit Call that the caller must execute or enqueue, and the Gson
 * converter decodes the response body into one of the Base* wrapper types.
 */
package com.pribedex.superline.android.api;

import com.google.gson.JsonArray;
import com.pribedex.superline.android.model.BaseDataModel;
import com.pribedex.superline.android.model.BaseListDataModel;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.model.BaseModelJson;
import com.pribedex.superline.android.model.Comment;
import com.pribedex.superline.android.model.Contact;
import com.pribedex.superline.android.model.FriRequest;
import com.pribedex.superline.android.model.Friend;
import com.pribedex.superline.android.model.FriendSec;
import com.pribedex.superline.android.model.Notice;
import com.pribedex.superline.android.model.OSSModel;
import com.pribedex.superline.android.model.Support;
import com.pribedex.superline.android.model.TopicInfo;
import com.pribedex.superline.android.model.UserBase;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.model.VerifyCard;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Retrofit rejects a null map, or a null key or value inside one, with an
     * IllegalArgumentException when the request is built, so callers must pass empty maps rather
     * than null.
     */
    @GET
    Call<BaseListDataModel<Friend>> getFriendRequests(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> data);

    /**
     * postForm and postFormData are declared identically: both send the fields as an
     * application/x-www-form-urlencoded body and decode the reply into BaseModel.
     */
    @FormUrlEncoded
    @POST()
    Call<BaseModel> postForm(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST()
    Call<BaseModel> postFormData(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> data);

    @GET
    Call<BaseDataModel<UserInfo>> getUserInfo(@Url String url, @HeaderMap Map<String,String> headers,
                                            @QueryMap Map<String, String> params);

    /**
     * getJsonInfo and getJsonStatus share one signature and take no query map, so any parameters
     * must already be part of url.
     */
    @GET
    Call<BaseModelJson> getJsonInfo(@Url String url, @HeaderMap Map<String, String> headers);

    @GET
    Call<BaseModelJson> getJsonStatus(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * The Gson converter serializes the JsonArray as the request body; postPayload further down is
     * declared the same way.
     */
    @POST()
    Call<BaseModel> postJsonBody(@Url String url, @HeaderMap Map<String, String> headers, @Body JsonArray body);

    @GET
    Call<BaseListDataModel<FriendSec>> getSecondFriendList(@Url String url, @HeaderMap Map<String, String> headers,
                                                  @QueryMap Map<String, String> data);

    @GET
    Call<BaseListDataModel<Contact>> getContacts(@Url String url, @HeaderMap Map<String, String> headers,
                                                        @QueryMap Map<String, String> data);

    @GET
    Call<BaseListDataModel<Friend>> getFriendList(@Url String url, @HeaderMap Map<String, String> headers,
                                                        @QueryMap Map<String, String> data);

    @GET
    Call<BaseListDataModel<TopicInfo>> getTopicList(@Url String url, @HeaderMap Map<String, String> headers,
                                                 @QueryMap Map<String, String> data);

    @GET
    Call<BaseListDataModel<Support>> getSupportList(@Url String url, @HeaderMap Map<String, String> headers,
                                                   @QueryMap Map<String, String> data);

    @GET
    Call<BaseDataModel<TopicInfo>> getTopicInfo(@Url String url, @HeaderMap Map<String, String> headers,
                                                   @QueryMap Map<String, String> data);

    @GET
    Call<BaseListDataModel<Comment>> getCommentList(@Url String url, @HeaderMap Map<String, String> headers,
                                                   @QueryMap Map<String, String> data);

    /**
     * Unlike most methods, this one takes no header map, so the only headers sent are those the
     * client's interceptors add.
     */
    @GET
    Call<BaseDataModel<VerifyCard>> getVerifyCard(@Url String url, @QueryMap Map<String, String> data);

    /**
     * A PUT whose data travels in the query string rather than in a form or JSON body; putSettings
     * and putResource follow the same pattern.
     */
    @PUT
    Call<BaseModel> putProfile(@Url String url, @HeaderMap Map<String, String> headers,
                                                     @QueryMap Map<String, String> data);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postAcceptFriend(@Url String url, @HeaderMap Map<String, String> headers,
                                 @FieldMap Map<String, String> data);


    @FormUrlEncoded
    @POST
    Call<BaseModel> postVerify(@Url String url, @HeaderMap Map<String, String> headers,
                              @FieldMap Map<String, String> data);


    /**
     * The DELETE methods likewise carry their parameters in the query string.
     */
    @DELETE
    Call<BaseModel> deleteFriendRequest(@Url String url, @HeaderMap Map<String, String> headers,
                                @QueryMap Map<String, String> data);


    @DELETE
    Call<BaseModel> deleteComment(@Url String url, @HeaderMap Map<String, String> headers,
                                  @QueryMap Map<String, String> data);

    @DELETE
    Call<BaseModel> deleteResource(@Url String url, @HeaderMap Map<String, String> headers,
                                 @QueryMap Map<String, String> data);

    /**
     * Login sends only form fields and no header map, so it needs no session header.
     */
    @FormUrlEncoded
    @POST
    Call<BaseDataModel<UserInfo>> loginUser(@Url String url,
                                               @FieldMap Map<String, String> data);

    @GET
    Call<BaseDataModel<OSSModel>> getOssToken(@Url String url, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postFeedback(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postReport(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postFaceMatch(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @POST
    Call<BaseModel> postPayload(@Url String url, @HeaderMap Map<String, String> headers, @Body JsonArray body);

    @GET
    Call<BaseListDataModel<Notice>> getNotices(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> data);

    @DELETE
    Call<BaseModel> deleteSubscribe(@Url String url, @HeaderMap Map<String, String> headers,
                                                        @QueryMap Map<String, String> data);

    @PUT
    Call<BaseModel> putSettings(@Url String url, @HeaderMap Map<String, String> headers,
                                 @QueryMap Map<String, String> data);

    @GET
    Call<BaseListDataModel<UserBase>> getUserBases(@Url String url, @HeaderMap Map<String, String> headers,
                                                @QueryMap Map<String, String> data);

    /**
     * Decodes list elements as FriRequest, whereas getFriendRequests decodes them as Friend.
     */
    @GET
    Call<BaseListDataModel<FriRequest>> getFriendRequestList(@Url String url, @HeaderMap Map<String, String> headers,
                                                @QueryMap Map<String, String> data);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postAccept(@Url String url, @HeaderMap Map<String, String> headers,
                              @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postSubscribe(@Url String url, @HeaderMap Map<String, String> headers,
                              @FieldMap Map<String, String> data);

    /**
     * Same signature and element type as getFriendList; only the url passed in decides which
     * endpoint is hit.
     */
    @GET
    Call<BaseListDataModel<Friend>> getFriends(@Url String url, @HeaderMap Map<String, String> headers,
                              @QueryMap Map<String, String> data);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postApply(@Url String url, @HeaderMap Map<String, String> headers,
                              @FieldMap Map<String, String> data);

    /**
     * Returns BaseModelJson like getJsonInfo, but also accepts query parameters.
     */
    @GET()
    Call<BaseModelJson> getRawJson(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> data);

    /**
     * Takes no header map, so the request carries only the headers the interceptors add.
     */
    @GET()
    Call<BaseModel> getBaseModel(@Url String url, @QueryMap Map<String, String> data);

    @PUT
    Call<BaseModel> putResource(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> data);

    @DELETE
    Call<BaseModel> deleteTopic(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> data);

}
