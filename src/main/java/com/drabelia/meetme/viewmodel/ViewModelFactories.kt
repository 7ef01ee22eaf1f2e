/*
 * Supplies ViewModelProvider factories for four screens. Each subclass hands its ViewModel's
 * constructor reference to ApplicationViewModelFactory, which calls it with the Application.
 */
package com.drabelia.meetme.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.drabelia.meetme.ui.likes.ProfileViewModel

/**
 * Builds its screen's ViewModel with the Application.
 */
open class ApplicationViewModelFactory(
    private val application: Application,
    private val build: (Application) -> ViewModel
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so a factory must only be asked for the class its constructor builds;
     * any mismatch shows up as a ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = build(application) as T
}

class ActionsViewModelFactory(application: Application) : ApplicationViewModelFactory(application, ::ActionsViewModel)

class AllUsersViewModelFactory(application: Application) : ApplicationViewModelFactory(application, ::AllUsersViewModel)

class LikeViewModelFactory(application: Application) : ApplicationViewModelFactory(application, ::LikeViewModel)

class ProfileViewModelFactory(application: Application) : ApplicationViewModelFactory(application, ::ProfileViewModel)
