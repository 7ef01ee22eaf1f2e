/*
 * Stand-in for the listener of Yalantis' Koloda card deck, which no registry serves here: the
 * callbacks AllUsersFragment implements, each with an empty default body.
 */
package com.yalantis.library

interface KolodaListener {
    fun onNewTopCard(position: Int) {}
    fun onCardSwipedLeft(position: Int) {}
    fun onCardSwipedRight(position: Int) {}
    fun onClickLeft(position: Int) {}
    fun onClickRight(position: Int) {}
    fun onEmptyDeck() {}
}
