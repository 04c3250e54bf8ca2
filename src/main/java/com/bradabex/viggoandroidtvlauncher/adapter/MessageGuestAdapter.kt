package com.bradabex.viggoandroidtvlauncher.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.`object`.GuestInfo

/**
 * The room's guests, by name, to choose whose messages are shown; a click reports the view, the
 * position and the guest. Rows are built in code.
 */
class MessageGuestAdapter(private val guests: MutableList<GuestInfo>) : RecyclerView.Adapter<MessageGuestAdapter.ViewHolder>() {

    var onClick: ((View, Int, GuestInfo) -> Unit)? = null

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val name = TextView(parent.context).apply {
            setPadding(24, 16, 24, 16)
            textSize = 20f
            isFocusable = true
            isClickable = true
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return ViewHolder(name)
    }

    override fun getItemCount(): Int = guests.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val guest = guests[position]
        holder.name.text = guest.guestName
        holder.name.setOnClickListener { onClick?.invoke(it, holder.adapterPosition, guest) }
    }
}
