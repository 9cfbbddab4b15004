package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager;

/**
 * Names of request parameters and their fixed values.
 */
public final class Key {
    private Key() {
    }

    public static final class Init {
        private Init() {
        }

        public static final class Parameter {
            private Parameter() {
            }

            /** How the init request compares with the last one sent: first ever, unchanged or changed. */
            public enum Status {
                NEW,
                SAME,
                UPDATE
            }
        }
    }
}
