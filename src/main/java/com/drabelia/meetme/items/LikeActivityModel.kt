/*
 * Request body that names a single activity by its id.
 */
package com.drabelia.meetme.items

data class LikeActivityModel (val activity_id: Int)
