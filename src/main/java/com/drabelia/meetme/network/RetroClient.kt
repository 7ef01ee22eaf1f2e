package com.drabelia.meetme.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetroClient {
        const val BASE_URL = "https://meetapp.example/api/"
        /**
         * Only headers are logged, with the Authorization header masked, so tokens stay out of the
         * log: the login's request and reply bodies hold them.
         */
        val interceptor: HttpLoggingInterceptor =  HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS)
            .apply { redactHeader("Authorization") }
        /**
         * The builder is built once, when retrofit is created, so later changes to it have no
         * effect.
         */
        var client: OkHttpClient.Builder = OkHttpClient.Builder().addInterceptor(interceptor)
        private val retrofit: Retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(client.build())
            .baseUrl(System.getProperty("meetme.api.url") ?: BASE_URL)
            .build()

        val apiService: MeetApiService
            get() = retrofit.create(MeetApiService::class.java)
    }
