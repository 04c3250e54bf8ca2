/*
 * Sends a guest message from the messages tile, off the main thread, through whichever channel the
 * fragment's message configuration selects. Anko's async runs this as a lambda over an
 * AnkoAsyncContext; the subject and body are built first, then the communication type picks a
 * path. DIRECT mails the message over SMTP with the configured credentials, and CLOUD posts form
 * fields to the messages endpoint. Results go back to the fragment through receiver.uiThread.
 */
package com.bradabex.viggoandroidtvlauncher.fragment

import android.util.Log
import android.widget.Toast
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.mail.MailSender
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.MessageTemplate
import com.bradabex.viggoandroidtvlauncher.`object`.UpdatebleDataType
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class SendEmailAsyncLambda(
    private val fragment: MessagesTileFragment,
    private val msgTemplate: MessageTemplate?,
    private val msgObject: MessageObject?
) : (AnkoAsyncContext<MessagesTileFragment>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<MessagesTileFragment>) {
        Log.d("MessagesFragment", "sendEmailAsync doInBackground()")
        val subject = BradabexParamUtils.prepareBradabexText(fragment.context,
            if (msgTemplate == null) fragment.messageConfiguration?.generalSubject else msgTemplate.hotelSubject)
        val text = BradabexParamUtils.prepareBradabexText(fragment.context,
            msgObject?.msgText)
        // A null configuration, a null type or any other type falls through to the empty else
        // branch, so nothing is sent.
        when (fragment.messageConfiguration?.communicationType) {
            MessageConfiguration.CommunicationType.DIRECT -> {
                Log.d("MessagesFragment", "direct")
                // If smtpSettings is null, the let block is skipped and no mail is attempted.
                fragment.messageConfiguration!!.smtpSettings?.let {
                    if (MailSender.sendMail(
                            fragment.context?.applicationContext,
                            it.username,
                            it.password,
                            it.mailHost,
                            it.port,
                            it.isSmtpAuthOn,
                            msgTemplate?.sendTo ?: fragment.messageConfiguration!!.generalSendTo,
                            msgTemplate?.sendCc ?: fragment.messageConfiguration!!.generalCc,
                            subject,
                            text
                        )
                    ) {
                        Log.d("MessagesFragment", "mail sended > true")
                        // Success and failure both post to the UI thread, and uiThread only runs
                        // the block while the fragment is still alive.
                        receiver.uiThread { uiFragment ->
                            uiFragment.activity?.apply {
                            }
                        }
                    } else {
                        Log.d("MessagesFragment", "mail sended > false")
                        receiver.uiThread { uiFragment ->
                            uiFragment.activity?.apply {
                            }
                        }
                    }
                }
            }
            MessageConfiguration.CommunicationType.CLOUD -> {
                Log.d("MessagesFragment", "cloud")
                // The form also carries the device's stored Wi-Fi MAC; if the fragment has no
                // context, the URL is built from a null context and mac is null.
                val postUrl = UpdatebleDataType.MESSAGES.getPostDataUrl(fragment.context?.applicationContext)
                val mac = fragment.context?.let { Preferences.getKeyWifiMac(it) }
                val nameValuePairs: MutableList<NameValuePair?> = ArrayList()
                // With a template, the server receives only its id; otherwise it receives the raw,
                // unprepared message text.
                if (msgTemplate != null) {
                    nameValuePairs.add(BasicNameValuePair("template-id", msgTemplate.id.toString()))
                } else {
                    nameValuePairs.add(BasicNameValuePair("text", msgObject?.msgText))
                }
                nameValuePairs.add(BasicNameValuePair("mac", mac))
                // The reservation number is sent only when the fragment has a non-empty value.
                if(!fragment.guestReservationId.isNullOrEmpty()) {
                    nameValuePairs.add(BasicNameValuePair("reservation-number", fragment.guestReservationId))
                }
                // The first element of the post result is parsed as an integer, and only the value
                // 200 shows the success toast; a non-numeric value throws from toInt.
                if(WebClient.postForResult(fragment.context?.applicationContext, postUrl, nameValuePairs)[0].toInt()==200){
                    Log.d("MessagesFragment", "mail sended > true")
                    receiver.uiThread { uiFragment ->
                        uiFragment.activity?.apply {
                            Toast.makeText(
                                applicationContext,
                                getString(R.string.mail_successfully_sent),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}
