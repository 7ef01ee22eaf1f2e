/*
 * Lists ActionsEvents.Event entries in a RecyclerView using the same item layout as the actions
 * list, plus a date line that this holder makes visible. The host replaces the whole list with set
 * or removes one row with updateList. It receives like taps through callback as a Bundle holding
 * the row's id under "key". Binding parses each event's dt text before it fills any view, so a dt
 * that does not match the pattern throws during binding.
 */
package com.drabelia.meetme.ui.actions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drabelia.meetme.R
import com.drabelia.meetme.items.ActionsEvents
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class AdapterEvents(val context: Context) :
    RecyclerView.Adapter<AdapterEvents.EventsViewHolder>() {
    val listItem: MutableList<ActionsEvents.Event> = mutableListOf()
    var callback: (bundle: Bundle) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_actions, parent, false)
        return EventsViewHolder(v)
    }

    override fun getItemCount(): Int {
        return listItem.size
    }

    override fun onBindViewHolder(holder: EventsViewHolder, position: Int) {

        holder.bindItems(listItem[position])

        // A null id is sent as 0. The value is captured when the row is bound, so a click reports
        // this item's id until the holder is bound again.
        val idE = if(listItem[position].id != null) listItem[position].id!! else 0

        holder.buttonLike.setOnClickListener {

            val b = Bundle()
            b.putInt("key", idE) //Your id
            callback.invoke(b)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    fun set(list: List<ActionsEvents.Event>){
        listItem.clear()
        listItem.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * position must lie in 0 until size, or removeAt throws before any notification is sent.
     */
    fun updateList(position: Int){
        listItem.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, listItem.size)
        notifyDataSetChanged()
    }

    class EventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val date: TextView = itemView.findViewById(R.id.tv_item_Date)
        private val name: TextView = itemView.findViewById(R.id.tv_item_Name)
        private val cat: TextView = itemView.findViewById(R.id.tv_item_Cat)
        private val img: ImageView = itemView.findViewById(R.id.iv_item_Image)
        /**
         * Declared as ImageView although it is found as an ImageButton; only isSelected and the
         * click listener are used, and ImageView has both.
         */
        var buttonLike: ImageView = itemView.findViewById<ImageButton>(R.id.cbButtonLike)

        fun bindItems(actionsEventModel: ActionsEvents.Event) {

            val image = actionsEventModel.image
            // Parsed as GMT and shown in GMT, so the time shows as the server sent it in any device
            // zone. Text not matching the pattern throws ParseException, while extra text after the
            // seconds is ignored.
            val eventDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                .apply { timeZone = TimeZone.getTimeZone("GMT") }.parse(actionsEventModel.dt)

            // toGMTString formats in GMT, the same zone used for parsing, so the hours and minutes
            // in dt are shown unchanged.
            date.text = eventDate.toGMTString()
            date.visibility = View.VISIBLE
            name.text = actionsEventModel.name
            cat.text = actionsEventModel.cat
            buttonLike.isSelected = actionsEventModel.like == true

            Glide.with(itemView.context)
                .load(image)
                .centerCrop()
                .into(img)
        }
    }
}
