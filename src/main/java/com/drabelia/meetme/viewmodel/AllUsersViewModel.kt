/*
 * Fetches a user list from the like-me endpoint once, at construction, and publishes it through
 * responseUsers; it also sends like and dislike requests for a given user id. The like and dislike
 * calls run apart from the list: they never change responseUsers, and because the list loader is
 * private it runs only from init, so one instance loads the list only once.
 */
package com.drabelia.meetme.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drabelia.meetme.Logger
import com.drabelia.meetme.R
import com.drabelia.meetme.SharedPrefs
import com.drabelia.meetme.items.LikeUserModel
import com.drabelia.meetme.items.UsersLikeMeListModel
import com.drabelia.meetme.network.RetroClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllUsersViewModel(private val application: Application) : ViewModel() {
    private val _responseAll = MutableLiveData<UsersLikeMeListModel>()

    init {
        getNeitralList(SharedPrefs.getServerToken(application))
    }

    val responseUsers: LiveData<UsersLikeMeListModel>
        get() = _responseAll

    /**
     * Retrofit delivers this callback on the main thread on Android, which is why the body can be
     * assigned through value rather than postValue. A null body, which Retrofit gives for
     * non-success status codes, is skipped, so the previous list stays; only transport failures
     * reach onFailure and its toast.
     */
    private fun getNeitralList(serverToken: String) {
        RetroClient.apiService.getUserLikeMeList(serverToken)
            .enqueue(object : Callback<UsersLikeMeListModel> {
                override fun onResponse(
                    call: Call<UsersLikeMeListModel>,
                    response: Response<UsersLikeMeListModel>
                ) {
                    Logger.test("${response.body()}")
                    Log.d("myLog", "Response: ${response.body()}, ${response.code()}")
                    if (response.body() != null) {
                        _responseAll.value = response.body()
                    }
                }

                override fun onFailure(call: Call<UsersLikeMeListModel>, t: Throwable) {
                    Toast.makeText(application, R.string.check_internet, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Wraps userId in LikeUserModel. The result is only logged and never reaches responseUsers, so
     * callers learn nothing of the outcome.
     */
    fun postLikeUser(userId: Int, context: Context) {
        val likeUserModel = LikeUserModel(userId)
        // The token here comes from the caller's context, while the list request reads it through
        // the held application.
        val call: Call<LikeUserModel> =
            RetroClient.apiService.setLikeUser(likeUserModel, SharedPrefs.getServerToken(context))

        Logger.test("Like user_id: $userId")

        call.enqueue(object : Callback<LikeUserModel?> {
            override fun onResponse(
                call: Call<LikeUserModel?>,
                response: Response<LikeUserModel?>
            ) {
                Log.d(
                    "myLog",
                    "Resp Koloda: ${response.body()}, ${response.code()}"
                )
            }

            override fun onFailure(call: Call<LikeUserModel?>, t: Throwable) {
                t.printStackTrace()
                Log.d("myLog", "Failure Koloda: $Unit")
            }
        })
    }

    /**
     * Mirrors postLikeUser against the dislike endpoint, without the test log of the user id. The
     * outcome is only written to the log, and a failed request is neither retried nor reported to
     * the user.
     */
    fun postDislikeUser(userId: Int, context: Context) {
        val likeUserModel = LikeUserModel(userId)
        val call: Call<LikeUserModel> =
            RetroClient.apiService.setDislikeUser(likeUserModel, SharedPrefs.getServerToken(context))

        call.enqueue(object : Callback<LikeUserModel?> {
            override fun onResponse(
                call: Call<LikeUserModel?>,
                response: Response<LikeUserModel?>
            ) {
                Log.d(
                    "myLog",
                    "Resp Koloda: ${response.body()}, ${response.code()}"
                )
            }

            override fun onFailure(call: Call<LikeUserModel?>, t: Throwable) {
                t.printStackTrace()
                Log.d("myLog", "Failure Koloda: $Unit")
            }
        })
    }
}
