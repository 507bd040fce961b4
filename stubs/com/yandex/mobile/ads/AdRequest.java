/*
 * Stand-in for the ad service's request, which is not served here. It carries nothing.
 */
package com.yandex.mobile.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
