// Stand-in for the Mod Menu library's ModMenuApi (not the real library): the "modmenu" entrypoint
// type, through which a mod hands over its config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory of the mod's config screen, or null when it has none. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return null;
    }
}
