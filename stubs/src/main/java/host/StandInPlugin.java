// Stand-ins for the plug-ins SelviTro looks for (not the real ones): "Vault" registers the in-memory economy,
// "ShopGUIPlus" fires its post-enable event on the first tick after all plug-ins are enabled, and
// "AdvancedEnchantments" only has to be present (its API reads the item).
package host;

import net.brcdev.shopgui.event.ShopGUIPlusPostEnableEvent;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPlugin extends JavaPlugin {
    public static final String VAULT = "Vault";
    public static final String SHOPGUIPLUS = "ShopGUIPlus";
    public static final String ADVANCED_ENCHANTMENTS = "AdvancedEnchantments";

    private final MemoryEconomy economy = new MemoryEconomy();

    public MemoryEconomy getEconomy() {
        return economy;
    }

    @Override
    public void onEnable() {
        if (getName().equals(VAULT)) {
            getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
        } else if (getName().equals(SHOPGUIPLUS)) {
            getServer().getScheduler().runTask(this, () -> getServer().getPluginManager().callEvent(new ShopGUIPlusPostEnableEvent()));
        }
    }
}
