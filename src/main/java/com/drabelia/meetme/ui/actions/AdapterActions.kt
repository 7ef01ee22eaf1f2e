/*
 * Shows a list of ActionsEvents.Activ entries, each with a name, category, image and like button,
 * in a RecyclerView. The host fills the list through set, which replaces every entry and redraws,
 * and can remove one row by position with updateList. Tapping a row's like button puts that row's
 * id into a Bundle under "key" and passes it to callback, which the host assigns. The adapter does
 * not change any like state itself.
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
import com.drabelia.meetme.Logger
import com.drabelia.meetme.R
import com.drabelia.meetme.items.ActionsEvents

class AdapterActions(val context: Context) :
    RecyclerView.Adapter<AdapterActions.ActionsViewHolder>() {
    val listItem: MutableList<ActionsEvents.Activ> = mutableListOf()
    var callback: (bundle: Bundle) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionsViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_actions, parent, false)
        return ActionsViewHolder(v)
    }

    override fun getItemCount(): Int {
        return listItem.size
    }

    override fun onBindViewHolder(holder: ActionsViewHolder, position: Int) {

        holder.bindItems(listItem[position])

        // A null id becomes 0. The id is read at bind time and captured by the click listener, so
        // a click reports the item this holder was last bound to.
        val idA = if(listItem[position].id != null) listItem[position].id!! else 0

        holder.buttonLike.setOnClickListener {

            val b = Bundle()
            b.putInt("key", idA) //Your id
            callback.invoke(b)
        }

        Logger.test("Liked $idA")
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    fun set(list: List<ActionsEvents.Activ>){
        listItem.clear()
        listItem.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * position must be in 0 until size, or removeAt throws IndexOutOfBoundsException before any
     * notification is sent; the notify calls then redraw from that row on.
     */
    fun updateList(position: Int){
        listItem.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, listItem.size)
        notifyDataSetChanged()
    }

    class ActionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val name: TextView = itemView.findViewById(R.id.tv_item_Name)
        private val cat: TextView = itemView.findViewById(R.id.tv_item_Cat)
        private val img: ImageView = itemView.findViewById(R.id.iv_item_Image)
        var buttonLike: ImageButton = itemView.findViewById(R.id.cbButtonLike)

        fun bindItems(actionsEventModel: ActionsEvents.Activ) {

            val image = actionsEventModel.image

            name.text = actionsEventModel.name
            cat.text = actionsEventModel.cat
            // Selected only when like is exactly true; null and false both show the unselected
            // state.
            buttonLike.isSelected = actionsEventModel.like == true

            Glide.with(itemView.context)
                .load(image)
                .centerCrop()
                .into(img)
        }
    }
}
