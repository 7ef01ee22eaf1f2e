/*
 * Declares the Retrofit endpoints of the meeting backend as methods that each return a Call, which
 * the caller runs with enqueue or execute. Replies are read into the item models, or kept as a raw
 * ResponseBody or String. serverAuthorization sends an AuthModel and gets an AuthServerToken back.
 * Every other method takes a token string, which goes into the Authorization header. The
 * user-profile/ path is read with GET and written by three PATCH variants: a single multipart
 * file, multipart text fields with an avatar, and a JSON body.
 */
package com.drabelia.meetme.network

import com.drabelia.meetme.items.ActionsEvents
import com.drabelia.meetme.items.AuthModel
import com.drabelia.meetme.items.AuthServerToken
import com.drabelia.meetme.items.CrossPositiveModel
import com.drabelia.meetme.items.LikeActivityModel
import com.drabelia.meetme.items.LikeEventsModel
import com.drabelia.meetme.items.LikeUserModel
import com.drabelia.meetme.items.UserProfileModel
import com.drabelia.meetme.items.UserProfileModelNoImage
import com.drabelia.meetme.items.UsersLikeMeListModel

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part

interface MeetApiService {

    /**
     * This is the only method here with no Authorization parameter, so it can run before any token
     * exists.
     */
    @Headers("accept: application/json", "Content-Type: application/json")
    @POST("register-by-token/facebook/")
    fun serverAuthorization(@Body params: AuthModel) : Call<AuthServerToken>

    @Headers("accept: application/json", "Content-Type: application/json")
    @GET("user-profile/")
    fun getUserProfile(@Header("Authorization") token: String) : Call<UserProfileModel>

    @Multipart
    @PATCH("user-profile/")
    fun upload(@Header("Authorization") token: String, @Part file: MultipartBody.Part?): Call<ResponseBody>

    /**
     * Each RequestBody part is sent under the name in its annotation. The unnamed avatar part
     * carries its own name and filename inside MultipartBody.Part. Null parts are omitted, so a
     * field can be left out of the update.
     */
    @Multipart
    @PATCH("user-profile/")
    fun setProfileImageData(@Part("id") id: RequestBody?,
                            @Part("username") username: RequestBody?,
                            @Part("first_name") first_name: RequestBody?,
                            @Part("last_name") last_name: RequestBody?,
                            @Part avatar: MultipartBody.Part?,
                            @Part("email") email: RequestBody?,
                            @Header("Authorization") token: String): Call<ResponseBody>

    /**
     * This is the JSON counterpart of the multipart update, with no image. The reply is read back
     * into the same model type.
     */
    @Headers("accept: application/json", "Content-Type: application/json")
    @PATCH("user-profile/")
    fun setProfileData(@Body params: UserProfileModelNoImage,
                       @Header("Authorization") token: String): Call<UserProfileModelNoImage>

    @Headers("accept: application/json", "Content-Type: application/json")
    @POST("activity_like/")
    fun setActivityLike(@Body params: LikeActivityModel,
                           @Header("Authorization") token: String): Call<String>

    /**
     * setLikeUser and setDislikeUser send the same LikeUserModel and differ only in their path.
     */
    @Headers("accept: application/json", "Content-Type: application/json")
    @POST("user_symp/")
    fun  setLikeUser(@Body params: LikeUserModel,
                                  @Header("Authorization") token: String): Call<LikeUserModel>

    @Headers("accept: application/json", "Content-Type: application/json")
    @POST("event_like/")
    fun setEventLike(@Body params: LikeEventsModel,
                     @Header("Authorization") token: String): Call<String>

    @Headers("accept: application/json", "Content-Type: application/json")
    @POST("user_hate/")
    fun  setDislikeUser(@Body params: LikeUserModel,
                                     @Header("Authorization") token: String): Call<LikeUserModel>

    /**
     * The three list reads below need only the token and send no body.
     */
    @Headers("accept: application/json", "Content-Type: application/json")
    @GET("get_actual_ea_list/")
    fun getEventList(@Header("Authorization") token: String) : Call<ActionsEvents>

    @Headers("accept: application/json", "Content-Type: application/json")
    @GET("user_cross_positive_list/")
    fun getCrossPositiveList(@Header("Authorization") token: String) : Call<CrossPositiveModel>

    @Headers("accept: application/json", "Content-Type: application/json")
    @GET("user_likeme_list/")
    fun getUserLikeMeList(@Header("Authorization") token: String) : Call<UsersLikeMeListModel>

}
