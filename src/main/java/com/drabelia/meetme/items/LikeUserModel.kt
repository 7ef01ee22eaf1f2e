/*
 * Request body that names a single user by their id.
 */
package com.drabelia.meetme.items

data class LikeUserModel (val user_id: Int)
