/*
 * Stand-in for the ad service's load error, which is not served here.
 */
package com.yandex.mobile.ads;

public class AdRequestError {
}
