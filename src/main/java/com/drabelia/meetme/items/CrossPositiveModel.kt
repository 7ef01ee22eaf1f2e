/*
 * Reply listing users, each with avatar, id and name; only email may be null.
 */
package com.drabelia.meetme.items

data class CrossPositiveModel(
    val users: List<Users>
) {
    data class Users(
        val avatar: String,
        val id: Int,
        val name: String,
        val email: String?
    )

}
