package de.syvalio.graph.main.plugins;

import de.syvalio.graph.main.plugins.dt.CoreEvent;

/**
 * Listener für alle globalen Ereignisse im Programm
 *
 */
public interface ICoreEventListener {

    /**
     * Es gab ein globales Ereignis
     * @param ce Ereignis
     * @param source Event-Quelle
     */
    void coreEvent(CoreEvent ce, Object source);

}
