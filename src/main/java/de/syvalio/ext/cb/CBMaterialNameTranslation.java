/*
 * Functional interface that receives one translated material name per call, tagged with a language
 * id.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBMaterialNameTranslation {

    void onMaterialNameTranslation(
        int materialNameTranslationId,
        int languageId,
        String name,
        int unused
    );
}
