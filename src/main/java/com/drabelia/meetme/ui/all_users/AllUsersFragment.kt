/*
 * Shows users as a swipeable Koloda deck and sends like or dislike choices to AllUsersViewModel.
 * onCreateView finds the deck and observes responseUsers, and each emission rebuilds the adapter
 * from the received users. onActivityCreated runs next. It attaches the deck listener and wires
 * the like and dislike buttons to the deck's click methods. The listener callbacks read a user id
 * from listModelUsers and post it through the view model. An empty deck reveals a message.
 */
package com.drabelia.meetme.ui.all_users

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.drabelia.meetme.R
import com.drabelia.meetme.items.UsersLikeMeListModel
import com.drabelia.meetme.viewmodel.AllUsersViewModel
import com.drabelia.meetme.viewmodel.AllUsersViewModelFactory
import com.yalantis.library.Koloda
import com.yalantis.library.KolodaListener

class AllUsersFragment : Fragment() {

    /**
     * The view model is built lazily on first use in onCreateView, when the activity is attached;
     * otherwise the !! throw. ViewModelProviders.of(this) scopes it to this fragment.
     */
    private val viewModel: AllUsersViewModel by lazy {
        val application = activity!!.application!!
        val viewModelFactory = AllUsersViewModelFactory(application)
        ViewModelProviders.of(this, viewModelFactory)
            .get(AllUsersViewModel::class.java)
    }
    /**
     * koloda is set in onCreateView. adapter is set only after the first emission, so reading it
     * before then throws.
     */
    private lateinit var koloda: Koloda
    private lateinit var adapter: AdapterAllUsers

    /**
     * Replaced on every emission. The listener callbacks index into whichever list is current.
     */
    private var listModelUsers: List<UsersLikeMeListModel.User> = mutableListOf()
    private var userIds = ArrayList<Int>()

    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.all_users, container, false)

        koloda = view.findViewById(R.id.koloda)

        // viewLifecycleOwner removes the observer when the view is destroyed, and the next
        // onCreateView registers a new one.
        viewModel.responseUsers.observe(viewLifecycleOwner, Observer { model ->
            listModelUsers = model.users.toMutableList()
            // The mapIndexed result is discarded; it runs only for the insertions. A first
            // emission of users A, B, C gives userIds [A.id, B.id, C.id].
            listModelUsers.mapIndexed { i, user ->
                userIds.add(i, user.id)
            }

            // A new adapter is created for each emission instead of calling setData.
            adapter = AdapterAllUsers(activity!!, listModelUsers)

            koloda.setAdapter(adapter)
            koloda.setNeedCircleLoading(false)
        })



        return view
    }

    /**
     * This runs after onCreateView, so koloda and requireView are already available.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initializeDeck()
        setUpClickListeners()
    }

    override fun onStart() {
        super.onStart()
        // The listener removes itself on the first global layout pass, so it fires once per
        // onStart. API 16 and above use removeOnGlobalLayoutListener, and older versions use the
        // earlier method name.
        requireView().findViewById<LinearLayout>(R.id.activityMain).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        requireView().findViewById<LinearLayout>(R.id.activityMain).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.activityMain).viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                }
            })
    }

    private fun initializeDeck() {

        koloda.kolodaListener = (object : KolodaListener {

            override fun onNewTopCard(position: Int) {}

            // Every swipe and click callback maps the card position to listModelUsers[position +
            // 1]. Left posts a dislike and right posts a like. Swiping right passes the activity
            // as the Context, while the others pass context.
            override fun onCardSwipedLeft(position: Int) { // dislike user
                var userId = listModelUsers[position + 1].id

                viewModel.postDislikeUser(userId, context!!)
            }

            override fun onCardSwipedRight(position: Int) { // like user
                var userId = listModelUsers[position + 1].id

                viewModel.postLikeUser(userId, activity!!)
            }

            override fun onClickRight(position: Int) {
                // The interface's default onClickRight runs before the like is posted.
                super.onClickRight(position)
                val userId = listModelUsers[position + 1].id

                viewModel.postLikeUser(userId, context!!)
            }

            override fun onClickLeft(position: Int) {
                super.onClickLeft(position)
                Log.d("myLog", "koloda dislike")

                val userId = listModelUsers[position + 1].id

                viewModel.postDislikeUser(userId, context!!)
            }

            // When no cards remain, the placeholder text is made visible and filled with
            // empty_koloda.
            override fun onEmptyDeck() {
                requireView().findViewById<TextView>(R.id.textKolodaEmpty).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textKolodaEmpty).text = getString(R.string.empty_koloda)
            }
        })
    }

    /**
     * The buttons call the deck's onClickLeft and onClickRight and never call the view model
     * directly.
     */
    private fun setUpClickListeners() {
        requireView().findViewById<AppCompatImageButton>(R.id.dislike).setOnClickListener {
            koloda.onClickLeft()
        }
        requireView().findViewById<ImageButton>(R.id.like).setOnClickListener {
            koloda.onClickRight()
        }
    }
}
