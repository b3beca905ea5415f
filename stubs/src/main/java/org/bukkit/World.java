// Stand-in for the server's API: a loaded world, which is a folder of the server holding a level.dat.
package org.bukkit;

import java.io.File;

public class World {
    private final File folder;

    public World(File folder) {
        this.folder = folder;
    }

    public String getName() {
        return folder.getName();
    }

    public File getWorldFolder() {
        return folder;
    }
}
