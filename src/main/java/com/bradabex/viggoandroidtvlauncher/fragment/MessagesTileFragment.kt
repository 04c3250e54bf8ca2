/*
 * Shows a guest's private messages, lets the guest send new ones, and offers quick-talk templates.
 * On view creation it fills the labels with localized strings and picks a guest reservation id.
 * With one guest the id is taken directly; with several, a dialog lists them. loadMessages then
 * builds a list from the data layer's messages for that id and observes the view model for new
 * messages and templates. Messages without a translation are translated one at a time through the
 * injected API and written back through the data layer. Sending inserts a SENDING record, appends
 * it to the list and hands it, with any chosen template, to a background lambda.
 */
package com.bradabex.viggoandroidtvlauncher.fragment

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doOnTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.MessageAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.MessageGuestAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.QuickTalkAdapter
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.interfaces.TranslationApiInterface
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.MessageTemplate
import com.bradabex.viggoandroidtvlauncher.utilities.DateUtils
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexMessagesTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onTouch
import org.koin.android.ext.android.inject
import java.text.SimpleDateFormat
import java.util.Locale

class MessagesTileFragment : BaseTileFragment() {
    /**
     * Injected through Koin; getTranslation is its only user here.
     */
    private val api: TranslationApiInterface by inject()

    /**
     * Called from onViewCreated, so the view exists by then. Each label's base string comes from
     * resources and goes through StringManager for the current context.
     */
    private fun fillInViews() {
        view!!.findViewById<TextView>(R.id.textView4).text = StringManager.getLocalizedValue(resources.getString(R.string.title_messages_tile), requireContext())
        view!!.findViewById<TextView>(R.id.textView5).text = StringManager.getLocalizedValue(resources.getString(R.string.quick_talk), requireContext())

        view!!.findViewById<TextView>(R.id.message_send_button).text = StringManager.getLocalizedValue(resources.getString(R.string.title_messages_send), requireContext())
                ?.toUpperCase(Locale.getDefault())

        view!!.findViewById<EditText>(R.id.message_input).hint = StringManager.getLocalizedValue(resources.getString(R.string.message), requireContext())

    }

    companion object {
        val TAG = "BradabexMessagesTileView"

        private const val borderStrokeWidth = 5

        private val borderStrokeColor = Color.argb(255, 0, 181, 236)

        private const val borderCornerRadius = 0

        private var olbBackGround: Drawable? = null

        /**
         * Lives in the companion, so all instances of this fragment share it. It stays -1 until
         * the message list first gains focus, then holds the first visible item position.
         */
        private var currentLocation: Int = -1


        private const val HEADER_KEY_MAC = "mac"

        private const val HEADER_KEY_MSG_TXT = "text"

        private const val HEADER_KEY_TEMPLATE_ID = "template-id"

        private const val HEADER_KEY_GUEST_RESERVATION_ID = "reservation-number"

        // 10 seconds in milliseconds
        private val DELAY = 10000L

        /**
         * Shared by every instance. The no-argument Handler binds to the looper of the thread that
         * first touches the companion, and delayed re-enables run on that thread.
         */
        private val timerHandler = Handler()

        private const val REPORTER_STATUS = "INFO"
        private const val REPORT_ID = 7
    }

    /**
     * Holds the quick-talk template whose text was put in the input. The text watcher clears it on
     * any edit, and it is passed along with the outgoing message when sending.
     */
    private var msgTemplateFromTemp: MessageTemplate? = null

    /**
     * Latest configuration from the view model. The touch handler reads its last sender log entry
     * to decide whether input is blocked.
     */
    var messageConfiguration: MessageConfiguration? = null

    /**
     * The guest-selection dialog. It is dismissed when a guest is picked and again in onDestroy.
     */
    var dialog: AlertDialog? = null

