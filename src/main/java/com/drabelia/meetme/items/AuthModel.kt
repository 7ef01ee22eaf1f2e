/*
 * Request body that getServerToken sends, holding the Facebook access token.
 */
package com.drabelia.meetme.items

data class AuthModel (val access_token: String)
