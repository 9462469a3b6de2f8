/*
 * Functional interface that receives one name per call, together with a user id and an instance
 * id.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnMaterialNameTranslation {

    void newMaterialNameTranslation(int userId, int instanceId, String name);
}
