/*
 * Groups one holder per workout step, each a static nested class so it can be built without a
 * Sport instance. Start, Pause, Resume, Stop and Update carry the same two ints, a session id and
 * a type, so only the class tells one step from another. UpdateResult instead pairs a session id
 * with a distance and a GPS flag.
 */
package com.ralvalia.watch.adapter.model.entity;

/**
 * The watch's workout requests.
 */
public class Sport {
    /**
     * Nothing here checks that a session id is new or unique; callers choose it.
     */
    public static class Start {
        /**
         * The same field appears in every step class, so one id can link the steps of one workout.
         */
        private int sessionId;
        private int type;

        public int getSessionId() {
            return sessionId;
        }

        public void setSessionId(int sessionId) {
            this.sessionId = sessionId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Same shape as Start; no state is kept between steps, so a Pause for an unknown session is
     * still a valid object.
     */
    public static class Pause {
        private int sessionId;
        private int type;

        public int getSessionId() {
            return sessionId;
        }

        public void setSessionId(int sessionId) {
            this.sessionId = sessionId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Same shape as Pause; the order of steps is not enforced by these holders.
     */
    public static class Resume {
        private int sessionId;
        private int type;

        public int getSessionId() {
            return sessionId;
        }

        public void setSessionId(int sessionId) {
            this.sessionId = sessionId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Same shape as the other steps; both ints default to 0 when unset.
     */
    public static class Stop {
        private int sessionId;
        private int type;

        public int getSessionId() {
            return sessionId;
        }

        public void setSessionId(int sessionId) {
            this.sessionId = sessionId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Same shape as the other steps.
     */
    public static class Update {
        private int sessionId;
        private int type;

        public int getSessionId() {
            return sessionId;
        }

        public void setSessionId(int sessionId) {
            this.sessionId = sessionId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Unlike the step classes it has no type; distance is a float with no unit stated in this
     * code.
     */
    public static class UpdateResult {
        private int sessionId;
        private float distance;
        private boolean gpsOpen;

        public int getSessionId() {
            return sessionId;
        }

        public void setSessionId(int sessionId) {
            this.sessionId = sessionId;
        }

        public float getDistance() {
            return distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public boolean isGpsOpen() {
            return gpsOpen;
        }

        public void setGpsOpen(boolean gpsOpen) {
            this.gpsOpen = gpsOpen;
        }
    }
}
