/*
 * Immutable user profile of id, username, first and last name, avatar and email.
 */
package com.drabelia.meetme.items

data class UserProfileModel (
    val id: Int,
    val username: String,
    val first_name: String,
    val last_name: String,
    val avatar: String,
    val email: String
)
