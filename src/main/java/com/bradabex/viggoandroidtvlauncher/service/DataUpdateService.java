/*
 * Refreshes one kind of launcher data: weather, news, messages or message configuration. The kind
 * is named by a string extra, and the data is downloaded from that type's URL. The text is
 * unwrapped, parsed and published through DataManager's live values. It is then saved to the
 * type's config file, a UI refresh is broadcast, and the outcome is reported to the cloud through
 * the data type. A null parse result goes to reportParsingFailure and stops the update. Weather
 * also starts a separate asynchronous forecast request, whose result is posted and saved on its
 * own.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;
import com.bradabex.viggoandroidtvlauncher.importer.MessagesImporter;
import com.bradabex.viggoandroidtvlauncher.importer.WeatherImporter;
import com.bradabex.viggoandroidtvlauncher.legacy.IO;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.Forecast;
import com.bradabex.viggoandroidtvlauncher.network.Downloadable;
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;
import com.bradabex.viggoandroidtvlauncher.object.GuestInfo;
import com.bradabex.viggoandroidtvlauncher.object.MessageConfiguration;
import com.bradabex.viggoandroidtvlauncher.object.MessageObject;
import com.bradabex.viggoandroidtvlauncher.object.News;
import com.bradabex.viggoandroidtvlauncher.object.ReportStatus;
import com.bradabex.viggoandroidtvlauncher.object.UpdatebleDataType;
import com.bradabex.viggoandroidtvlauncher.object.WeatherObject;
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Update Service
 */
public class DataUpdateService extends IntentService {

    /**
     * The extra's value is compared case-insensitively with each data type's name.
     */
    public static final String INTENT_EXTRA_KEY = "dataType";

    private static final String TAG = DataUpdateService.class.getSimpleName();
    private static final String MSG_PARSING_ERROR = "Can't parse downloaded data.";
    /**
     * Downloaded text may be wrapped in an XML root holding a CDATA section; both markers are
     * stripped before parsing.
     */
    private static final String REMOTE_XML_ROOT_PREFIX = "<root><![CDATA[";
    private static final String REMOTE_XML_ROOT_SUFFIX = "]]></root>";

