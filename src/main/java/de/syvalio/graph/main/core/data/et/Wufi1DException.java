/*
 * Abstract base for errors raised while reading 1D results, with nested subclasses that name the
 * kind of failure: a wrong version, a missing film, a corrupt project, a case problem or an
 * integrity problem. Each constructor passes its message, and its cause where given, up to
 * WufiException.
 */
package de.syvalio.graph.main.core.data.et;

import de.syvalio.graph.plugins.general.HelpID;

public abstract class Wufi1DException extends WufiException {

    private static final long serialVersionUID = -4675242883419825514L;

    protected Wufi1DException(final String message) {
        super(message);
    }

    protected Wufi1DException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public static class WrongVersion extends Wufi1DException {

        private static final long serialVersionUID = 8950964711489709215L;

        public WrongVersion(final String message) {
            super(message);
        }
    }

    public static class NoFilm extends Wufi1DException implements HelpID {

        private static final long serialVersionUID = 294822978583408473L;

        private String helpId;

        /**
         * Uses the help topic "trResultFiles" when the caller gives none.
         */
        public NoFilm(final String message) {
            this(message, "trResultFiles");
        }

        /**
         * The given help id is stored as is and later returned by helpID(), even if it is null.
         */
        public NoFilm(final String message, final String helpId) {
            super(message);
            this.helpId = helpId;
        }

        @Override
        public String helpID() {
            return helpId;
        }
    }

    public static class CorruptProject extends Wufi1DException {

        private static final long serialVersionUID = 294822978586708473L;

        public CorruptProject(final String message) {
            super(message);
        }
    }

    /**
     * Unlike the other nested types, this one and IntegrityException also accept a cause.
     */
    public static class CaseException extends Wufi1DException {

        public CaseException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public CaseException(final String message) {
            super(message);
        }
    }

    public static class IntegrityException extends Wufi1DException {

        public IntegrityException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public IntegrityException(final String message) {
            super(message);
        }
    }
}
