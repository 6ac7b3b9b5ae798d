// Stand-in for the FaceTec SDK (not served anywhere): the look of a face-scan session, as plain fields.
package com.facetec.sdk;

public final class FaceTecCustomization {
    public static final class Oval {
        public int strokeColor;
        public int progressColor1;
        public int progressColor2;
    }

    public static final class Guidance {
        public int backgroundColors;
        public int foregroundColor;
        public int buttonBackgroundNormalColor;
        public int buttonBackgroundHighlightColor;
        public int buttonBackgroundDisabledColor;
        public int buttonBorderColor;
        public int buttonTextNormalColor;
        public int buttonTextHighlightColor;
        public int buttonTextDisabledColor;
        public int readyScreenHeaderTextColor;
        public int readyScreenSubtextTextColor;
        public int retryScreenHeaderTextColor;
        public int retryScreenSubtextTextColor;
        public int retryScreenImageBorderColor;
    }

    public static final class Overlay {
        public int backgroundColor;
        public int brandingImage;
        public boolean showBrandingImage;
    }

    public static final class ResultScreen {
        public int backgroundColors;
        public int foregroundColor;
        public int activityIndicatorColor;
        public int resultAnimationForegroundColor;
        public boolean showUploadProgressBar;
    }

    public static final class Frame {
        public int backgroundColor;
        public int borderColor;
        public int borderWidth;
    }

    public static final class Feedback {
        public int backgroundColors;
        public int textColor;
    }

    public final Oval ovalCustomization = new Oval();
    public final Guidance guidanceCustomization = new Guidance();
    public final Overlay overlayCustomization = new Overlay();
    public final ResultScreen resultScreenCustomization = new ResultScreen();
    public final Frame frameCustomization = new Frame();
    public final Feedback feedbackCustomization = new Feedback();
    public final FaceTecCancelButtonCustomization cancelButtonCustomization = new FaceTecCancelButtonCustomization();
    public final FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
}
