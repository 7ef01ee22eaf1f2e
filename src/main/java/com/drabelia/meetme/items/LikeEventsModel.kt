/*
 * Request body that names a single event by its id.
 */
package com.drabelia.meetme.items

data class LikeEventsModel (val event_id: Int)
