package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/** Attribute sets of the app's own views, in ascending id order as obtainStyledAttributes needs. */
public class StyleableResources {
    public static class styleable {
        /** aspectMode, heightRatio, ratioAnchor, widthRatio. */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    }
}
