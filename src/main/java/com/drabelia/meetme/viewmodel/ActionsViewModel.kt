/*
 * Loads the current user's activities and events from the server as soon as the view model is
 * built, and exposes them as two read-only LiveData streams. One request fills both streams;
 * screens only observe responseActive and responseEvent, and can call getMeetActions again to
 * reload.
 */
package com.drabelia.meetme.viewmodel

import android.app.Application
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drabelia.meetme.Logger
import com.drabelia.meetme.R
import com.drabelia.meetme.SharedPrefs
import com.drabelia.meetme.items.ActionsEvents
import com.drabelia.meetme.network.RetroClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActionsViewModel(val application: Application) : ViewModel() {
    private val _responseA = MutableLiveData<List<ActionsEvents.Activ>>()
    private val _responseE = MutableLiveData<List<ActionsEvents.Event>>()

    init {
        getMeetActions()
    }

    /**
     * Reads the stored server token on every call, so a reload uses whatever token is saved at
     * that moment. A response without a body, such as an HTTP error status, leaves both streams at
     * their previous values and shows no message.
     */
    fun getMeetActions() {
        val serverToken: String = SharedPrefs.getServerToken(application)
        RetroClient.apiService.getEventList(serverToken)
            .enqueue(object : Callback<ActionsEvents> {
                override fun onResponse(call: Call<ActionsEvents>, response: Response<ActionsEvents>) {
                    Logger.test("${response.body()}")
                    if (response.body() != null) {
                        _responseA.value = response.body()?.activities
                        _responseE.value = response.body()?.events
                    }
                }

                override fun onFailure(call: Call<ActionsEvents>, t: Throwable) {
                    Toast.makeText(application, R.string.check_internet, Toast.LENGTH_LONG).show()
                }
            })
    }

    val responseActive: LiveData<List<ActionsEvents.Activ>>
        get() = _responseA

    val responseEvent: LiveData<List<ActionsEvents.Event>>
        get() = _responseE
}
