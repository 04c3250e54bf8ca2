/*
 * Persists the login session in encrypted shared preferences under the keys MPID, TOKEN, NAME and
 * EXPIRED_DATE. Each call opens the store through instance, which returns null when the master key
 * or the store cannot be created; in that case save reports false and load returns null.
 */
package com.example.hotopentv.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.example.hotopentv.model.ClientDetails;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Private Class
 */
class TokenStorage {

    /**
     * commit writes synchronously and returns whether it succeeded, and LoginManager turns false
     * into an error message. session must not be null.
     */
    static boolean saveSession(Context context, ClientDetails session){
        SharedPreferences preferences = instance(context);
        boolean success = false;
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("MPID", session.getMPID());
            editor.putString("TOKEN", session.getToken());
            editor.putString("NAME", session.getMpName());
            editor.putString("EXPIRED_DATE", session.getTokenExpirationDate());
            success = editor.commit();
        }
        return success;
    }

    /**
     * Returns a session even when nothing was saved, with every field empty, so callers test the
     * token or expiration date for emptiness rather than for null.
     */
    static ClientDetails loadSession(Context context){
        SharedPreferences preferences = instance(context);
        ClientDetails clientDetails = null;
        if(preferences != null){
            String mpid = preferences.getString("MPID","");
            String token = preferences.getString("TOKEN","");
            String mpname = preferences.getString("NAME","");
            String expiredDate = preferences.getString("EXPIRED_DATE", "");
            clientDetails = new ClientDetails(token, mpid, mpname, expiredDate);
        }
        return clientDetails;
    }

    private static SharedPreferences instance(Context context) {
        SharedPreferences preferences = null;
        try {
            final String keyLog = "hotSdk";
            // The master key is kept in the Android Keystore and created on first use; later calls
            // reuse the same alias.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            preferences = EncryptedSharedPreferences.create(
                    keyLog,
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return preferences;
    }

}
