/*
 * Immutable entry with the same avatar, id and name shape as NeitralListModel.
 */
package com.drabelia.meetme.items

data class UsersAllModel (
    val avatar: String,
    val id: Int,
    val name: String
)
