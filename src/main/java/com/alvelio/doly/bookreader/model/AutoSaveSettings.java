/*
 * Holds one process-wide auto-save interval, created on the first getInstance call, which
 * ViewerModel reads as seconds when it schedules its auto-save timers.
 */
package com.alvelio.doly.bookreader.model;

    public class AutoSaveSettings {
        /**
         * Defaults to 300 seconds; ViewerModel multiplies the value by 1000 to get milliseconds.
         */
        private double autoSaveInterval = 300.0;
        private static AutoSaveSettings instance = null;

        public static AutoSaveSettings getInstance() {
            if (instance == null) {
                instance = new AutoSaveSettings();
            }
            return instance;
        }

        public double getAutoSaveInterval() {
            return autoSaveInterval;
        }

        public void setAutoSaveInterval(double autoSaveInterval) {
            this.autoSaveInterval = autoSaveInterval;
        }

    }
