/*
 * Lists message templates as focusable rows that show their localized subject and content. It
 * turns a D-pad center press into either a first click or a selection. Pressing down starts a
 * two-second countdown that drains a circular progress bar; if the countdown finishes, the
 * template goes to onSelectevListener. Releasing the key calls onFirstClickListener only when the
 * countdown did not finish, then cancels the timer and hides the bar. bind captures both
 * listeners, so they must be set before rows are bound.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.`object`.MessageTemplate

class QuickTalkAdapter(val messageTemplate: List<MessageTemplate>) :
    RecyclerView.Adapter<QuickTalkAdapter.ViewHolder>() {

    var onSelectevListener: OnSelectevListener? = null
    var onFirstClickListener: OnFirstClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_quick_talk, parent, false)
        // Focusability lets D-pad focus land on the row, so its key listener receives events.
        itemView.isClickable = true
        itemView.isFocusable = true
        itemView.isFocusableInTouchMode = true
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = messageTemplate.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(messageTemplate.get(position), onSelectevListener, onFirstClickListener)
    }

    /**
     * Both callbacks are empty; bind overrides them in an anonymous subclass.
     */
    open class MyCountDownTimer(miliss: Long, countDownInterval: Long) :
        CountDownTimer(miliss, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {

        }

    }

    /**
     * ViewHolder declares its own timer, which shadows this one inside bind.
     */
    var timer: CountDownTimer? = null
    /**
     * Shared by every row, because ViewHolder has no field of its own. Set when a countdown
     * finishes and cleared on key up.
     */
    var isFinished = false

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var timer: CountDownTimer? = null

        fun bind(
            item: MessageTemplate,
            onSelectevListener: OnSelectevListener?,
            onFirstClickListener: OnFirstClickListener?
        ) {
            itemView.findViewById<TextView>(R.id.quick_talk_title)
                .setText(item.guestSubject.getLocalizedText(itemView.context))
            itemView.findViewById<TextView>(R.id.quick_talk_text)
                .setText(item.guestContent.getLocalizedText(itemView.context))
            // Holding the center key for two seconds selects the template; a shorter press counts as a first click
            itemView.setOnKeyListener { v, keyCode, event ->

                Log.d("QuickTalkAdapter", "keyKode = ${keyCode} event ${event}")
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        // Key auto-repeat sends repeated ACTION_DOWN events; the null check keeps
                        // those from restarting the countdown.
                        if (timer == null) {
                            timer = object : MyCountDownTimer(2000, 1) {
                                override fun onTick(millisUntilFinished: Long) {
                                    itemView.findViewById<CircularProgressBar>(R.id.quick_talk_progress)
                                        .progress = (millisUntilFinished / 20).toFloat()
                                }

                                override fun onFinish() {
                                    onSelectevListener?.onSelected(item)
                                    isFinished = true
                                }

                            }
                            timer?.start()
                            itemView.findViewById<CircularProgressBar>(R.id.quick_talk_progress)
                                .setVisibility(View.VISIBLE)
                        }
                    }
                    if (event.action == KeyEvent.ACTION_UP) {
                        if (isFinished == false) {
                            onFirstClickListener?.onFirstClick()
                        }
                        isFinished = false
                        timer?.cancel()
                        timer = null
                        itemView.findViewById<CircularProgressBar>(R.id.quick_talk_progress)
                            .setVisibility(View.GONE)
                    }
                }
                // Returning false leaves the event unconsumed, so default key handling still runs.
                false
            }


        }
    }

    interface OnSelectevListener {
        fun onSelected(messageTemplate: MessageTemplate)
    }

    interface OnFirstClickListener {
        fun onFirstClick()
    }
}
