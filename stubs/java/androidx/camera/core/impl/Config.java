/*
 * Stand-in for CameraX (androidx.camera, not served by any registry here): the option keys of its
 * configuration, the part that the app's camera.config accessors read.
 */
package androidx.camera.core.impl;

public interface Config {

    /** A typed configuration key, compared by its id. */
    final class Option<T> {
        private final String id;
        private final Class<?> valueClass;

        private Option(String id, Class<?> valueClass) {
            this.id = id;
            this.valueClass = valueClass;
        }

        public static <T> Option<T> create(String id, Class<?> valueClass) {
            return new Option<>(id, valueClass);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Option && ((Option<?>) o).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }
}
