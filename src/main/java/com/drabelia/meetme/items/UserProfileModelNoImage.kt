/*
 * Same profile fields as UserProfileModel but without the avatar string.
 */
package com.drabelia.meetme.items

data class UserProfileModelNoImage (
    val id: Int,
    val username: String,
    val first_name: String,
    val last_name: String,
    val email: String
)
