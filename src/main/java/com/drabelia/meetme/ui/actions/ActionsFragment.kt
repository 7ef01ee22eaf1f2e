/*
 * Shows the user's activities and events in one RecyclerView and swaps its adapter when a radio
 * button is clicked. onCreateView finds the views, sets the click listeners and subscribes to the
 * view model's two LiveData lists. onActivityCreated then builds both adapters and shows the
 * activities one first. Each observer keeps its latest list in a field and pushes it into its
 * adapter. A like tapped in either adapter is posted to the server, and the view model then
 * reloads, which feeds the observers again.
 */
package com.drabelia.meetme.ui.actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drabelia.meetme.R
import com.drabelia.meetme.Tools
import com.drabelia.meetme.SharedPrefs
import com.drabelia.meetme.items.ActionsEvents
import com.drabelia.meetme.items.LikeActivityModel
import com.drabelia.meetme.items.LikeEventsModel
import com.drabelia.meetme.network.RetroClient
import com.drabelia.meetme.viewmodel.ActionsViewModel
import com.drabelia.meetme.viewmodel.ActionsViewModelFactory

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActionsFragment : Fragment() {
    /**
     * These cached copies of the last delivered lists are what the radio listener shows, so
     * switching lists makes no request. Both start empty.
     */
    private var listActivities: List<ActionsEvents.Activ> = ArrayList()
    private var listEvent: List<ActionsEvents.Event> = ArrayList()
    private lateinit var adapterEv: AdapterEvents
    private var progressDialog: AlertDialog? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyListText: TextView
    private lateinit var adapterAc: AdapterActions
    /**
     * The view model is lazy because it needs activity!!, which exists only once the fragment is
     * attached. Its first use is in onCreateView.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, ActionsViewModelFactory(activity!!.application)).get(ActionsViewModel::class.java)
    }

    // Switches the list between activities and events
    val radioButtonClickListener = View.OnClickListener { clickView->
        if(Tools.isConnectInternet(activity!!)) {
            when (clickView.id) {
                R.id.radioActions -> {
                    adapterAc.set(listActivities)
                    recyclerView.adapter = adapterAc
                    // The newly attached adapter is notified so it redraws with the list just set.
                    recyclerView.adapter!!.notifyDataSetChanged()
                    emptyListTextView(listActivities)
                }
                R.id.radioEvents -> {
                    adapterEv.set(listEvent)
                    recyclerView.adapter = adapterEv
                    recyclerView.adapter?.notifyDataSetChanged()
                    emptyListTextView(listEvent)
                }
            }
        }else{
            // While offline, the adapter is not swapped, so the list on screen stays as it was.
            Toast.makeText(activity, getString(R.string.check_internet), Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.actions, container, false)

        recyclerView = view.findViewById(R.id.recyclerViewActions)
        emptyListText = view.findViewById(R.id.textActionsEmpty)
        progressDialog = Tools.setProgressDialog(activity!!, "getData")

        view.findViewById<RadioButton>(R.id.radioActions).setOnClickListener(radioButtonClickListener)
        view.findViewById<RadioButton>(R.id.radioEvents).setOnClickListener(radioButtonClickListener)

        // LiveData delivers only once the fragment's view is started, which comes after
        // onActivityCreated, so both adapters exist before these callbacks run.
        viewModel.responseActive.observe(viewLifecycleOwner, Observer<List<ActionsEvents.Activ>> { list->
            listActivities = list.toMutableList()
            adapterAc.set(listActivities)
            // An empty activities list shows the empty message at once.
            if(listActivities.size == 0) {
                emptyActivities()
            }
        })
        // The events observer only fills its adapter. The empty message for events is decided when
        // the user switches to them.
        viewModel.responseEvent.observe(viewLifecycleOwner, Observer<List<ActionsEvents.Event>> { list->
            listEvent = list.toMutableList()
            adapterEv.set(listEvent)
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapterAc = AdapterActions(activity!!)
        // The adapter's callback hands over a Bundle whose "key" entry is the item id.
        // Bundle.getInt gives 0 if that entry is absent.
        adapterAc.callback = {
            this@ActionsFragment.postLikeAction(it.getInt("key"))
        }

        adapterEv = AdapterEvents(activity!!)
        adapterEv.callback = {
            this@ActionsFragment.postLikeEvent(it.getInt("key"))
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The activities adapter is attached first, so it is the list shown before any radio
        // click.
        recyclerView.adapter = adapterAc

    }

   /**
    * INVISIBLE keeps the text's layout space. An empty list of either kind shows the
    * empty_activities string, so 0 events gives the same message as 0 activities.
    */
   fun emptyListTextView(list:List<Any>){
       if (list.size > 0) {
           emptyListText.visibility = View.INVISIBLE }
       else {
           emptyActivities()
       }
   }

    private fun emptyActivities() {
        emptyListText.visibility = View.VISIBLE
        emptyListText.text = getString(R.string.empty_activities)
    }

    fun postLikeAction(activityId: Int)  {
        val likeActivityModel = LikeActivityModel(activityId)
        // The stored server token is sent as the Authorization value.
        RetroClient.apiService.setActivityLike(likeActivityModel, SharedPrefs.getServerToken(context!!)).enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                // A failed post still reloads, so the list shows the server's current state either
                // way.
                viewModel.getMeetActions()
            }
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // The response status is not checked. Any reply triggers the reload.
                viewModel.getMeetActions()
            }
        })
    }

    fun postLikeEvent(eventId: Int) {
        val likeEventsModel = LikeEventsModel(eventId)
        // Events use the same pattern: post the like, then reload through getMeetActions, whatever
        // the outcome.
        RetroClient.apiService.setEventLike(likeEventsModel, SharedPrefs.getServerToken(context!!)).enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                viewModel.getMeetActions()
            }
            override fun onResponse(call: Call<String>, response: Response<String>) {
                viewModel.getMeetActions()
            }

        })
    }


}
