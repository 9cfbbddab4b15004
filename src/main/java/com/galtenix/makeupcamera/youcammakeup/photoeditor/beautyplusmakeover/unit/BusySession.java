/*
 * Scoped busy marker, closed through try-with-resources or a holder; close throws no checked
 * exception, so callers need no catch.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import com.pf.common.utility.Log;

public interface BusySession extends AutoCloseable {

    BusySession EMPTY = new BusySession() {
        @Override
        public void close() {
            // Empty close
        }
    };

    @Override
    void close();

    public static final class BusySessionHolder implements BusySession {
        private BusySession current;

        /**
         * A session still held is logged as an error and then replaced without being closed, so
         * close the holder first.
         */
        public void setSession(BusySession newSession) {
            if (hasSession()) {
                Log.error("BusySession#Holder", "[set]", new IllegalStateException("Previous session is not closed."));
            }
            this.current = newSession;
        }

        public boolean hasSession() {
            return current != null;
        }

        /**
         * Closes and forgets the held session; a second call does nothing.
         */
        @Override
        public void close() {
            if (hasSession()) {
                current.close();
                current = null;
            }
        }
    }
}
