/* Stand-in for the Google Mobile Ads SDK, which no registry serves: loads report success later on
   the main looper; a loaded banner shows the word "Ad"; an interstitial reports loaded at most once
   per instance. */
package com.google.android.gms.ads.search;

/** The query is accepted and not used: the stand-in serves every request the same ad. */
public class SearchAdRequest {

    private SearchAdRequest() {
    }

    public static class Builder {

        public Builder setQuery(String query) {
            return this;
        }

        public SearchAdRequest build() {
            return new SearchAdRequest();
        }
    }
}
