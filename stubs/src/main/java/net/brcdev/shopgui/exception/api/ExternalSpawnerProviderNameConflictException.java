// Stand-in for ShopGUI+'s API (not the real ShopGUI+).
package net.brcdev.shopgui.exception.api;

public class ExternalSpawnerProviderNameConflictException extends Exception {
    public ExternalSpawnerProviderNameConflictException(String name) {
        super("A spawner provider named " + name + " is already registered");
    }
}
