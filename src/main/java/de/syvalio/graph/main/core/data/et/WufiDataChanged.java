/*
 * Pairs an IWufiData with the one it replaces, so a receiver can reach both the new and the
 * previous data.
 */
package de.syvalio.graph.main.core.data.et;

import de.syvalio.graph.main.core.data.IWufiData;

import java.util.Objects;

public class WufiDataChanged {

    private final IWufiData current;

    private final IWufiData old;

    public WufiDataChanged(IWufiData current, IWufiData old) {
        this.current = current;
        this.old = old;
    }

    public IWufiData getOld() {
        return old;
    }

    public IWufiData getCurrent() {
        return current;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof WufiDataChanged))
            return false;
        WufiDataChanged that = (WufiDataChanged) o;
        // Either side may be null, since Objects.equals and Objects.hash accept null; otherwise
        // each side's own equals decides.
        return Objects.equals(current, that.current) && Objects.equals(old, that.old);
    }

    @Override
    public int hashCode() {
        return Objects.hash(current, old);
    }

}
