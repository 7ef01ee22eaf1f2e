/*
 * Requests the cross-positive list once, when the view model is created, and exposes the latest
 * result through responseLike. Observers see nothing until the first response with a body arrives,
 * and no public method reloads the list.
 */
package com.drabelia.meetme.viewmodel

import android.app.Application
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drabelia.meetme.R
import com.drabelia.meetme.SharedPrefs
import com.drabelia.meetme.items.CrossPositiveModel
import com.drabelia.meetme.network.RetroClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LikeViewModel(private val application: Application) : ViewModel() {
    private val _responseL = MutableLiveData<CrossPositiveModel>()

    init {
        getCrossPositiveList(SharedPrefs.getServerToken(application))
    }

    private fun getCrossPositiveList(tokenServer: String) {
        RetroClient.apiService.getCrossPositiveList(tokenServer)
            .enqueue(object : Callback<CrossPositiveModel> {
                override fun onResponse(
                    call: Call<CrossPositiveModel>,
                    response: Response<CrossPositiveModel>
                ) {
                    Log.d(
                        "myLog",
                        "Response: ${response.body()}, ${response.code()}, ${call.request()}"
                    )
                    // A null body, which Retrofit gives for non-success codes, is ignored, so an
                    // HTTP error leaves responseLike unchanged and, unlike a network failure,
                    // shows no toast; the log line above still records the code and the request.
                    if (response.body() != null) {
                        _responseL.value = response.body()
                    }
                }

                override fun onFailure(call: Call<CrossPositiveModel>, t: Throwable) {
                    Toast.makeText(application, R.string.check_internet, Toast.LENGTH_LONG).show()
                }
            })
    }

    val responseLike: LiveData<CrossPositiveModel>
        get() = _responseL
}
