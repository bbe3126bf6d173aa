// Stand-in for the Paper API (not the real Paper).
package io.papermc.paper.plugin.configuration;

import java.util.List;

public interface PluginMeta {
    String getName();

    String getVersion();

    String getMainClass();

    List<String> getAuthors();

    String getDescription();
}
