/*
 * Exception for 2D result errors; its protected constructors reach only this package and
 * subclasses, such as the nested HDF5IOException, which carries a message and an optional cause.
 */
package de.syvalio.graph.main.core.data.et;

public class Wufi2DException extends WufiException {

    private static final long serialVersionUID = -5732166672485645010L;

    protected Wufi2DException(final String message) {
        super(message);
    }

    protected Wufi2DException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public static class HDF5IOException extends Wufi2DException {

        private static final long serialVersionUID = 1598821045761412339L;

        public HDF5IOException(final String message) {
            super(message);
        }

        public HDF5IOException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
