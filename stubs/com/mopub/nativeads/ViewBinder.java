// Stand-in for MoPub's ViewBinder and its builder (the ids are not used: no ad is ever drawn).
package com.mopub.nativeads;

public final class ViewBinder {
    private ViewBinder() {
    }

    public static final class Builder {
        public Builder(int layoutId) {
        }

        public Builder mainImageId(int id) { return this; }
        public Builder titleId(int id) { return this; }
        public Builder textId(int id) { return this; }
        public Builder privacyInformationIconImageId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public Builder sponsoredTextId(int id) { return this; }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
