package com.selvitro.constructors;

import java.util.List;

/**
 * Display name and lore of one mob's spawner item, as read from spawner-names.yml. The name is null
 * when the file gives none, and the lore is empty then.
 */
public class SpawnerDisplayData {
    private final String name;
    private final List<String> lore;

    public SpawnerDisplayData(String name, List<String> lore) {
        this.name = name;
        this.lore = lore;
    }

    public String getName() {
        return name;
    }

    public List<String> getLore() {
        return lore;
    }
}
