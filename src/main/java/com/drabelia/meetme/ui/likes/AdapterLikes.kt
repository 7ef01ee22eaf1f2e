/*
 * Shows a list of CrossPositiveModel.Users in a RecyclerView, one item_likes row per user. Callers
 * replace the whole list through set, which redraws every row. onBindViewHolder then hands each
 * user to LikesViewHolder.bindItems, which fills in the name, loads the avatar URL with Glide and
 * wires the row's button to pass that user's email to Tools.sendEmail.
 */
package com.drabelia.meetme.ui.likes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drabelia.meetme.R
import com.drabelia.meetme.Tools
import com.drabelia.meetme.items.CrossPositiveModel

class AdapterLikes(val context: Context) : RecyclerView.Adapter<AdapterLikes.LikesViewHolder>() {

    /**
     * The adapter's own list. set copies the caller's items into it, so later changes to the
     * caller's list don't reach the adapter until set is called again.
     */
    private val listItem: MutableList<CrossPositiveModel.Users> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_likes, parent, false)
        return LikesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listItem.size
    }

    override fun onBindViewHolder(holder: LikesViewHolder, position: Int) {
        val likesItemModel = listItem.get(position)
        holder.bindItems(likesItemModel)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * Clearing before adding means a repeat delivery replaces the rows instead of appending
     * duplicates. An empty list leaves zero rows.
     */
    fun set(listModel: List<CrossPositiveModel.Users>) {
        listItem.clear()
        listItem.addAll(listModel)
        notifyDataSetChanged()
    }

    /**
     * Inner, so the click listener can reach the adapter's context for Tools.sendEmail.
     */
    inner class LikesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val name: TextView = itemView.findViewById(R.id.tv_item_NameL)
        private val mainImage: ImageView = itemView.findViewById(R.id.iv_item_ImageL)
        private val button: AppCompatImageButton = itemView.findViewById(R.id.imageButtonLikeL)


        fun bindItems(likesItemModel: CrossPositiveModel.Users) {
            name.text = likesItemModel.name
            val avatarURL: String = likesItemModel.avatar
            Glide.with(itemView.context).load(avatarURL).into(mainImage)

            // A null email is still sent on, as the literal "empty email", rather than skipping
            // the call.
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Tools.sendEmail(context, likesItemModel.email ?: "empty email")
                }
            })
        }

    }
}
