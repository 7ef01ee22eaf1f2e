/*
 * Immutable list entry pairing an avatar string, integer id and name, with value equality.
 */
package com.drabelia.meetme.items

data class NeitralListModel (
    val avatar: String,
    val id: Int,
    val name: String
)
