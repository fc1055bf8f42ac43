/* Stand-in for the MoPub SDK, which no registry serves: a load reports its result later on the
   main looper; a loaded banner or native ad shows the word "Ad"; an interstitial reports loaded at
   most once per instance. */
package com.mopub.nativeads;

/** The stand-in's native ad is a plain "Ad" view, so the bound layout and ids are not used. */
public class ViewBinder {

    private ViewBinder() {
    }

    public static class Builder {

        public Builder(int layoutResId) {
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
