package com.drabelia.meetme.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetroClient {
        const val BASE_URL = "https://meetapp.example/api/"
        /**
         * Bodies are logged in full, but the Authorization header is masked so tokens stay out of
         * the log.
         */
        val interceptor: HttpLoggingInterceptor =  HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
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
