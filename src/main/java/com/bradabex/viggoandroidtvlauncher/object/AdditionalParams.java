/*
 * Carries four provider and account values for an Action and lets them travel inside an Android
 * Parcel. writeToParcel writes providerNumber, packageName, accountNumber and providerName as int,
 * string, long, string, and the Parcel constructor reads them back in that same order. CREATOR
 * calls that constructor to rebuild instances and also allocates typed arrays.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import android.os.Parcel;
import android.os.Parcelable;

public class AdditionalParams implements Parcelable {

    private int providerNumber;
    private String packageName;
    private long accountNumber;
    private String providerName;

    public AdditionalParams() {
    }

    /**
     * accountNumber arrives as an int and is widened into the long field, so this constructor can
     * only set values within int range; setAccountNumber and the parcel path take the full long.
     */
    public AdditionalParams(int providerNumber, String packageName,
                            int accountNumber, String providerName) {
        this.providerNumber = providerNumber;
        this.packageName = packageName;
        this.accountNumber = accountNumber;
        this.providerName = providerName;
    }

    /**
     * Reads must mirror writeToParcel in order and type; swapping two reads would put packageName
     * into providerName or misread the long as an int.
     */
    protected AdditionalParams(Parcel in) {
        providerNumber = in.readInt();
        packageName = in.readString();
        accountNumber = in.readLong();
        providerName = in.readString();
    }

    public static final Creator<AdditionalParams> CREATOR = new Creator<AdditionalParams>() {
        @Override
        public AdditionalParams createFromParcel(Parcel in) {
            return new AdditionalParams(in);
        }

        @Override
        public AdditionalParams[] newArray(int size) {
            return new AdditionalParams[size];
        }
    };

    public int getProviderNumber() {
        return providerNumber;
    }

    public void setProviderNumber(int providerNumber) {
        this.providerNumber = providerNumber;
    }

    public long getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(long accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "AdditionalParams{" +
                "providerNumber=" + providerNumber +
                ", packageName='" + packageName + '\'' +
                ", accountNumber=" + accountNumber +
                ", providerName='" + providerName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(providerNumber);
        dest.writeString(packageName);
        dest.writeLong(accountNumber);
        dest.writeString(providerName);
    }
}
