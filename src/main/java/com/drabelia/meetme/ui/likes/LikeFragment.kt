/*
 * Shows the users from LikeViewModel's responseLike in a vertical list. onCreateView inflates the
 * layout, keeps the RecyclerView and starts observing. onActivityCreated runs afterwards and
 * builds the AdapterLikes and attaches it. So recyclerView must be set before the adapter is
 * attached, and the adapter must exist before the first delivery.
 */
package com.drabelia.meetme.ui.likes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drabelia.meetme.R
import com.drabelia.meetme.items.CrossPositiveModel
import com.drabelia.meetme.viewmodel.LikeViewModel
import com.drabelia.meetme.viewmodel.LikeViewModelFactory

class LikeFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: AdapterLikes
    /**
     * Created on first use, which is in onCreateView. activity!! throws if the fragment is not
     * attached at that moment. ViewModelProviders keeps the same LikeViewModel for this fragment
     * across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, LikeViewModelFactory(activity!!.application)).get(
            LikeViewModel::class.java)
    }
    private lateinit var listModelLikes: MutableList<CrossPositiveModel.Users>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.like, container, false)
        recyclerView = view.findViewById(R.id.recyclerViewLikes)

        // LiveData only delivers while the fragment's view is at least STARTED, which comes after
        // onActivityCreated, so adapter is initialised before this observer first runs.
        viewModel.responseLike.observe(viewLifecycleOwner, Observer {

            // Each delivery copies users into a new list and replaces the adapter's contents as a
            // whole.
            listModelLikes = it.users.toMutableList()
            adapter.set(listModelLikes)
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = AdapterLikes(activity!!)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
    }

}
