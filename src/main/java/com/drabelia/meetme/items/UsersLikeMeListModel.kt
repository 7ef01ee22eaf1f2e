/*
 * Wraps a list of nested User entries, each holding avatar, id and name.
 */
package com.drabelia.meetme.items

data class UsersLikeMeListModel(
    val users: List<User>
){
    data class User(
        val avatar: String,
        val id: Int,
        val name: String
    )
}
