/*
 * Stand-in for the HMS scan kit's com.huawei.hms.ml.scan.HmsScanAnalyzerOptions (the kit is not
 * served): the options of a picture decode; the stand-in's decoder reads every format ZXing knows.
 */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public static class Creator {
        /**
         * Photo mode is dropped here, whereas the kit's Creator keeps it in the options it builds.
         */
        public Creator setPhotoMode(boolean photoMode) {
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
