/*
 * Names three purchase models, and Price stores one through its purchaseModel field.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public enum PurchaseModel {
    CHECK_OUT,
    TOMORROW,
    AFTER
}