    public DataUpdateService() {
        super("com.bradabex.viggoandroidtvlauncher.service.DataUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.d(TAG, "Service received intent.");

        String dataType = workIntent.getStringExtra(INTENT_EXTRA_KEY);

        // A missing or empty extra returns without any cloud report; a name that matches no type
        // also falls through silently.
        if (StringUtilities.isNullOrEmpty(dataType)) {
            Log.d(TAG, "Extra value is missing or emty.");
            return;
        } else if (dataType.equalsIgnoreCase(UpdatebleDataType.WEATHER.getName())) {
            handleUpdatedData(UpdatebleDataType.WEATHER);
        } else if (dataType.equalsIgnoreCase(UpdatebleDataType.NEWS.getName())) {
            handleUpdatedData(UpdatebleDataType.NEWS);
        } else if (dataType.equalsIgnoreCase(UpdatebleDataType.MESSAGES.getName())) {
            handleUpdatedData(UpdatebleDataType.MESSAGES);
        } else if (dataType.equalsIgnoreCase(UpdatebleDataType.MESSAGES_CONFIG.getName())) {
            handleUpdatedData(UpdatebleDataType.MESSAGES_CONFIG);
        }
    }

    private void handleUpdatedData(UpdatebleDataType dataType) {

        TViiiiApplication app = (TViiiiApplication) getApplicationContext();

        String dataDownloadUrl = dataType.getGetDataUrl(getApplicationContext());
        Log.d(TAG, "Download url : " + dataDownloadUrl);
        // Both the completion flag and a non-null stream are needed below; otherwise the download
        // history is sent to the cloud with a null status.
        Downloadable downloadable = WebClient.getDownloadableFromUrlPersistable(getApplicationContext(), dataDownloadUrl);

        if (downloadable.isCompleted() && downloadable.getDataStream() != null) {
            try {
                String originalData = IO.convertStreamToString(downloadable.getDataStream());

                String rawData = originalData;
                // The suffix is removed only when the prefix is present, and replace strips every
                // occurrence. For example, "<root><![CDATA[{...}]]></root>" becomes "{...}".
                if (rawData.contains(REMOTE_XML_ROOT_PREFIX)) {
                    rawData = rawData.replace(REMOTE_XML_ROOT_PREFIX, "").replace(REMOTE_XML_ROOT_SUFFIX, "");
                }
                // Each case either returns early after reporting a parse failure, or breaks to the
                // shared tail that writes the file, broadcasts a refresh and reports success.
                switch (dataType) {
                    case WEATHER:
                        WeatherImporter importer = new WeatherImporter();
                        WeatherObject ww = null;
                        ww = importer.parseWeather(rawData);
                        if (ww == null) {
                            reportParsingFailure(dataType);
                            return;
                        }

                        Log.i("success", Preferences.INSTANCE.getKeyWifiMac(getApplicationContext()));
                        // postValue is used because this runs on the service's worker thread;
                        // observers get the value later on the main thread.
                        DataManager.INSTANCE.getWeather().postValue(ww);


                        final Gson gson = new Gson();

                        // The forecast call runs on the io scheduler and delivers on the main
                        // thread. This method doesn't wait for it, so the weather update is
                        // reported as successful before the forecast arrives. A forecast error is
                        // only printed and never reaches the cloud report.
                        BradabexApiClient.INSTANCE.getClient(NetUtils.RequestTipe.RX, NetUtils.ConverterTipe.GSON)
                                .getForecast(Preferences.INSTANCE.getKeyWifiMac(getApplicationContext()), "json")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableSingleObserver<Forecast>() {
                                    @Override
                                    public void onStart() {
                                        System.out.println("Started");
                                    }

                                    @Override
                                    public void onSuccess(Forecast forecast) {

                                        try {
                                            Log.i("success", forecast.getForecast().toString());
                                            DataManager.INSTANCE.getForecast().postValue(forecast);
                                            String json = gson.toJson(forecast);

                                            // The path is plain string concatenation, so the
                                            // stored base directory has to end with a separator
                                            // for the file to land inside it.
                                            File w = new File(Preferences.INSTANCE.getKeyBaseDir(getApplicationContext()) + "xmls/forecast.json");
                                            FileOutputStream f = new FileOutputStream(w);
                                            // The stream is closed even when the write fails; any
                                            // exception here is caught and printed below.
                                            try {
                                                f.write(json.getBytes());
                                            } finally {
                                                f.close();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                    }
                                });


                        break;
                    case NEWS:
                        // Only a null result counts as a parse failure; an empty list is posted
                        // like any other.
                        List<News> rssFeeds = JsonOperator.INSTANCE.parseNews(rawData);
                        if (rssFeeds == null) {
                            reportParsingFailure(dataType);
                            return;
                        }
                        DataManager.INSTANCE.getNews().postValue(rssFeeds);
                        break;
                    case MESSAGES:
                        MessagesImporter messagesImporter = new MessagesImporter();
                        Log.d("message11", "rawData = " + rawData);
                        List<MessageObject> messages = messagesImporter.parseMessages(rawData);
                        // An empty list skips the database inserts, list updates and
                        // notifications, but the raw text is still saved and success is still
                        // reported.
                        if (messages == null) {
                            reportParsingFailure(dataType);
                            return;
                        } else if (messages.isEmpty()) {
                            break;
                        } else {
                            Log.d("message11", "messages.get(0).getGuestReservationId() = " + messages.get(0).getGuestReservationId());
                        }
                        DataLayer dl = app.getDataLayer();
                        for (MessageObject message : messages) {
                            Log.d("message11", "id " + message.getId() + " mid " + message.getMessageId());
                            // A message with a reservation id is stored once for that guest.
                            // Otherwise it is stored once per guest returned by GuestUtils, and
                            // not at all when that returns null.
                            if (message.getGuestReservationId() != null) {
                                dl.insertPrivateMessageI18n(message.getI18nContent(), message.getMessageId(),
                                        MessageObject.Type.INCOMING.ordinal(), MessageObject.Status.NOT_READ.ordinal(),
                                        message.getGuestReservationId());
                            } else {
                                GuestInfo[] guestsInfo = GuestUtils.getGuestsInformation(getApplicationContext());
                                if (guestsInfo != null) {
                                    for (GuestInfo aGuestsInfo : guestsInfo) {
                                        dl.insertPrivateMessageI18n(message.getI18nContent(), message.getMessageId(),
                                                MessageObject.Type.INCOMING.ordinal(), MessageObject.Status.NOT_READ.ordinal(),
                                                aGuestsInfo.getGuestReservationId());
                                    }
                                }
                            }
                        }
                        // update new messages list
                        List<MessageObject> newMessages = DataManager.INSTANCE.getNewMessages().getValue();
                        // Appends the parsed messages to a copy of the list currently held. postValue
                        // delivers on the main thread later.
                        if (newMessages != null) {
                            newMessages = new ArrayList<>(newMessages);
                            newMessages.addAll(messages);
                        }
                        DataManager.INSTANCE.getNewMessages().postValue(newMessages);
                        // set messages list
                        DataManager.INSTANCE.getMessagesList().postValue(messages);

                        // Broadcast order: start the messages animation, set the notification
                        // preference, then ask for the new-message popup.
                        Intent startAnimation = new Intent(Settings.INSTANCE.getINTENT_UI_START_MESSAGES_ANIM());
                        sendBroadcast(startAnimation);

                        Preferences.INSTANCE.setNeedToNotificateAboutNewMessages(getApplicationContext(), true);

                        Intent popupIntent = new Intent(Settings.INSTANCE.getINTENT_NEW_MESSAGE_POPUP());
                        sendBroadcast(popupIntent);

                        break;
                    case MESSAGES_CONFIG:
                        MessageConfiguration messageConfiguration = JsonOperator.INSTANCE.parseMessageConfiguration(rawData);
                        if (messageConfiguration == null) {
                            reportParsingFailure(dataType);
                            return;
                        }
                        DataManager.INSTANCE.getMessageConfiguration().postValue(messageConfiguration);
                        break;
                    default:
                        Log.d(TAG, "Unexpected DataType");
                        return;
                }

                // The unwrapped text is saved, not the original download. For weather, this is the
                // weather payload, not the forecast JSON written by the observer.
                IO.writeFile(rawData, dataType.getConfigFilePath(getApplicationContext()));

                Intent refreshUI = new Intent(Settings.INSTANCE.getINTENT_UI_REFRESH());
                sendBroadcast(refreshUI);
            } catch (Exception e) {
                e.printStackTrace();
                dataType.reportToCloud(getApplicationContext(), "IO problem : " + e.getMessage(), null);
                return;
            }
            // Reached only when no case returned early and nothing threw.
            dataType.reportToCloud(getApplicationContext(), "Successfully updated.", ReportStatus.COMPLETED.toString());
        } else {
            Log.d(TAG, "Download problem : " + downloadable.getDownloadHistory().toString());
            dataType.reportToCloud(getApplicationContext(), "Download problem : " + downloadable.getDownloadHistory().toString(), null);
        }
    }

    /**
     * Logs the fixed message and reports it to the cloud with a null status, unlike the COMPLETED
     * status used on success.
     */
    private void reportParsingFailure(UpdatebleDataType dataType) {
        Log.e(TAG, MSG_PARSING_ERROR);
        dataType.reportToCloud(getApplicationContext(), MSG_PARSING_ERROR, null);
    }
}
