/*
 * Backs a swipeable card deck with a list of users. The constructor copies the given users into
 * the adapter's own list, and setData later replaces that list. getView inflates item_koloda once
 * per recycled view and keeps a DataViewHolder in the view's tag. The holder writes the user's
 * name and loads the avatar through Glide with a center crop and rounded corners.
 */
package com.drabelia.meetme.ui.all_users

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.drabelia.meetme.R
import com.drabelia.meetme.items.UsersLikeMeListModel

class AdapterAllUsers(val context: Context, val data: List<UsersLikeMeListModel.User>) : BaseAdapter() {
    /**
     * The adapter keeps its own copy, so setData can clear and refill it without touching the list
     * passed to the constructor.
     */
    private val dataList = mutableListOf<UsersLikeMeListModel.User>() // елементы

    init {
        dataList.addAll(data)
    }
    override fun getCount(): Int {
        return dataList.size
    }

    /**
     * A position outside 0 until getCount makes the list get throw IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): UsersLikeMeListModel.User {
        return dataList[position]
    }

    /**
     * notifyDataSetChanged tells the attached view to redraw from the replaced contents.
     */
    fun setData(data: List<UsersLikeMeListModel.User>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }
    /**
     * Ids are positions, so they do not identify the same user after setData reorders or replaces
     * the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        var holder: DataViewHolder
        if (view == null) {
            val layoutInflater = LayoutInflater.from(parent.context)
            // The parent supplies layout params, but false leaves attaching to the caller.
            view = layoutInflater.inflate(R.layout.item_koloda, parent, false)
            holder = DataViewHolder(view)
            // The holder is stored in the tag, so a recycled convertView skips the findViewById
            // lookups.
            view.tag = holder
        } else {
            holder = view.tag as DataViewHolder
        }

        val data = getItem(position)
        holder.bindData(context, data)

        return view
    }

    class DataViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        var picture: ImageView = view.findViewById(R.id.kolodaImage)
        var name: TextView = view.findViewById(R.id.nameItemKoloda)

        internal fun bindData(context: Context, data: UsersLikeMeListModel.User) {
            name.text = data.name
            // Glide's RoundedCorners radius is in pixels. It runs after CenterCrop, so the corners
            // of the already cropped image are rounded.
            val options: RequestOptions = RequestOptions()
                .transforms(CenterCrop(), RoundedCorners(20))
            Glide.with(context).load(data.avatar)
                .apply(options)
                .into(picture)
        }
    }
}
