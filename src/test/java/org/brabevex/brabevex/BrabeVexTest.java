/*
 * Tests the plugin's datapack commands by loading its compiled classes into a stub server rooted
 * in a fresh temporary folder, then typing console lines at it. Each test makes world folders,
 * which a level.dat marks as worlds, and puts files under the plugin's dp folder. It then
 * dispatches a command and checks the replies and the copied files. Replies go into a queue and
 * are polled with a timeout, so a reply sent after dispatch returns is still caught.
 */
package org.brabevex.brabevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrabeVexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every dispatch adds its replies here, so a test must read them in order; a reply left unread
     * would be returned by the next poll.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private File folder;
    private Server server;

    @Before
    public void start() throws Exception {
        folder = tmp.newFolder("server");
        server = new Server(folder);
        // Reads plugin.yml and the main class from target/classes, so the plugin must be compiled
        // first; onEnable runs here, before each test body.
        server.load(new File("target/classes").toURI().toURL());
    }

    private String reply(String line) throws Exception {
        server.dispatch(replies::add, line);
        // Gives null if nothing arrives within five seconds, which then fails the comparing
        // assertion.
        return replies.poll(5, TimeUnit.SECONDS);
    }

    private File file(String path, String text) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void enablingCreatesDp() {
        assertTrue(new File(folder, "plugins/BrabeVex/dp").isDirectory());
    }

    @Test
    public void doDatapacksCopiesTheTreeReplacingFiles() throws Exception {
        file("plugins/BrabeVex/dp/datapacks/pack/data/a.json", "new");
        File copied = file("nether/datapacks/pack/data/a.json", "old");
        // The leading slash is stripped by dispatch, and the older file already at the target is
        // overwritten.
        assertEquals("Datapacks copied to world 'nether'.", reply("/DoDatapacks nether"));
        assertEquals("new", Files.readString(copied.toPath()));
    }

    @Test
    public void doDatapacksRefusals() throws Exception {
        assertEquals("Usage: /DoDatapacks [worldname]", reply("DoDatapacks"));
        tmp.newFolder("other");
        // The folder exists outside the server folder, yet the command reports it missing, so a
        // name leading out of the world container is not accepted.
        assertEquals("World '../other' does not exist.", reply("DoDatapacks ../other"));
        assertEquals("World 'missing' does not exist.", reply("DoDatapacks missing"));
        // The level.dat makes nether a world, but dp has no datapacks folder, so the copy is
        // refused.
        file("nether/level.dat", "");
        assertEquals("No datapacks found in the 'dp' folder.", reply("DoDatapacks nether"));
    }

    @Test
    public void doAllDatapacksSkipsWorld() throws Exception {
        assertEquals("No datapacks found in the 'dp' folder.", reply("DoAlldatapacks"));
        file("plugins/BrabeVex/dp/datapacks/pack/pack.mcmeta", "{}");
        // Only two copy replies and two copied packs are expected for three worlds, so the world
        // named World is skipped; the one-second poll below confirms no third reply comes.
        file("World/level.dat", "");
        file("nether/level.dat", "");
        file("end/level.dat", "");
        server.dispatch(replies::add, "DoAlldatapacks");
        assertTrue(replies.poll(5, TimeUnit.SECONDS).startsWith("Datapacks copied to world"));
        assertTrue(replies.poll(5, TimeUnit.SECONDS).startsWith("Datapacks copied to world"));
        assertTrue(new File(folder, "nether/datapacks/pack/pack.mcmeta").exists());
        assertTrue(new File(folder, "end/datapacks/pack/pack.mcmeta").exists());
        assertEquals(null, replies.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void failedCopyIsReported() throws Exception {
        file("plugins/BrabeVex/dp/datapacks/pack/pack.mcmeta", "{}");
        // A plain file where the datapacks folder should be makes the copy fail.
        file("nether/datapacks", "");
        assertTrue(reply("DoDatapacks nether").startsWith("Error copying datapacks: "));
    }
}
