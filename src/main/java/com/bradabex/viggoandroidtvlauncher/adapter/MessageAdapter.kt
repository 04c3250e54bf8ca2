package com.bradabex.viggoandroidtvlauncher.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import java.text.DateFormat

/**
 * The guest's conversation with the hotel, oldest first in messages. It is shown in a
 * reverse-layout list, so position 0 is the newest message and is drawn at the bottom. Outgoing
 * messages sit on the right, incoming ones on the left, each with its time under the text. Rows
 * are built in code.
 */
class MessageAdapter(var messages: MutableList<MessageObject>) : RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    class ViewHolder(val row: LinearLayout, val text: TextView, val time: TextView) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val text = TextView(parent.context)
        val time = TextView(parent.context).apply { textSize = 12f }
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(16, 8, 16, 8)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            isFocusable = true
            addView(text)
            addView(time)
        }
        return ViewHolder(row, text, time)
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messages[messages.size - 1 - position]
        holder.row.gravity = if (message.type == MessageObject.Type.OUTGOING.ordinal) Gravity.END else Gravity.START
        holder.text.text = message.getLocalizedMessageText(MultilangUtils.getSystemLocale(holder.row.context))
        holder.time.text = message.timeStamp?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(it) } ?: ""
    }

    /** Shows this list (which may be messages itself, after an add). */
    fun update(messages: MutableList<MessageObject>) {
        this.messages = messages
        notifyDataSetChanged()
    }
}
