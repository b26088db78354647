/*
 * A closeable entry-processor contract whose EntryRule pairs an action (skip, output, or output by
 * engine) with an optional EntryHandler that exposes a ByteSink result and a release hook.
 */
package app.signing.stream;

import app.storage.mapping.ByteSink;

import java.io.Closeable;

public interface EntryProcessor extends Closeable {

    interface Listener {
    }

    interface EntryHandler {
        void release();

        ByteSink getResult();
    }

    class EntryRule {
        public enum Action {
            SKIP,
            OUTPUT,
            OUTPUT_BY_ENGINE
        }

        public final EntryHandler handler;
        public final Action action;

        /**
         * Leaves handler null, so users of a rule must check for null before using the handler.
         */
        public EntryRule(Action action) {
            this.action = action;
            handler = null;
        }

        public EntryRule(Action action, EntryHandler handler) {
            this.action = action;
            this.handler = handler;
        }
    }
}
