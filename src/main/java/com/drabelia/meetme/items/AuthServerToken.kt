/*
 * Server reply to the token exchange; getServerToken treats a null token as failure.
 */
package com.drabelia.meetme.items

data class AuthServerToken (val token: String?)
