/*
 * Holds a server reply with two lists, activities and events, whose items share category, id,
 * image, name and like flag; only events add dt.
 */
package com.drabelia.meetme.items

data class ActionsEvents(
    val activities: List<Activ>,
    val events: List<Event>
) {
    data class Activ(
        val cat: String?,
        val id: Int?,
        val image: String?,
        val name: String?,
        val like: Boolean?
    )

    data class Event(
        val cat: String?,
        val dt: String?,
        val id: Int?,
        val image: String?,
        val name: String?,
        val like: Boolean?
    )

}