    protected override fun getResId(): Int {
        return R.layout.fragment_messages
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillInViews()
        myViewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)
        // A null or empty guest list returns at once, so no messages are loaded and none of the
        // list, input or send listeners are set.
        GuestUtils.getGuestsInformation(context).let { list ->
            if (list == null || list.isEmpty()) {
                return
            }
            // For example, with three guests a dialog lists all three, while with exactly one
            // guest the else branch uses index 0 and loads straight away.
            if (GuestUtils.getGuestsInformation(context).size > 1) {
                view.context?.let { context ->
                    val dialogBuilder = AlertDialog.Builder(context)
                    val inflater = LayoutInflater.from(dialogBuilder.context)
                    val dialogView = inflater.inflate(R.layout.fragment_user_selection_messahes, null)
                    val guestRecycler = dialogView.findViewById<RecyclerView>(R.id.guest_recycler)
                    guestRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    val userData = GuestUtils.getGuestsInformation(guestRecycler.context)
                    val userAdapter = MessageGuestAdapter(userData.toMutableList())
                    // A tap sets the id from the tapped row, marks that guest's messages read,
                    // closes the dialog, then loads the list into the view captured by
                    // onViewCreated.
                    userAdapter.onClick = { _, position, _ ->
                        guestReservationId = userData[position].guestReservationId
                        TViiiiApplication.INSTANCE().dataLayer?.updateMessagesFromNotReadToRead(guestReservationId!!)
                        dialog?.dismiss()
                        loadMessages(view)
                    }
                    guestRecycler.adapter = userAdapter
                    dialogBuilder.setView(dialogView)
                    dialog = dialogBuilder.create()
                    dialog?.show()
                }
            } else {
                guestReservationId = GuestUtils.getGuestsInformation(context)[0].guestReservationId
                TViiiiApplication.INSTANCE().dataLayer?.updateMessagesFromNotReadToRead(guestReservationId!!)
                loadMessages(view)
            }
        }

    }

    private fun translateMessages(messages: List<MessageObject>) {
        // Runs on the main thread without blocking it, trying every message in turn.
        // Each network call runs on Dispatchers.Default but is awaited in turn.
        val locale = MultilangUtils.getSystemLocale(requireContext())
        val language = getPhoneLanguage()
        GlobalScope.launch(Dispatchers.Main) {
            for (message: MessageObject in messages) {
                // Messages that already carry a translation are skipped, so calling this again for
                // the same list only retries the rest.
                if (!message.translatedMessage.isNullOrEmpty()) continue

                Log.e("sssshsjsjsj", "getPhoneLanguage() $language")

                // A message with no localized text for the locale is skipped rather than sent for
                // translation.
                val translatedText = getTranslation(message.getLocalizedMessageText(locale) ?: continue, language)

                // An empty result means the call failed or returned nothing, so nothing is stored
                // and the message stays untranslated for the next attempt.
                if (translatedText.isEmpty()) continue

                TViiiiApplication.INSTANCE().dataLayer?.updatePrivateMessageByIdWithTranslation(message.id, translatedText)
            }
        }
    }

    /**
     * Returns the text of the first translation in the response. Any exception is caught and turns
     * into "", including one from a missing data or translations field. Callers treat "" as
     * failure.
     */
    internal suspend fun getTranslation(message: String, languageCode: String): String = withContext(Dispatchers.Default) {
        Log.i("sssshsjsjsj", "translate : $message")
        Log.d("sssshsjsjsj", "languageCode : $languageCode")

        return@withContext try {
            val result = api.googleCloudTranslate(message, languageCode)
            Log.w("sssshsjsjsj", "result.translatedText($message) : ${result.data?.translations?.get(0)?.translatedText}")
            result.data!!.translations!![0]!!.translatedText ?: ""
        } catch (e: Exception) {
            Log.e("sssshsjsjsj", "translation failed")
            e.message?.let { }
            e.printStackTrace()
            ""
        }

    }

    /**
     * Needs guestReservationId set. It posts the fetched list to DataManager.newMessages, which as
     * a LiveData postValue may be called from any thread, even when the list is null.
     */
    fun loadMessages(view: View) {
        val mess = TViiiiApplication.INSTANCE().dataLayer?.getAllPrivateMessages(guestReservationId!!)
        if (!mess.isNullOrEmpty()) {
            Log.e("sssshsjsjsj", "TRANSLATE!!1")
            translateMessages(mess)
            Log.d("sssshsjsjsj", "mess.size : ${mess.size}")
        }
        DataManager.newMessages.postValue(mess)

        val rvMessages = view.findViewById<RecyclerView>(R.id.message_fragment_mess_recycler)
        // Only DPAD_UP on key release is consumed; it scrolls back by one full list height. Other
        // keys fall through.
        rvMessages.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_UP) {
                rvMessages.scrollBy(0, -rvMessages.height)
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        rvMessages.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The cast holds because the LinearLayoutManager is set just below, before focus
                // can arrive.
                currentLocation = (rvMessages.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
        }
        // The third argument is reverseLayout, so item 0 is drawn at the bottom and later items
        // stack upward.
        val llm = LinearLayoutManager(rvMessages.context, LinearLayoutManager.VERTICAL, true)
        rvMessages.layoutManager = llm
        rvMessages.requestFocus()
        // With a null list no adapter is set. The observer and sendEmailAsync then find no adapter
        // and leave the list unchanged.
        mess?.let { it ->
            val userData = it.toMutableList()
            val messageAdapter = MessageAdapter(userData)
            rvMessages.adapter = messageAdapter
        }
        rvMessages.requestFocus()
        // Each update is translated, stamped, marked read for the current guest, then replaces the
        // adapter contents.
        myViewModel?.messages?.observe(viewLifecycleOwner, Observer { messages ->
            Log.d("MessagesFragment", "messages")
            rvMessages.adapter?.let { it ->
                Log.d("MessagesFragment", "messages adap")
                if (!messages.isNullOrEmpty()) {
                    Log.e("sssshsjsjsj", "TRANSLATE!!2")
                    translateMessages(messages)
                }
                // apply changes each item in place, and the mapped list is dropped. A message with
                // no timestamp gets the current date.
                messages?.map { it.apply { if (it.timeStamp == null) timeStamp = DateUtils.getDateNow() } }
                TViiiiApplication.INSTANCE().dataLayer?.updateMessagesFromNotReadToRead(guestReservationId!!)
                (it as MessageAdapter).update(messages?.toMutableList() ?: ArrayList())
            }
        })

        // Observes with viewLifecycleOwner, so it lives until the view is destroyed.
        myViewModel?.messageConfiguration?.observe(viewLifecycleOwner, Observer { configuration ->
            messageConfiguration = configuration
            // A null configuration or template list gives an empty quick-talk list.
            view.findViewById<RecyclerView>(R.id.quick_talk_list).adapter = QuickTalkAdapter(configuration?.templates ?: listOf()).apply {
                onSelectevListener = object : QuickTalkAdapter.OnSelectevListener {
                    override fun onSelected(messageTemplate: MessageTemplate) {
                        view.findViewById<EditText>(R.id.message_input).setText(messageTemplate.guestContent.getLocalizedText(view.context))
                        // Set after setText, whose change of the text drops the template.
                        msgTemplateFromTemp = messageTemplate
                    }
                }
            }
        })

        val etMessage = view.findViewById<EditText>(R.id.message_input)
        // Editing the text of a chosen template drops the template.
        etMessage.doOnTextChanged { _, _, before, count -> if (before > 0 || count > 0) msgTemplateFromTemp = null }

        etMessage.onTouch { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                val postingStatus = (myViewModel?.messages?.value?.lastOrNull()?.status == MessageObject.Status.SENDING.ordinal)
                // The input is blocked if the newest message is still SENDING, or if the last
                // sender message arrived within DELAY of now. For example, received at 12:00:05
                // with now 12:00:12 gives 12:00:05 > 12:00:02, so it is blocked. Both timestamps
                // are parsed with Settings.DEFAULT_DATE_FORMAT.
                val dateStatus = if (messageConfiguration?.lastSenderMessageLogObj != null)
                    SimpleDateFormat(Settings.DEFAULT_DATE_FORMAT, Locale.getDefault()).parse(messageConfiguration!!.lastSenderMessageLogObj!!.timestampReceived!!).time >
                            SimpleDateFormat(Settings.DEFAULT_DATE_FORMAT, Locale.getDefault()).parse(DateUtils.getStringDateNow()).time - DELAY
                else false
                // Either condition disables the input and drops focus. It is enabled again after
                // DELAY.
                if (postingStatus || dateStatus) {
                    v.isEnabled = false
                    v.clearFocus()
                    timerHandler.postDelayed({ v.isEnabled = true }, DELAY)
                }
            }
            true
        }
        val textSendButton = view.findViewById<TextView>(R.id.message_send_button)
        // Empty input does nothing. Whitespace-only input is cleared but not sent. Other input is
        // stored, shown and sent as typed, untrimmed.
        textSendButton.setOnClickListener {
            val msg = view.findViewById<EditText>(R.id.message_input)?.text
            if (msg.isNullOrEmpty()) {
                return@setOnClickListener
            } else {

                Log.d("message", " text = \"${view.findViewById<EditText>(R.id.message_input).text.trim()}\"")
                if (view.findViewById<EditText>(R.id.message_input).text.trim().isNotEmpty())
                    // msgTemplateFromTemp is read here, before the setText below. Clearing
                    // non-empty text fires the watcher, which resets the template to null.
                    sendEmailAsync(createMessageObject(view.findViewById<EditText>(R.id.message_input).text.toString(), MessageObject.Type.OUTGOING.ordinal), msgTemplateFromTemp)
                view.findViewById<EditText>(R.id.message_input).setText("")
            }
        }
    }

    /**
     * Dismisses the guest dialog so it does not outlive the fragment.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * The adapter is assumed to be a MessageAdapter. A null msgObject skips translation and the
     * list append, but the background lambda still runs with null.
     */
    private fun sendEmailAsync(msgObject: MessageObject?, msgTemplate: MessageTemplate?) {

        msgObject?.let {
            Log.e("sssshsjsjsj", "TRANSLATE!!3")
            // Translation of the outgoing message is started before it is added to the list.
            translateMessages(listOf(msgObject))
        }
        Log.d(BradabexMessagesTileView.TAG, "sendEmailAsync onPreExecute()")
        // make new message
        view?.apply {
            val recView = this.findViewById<RecyclerView>(R.id.message_fragment_mess_recycler)
            // If no adapter was set at load time, the new message is not added to the list here.
            if (recView != null && recView.adapter != null) {
                msgObject?.let {
                    val adapter = recView.adapter as MessageAdapter
                    adapter.messages.add(msgObject)
                    Log.d("MessageAdapter", "messages.last().status ${adapter.messages.last().status}  msgObject ${msgObject.status} ${MessageObject.Status.SENT.ordinal} ${MessageObject.Status.SENDING.ordinal}")
                    adapter.update(adapter.messages)
                }
                recView.adapter!!.notifyDataSetChanged()

                view?.let {
                    val rvMessages = it.findViewById<RecyclerView>(R.id.message_fragment_mess_recycler)
                    rvMessages?.scrollToPosition(0)
                }
            }
        }
        // Runs on Anko's background executor with this fragment, the template and the message.
        // Nothing here waits for its result.
        doAsync {
            Log.d(BradabexMessagesTileView.TAG, "sendEmailAsync doInBackground() msgId=${msgObject?.id} templateId=${msgTemplate?.id}")
            SendEmailAsyncLambda(this@MessagesTileFragment, msgTemplate, msgObject).invoke(this)
        }

    }


    /**
     * Inserts the message as SENDING for the current guest first, then keeps the row id returned
     * by the data layer, narrowed from Long to Int, as the message id. That id is what the
     * translation is later stored under.
     */
    private fun createMessageObject(content: String, msgType: Int): MessageObject {
        var messageObject = MessageObject()
        messageObject.msgText = content
        messageObject.timeStamp = DateUtils.getDateNow()
        messageObject.type = msgType
        messageObject.status = MessageObject.Status.SENDING.ordinal
        messageObject.id = TViiiiApplication.INSTANCE().dataLayer!!.insertPrivateMessage(content, 0, msgType, MessageObject.Status.SENDING.ordinal, guestReservationId!!).toInt()
        return messageObject
    }

    /**
     * Set in onViewCreated from the chosen guest. loadMessages, the observers and
     * createMessageObject all dereference it with !!.
     */
    var guestReservationId: String? = null

    /** The device language without its country part, e.g. "de" for "de_DE". */
    private fun getPhoneLanguage(): String = MultilangUtils.getSystemLocale(requireContext()).substringBefore("_")

}
