package com.alibaba.cloudapi.sdk.client;

/**
 * Stand-in for the API gateway's Android client class HttpApiClient, which the served
 * sdk-core-java does not hold. The served OkHttp3Client does the work: init builds the OkHttp
 * client from the params (scheme, host, app key and secret, TLS settings), and sendSyncRequest /
 * sendAsyncRequest sign and send each request. Async callbacks run on OkHttp's worker thread.
 */
public class HttpApiClient extends OkHttp3Client {
}
