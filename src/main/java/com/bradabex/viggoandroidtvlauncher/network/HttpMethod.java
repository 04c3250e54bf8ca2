/*
 * Lists the two HTTP request methods: GET and POST.
 */
package com.bradabex.viggoandroidtvlauncher.network;

public enum HttpMethod {

    GET,

    POST

}
