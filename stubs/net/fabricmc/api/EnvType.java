// Stand-in for Fabric Loader's EnvType (not the real loader): the two sides a game can run as.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
