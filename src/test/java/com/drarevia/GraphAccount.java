/*
 * Implements a JUnit rule whose before copies the data file's whole directory into a temporary
 * folder, starts GraphServer on the copy and makes its access_token current in the SDK and in
 * BaseDrawerActivity; after undoes all three. addFriend, removeFriend and declineFriends rewrite
 * the copy, so the next request sees the change. waitFor and waitForIdle drive Robolectric's
 * paused main looper.
 */
package com.drarevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import stub.graph.GraphServer;

/**
 * The Graph API stand-in on a copy of stubs/graph (or another data file), with its person signed
 * in, so that a test can change the friends between two loads.
 */
class GraphAccount extends ExternalResource {

    private final File source;
    private final TemporaryFolder folder = new TemporaryFolder();
    private GraphServer server;
    File data;

    GraphAccount() {
        this(new File("stubs/graph/account.json"));
    }

    GraphAccount(File source) {
        this.source = source;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        // Copying the whole directory keeps the files that sit beside the data file, and the
        // tests' edits never touch the originals.
        for (File file : source.getAbsoluteFile().getParentFile().listFiles()) {
            Files.copy(file.toPath(), new File(folder.getRoot(), file.getName()).toPath());
        }
        data = new File(folder.getRoot(), source.getName());
        server = new GraphServer(data);
        String token = read().getString("access_token");
        AccessToken.setCurrent(new AccessToken(token));
        // The static field is set from the current token, so screens opened directly, without
        // passing through login, are already signed in.
        BaseDrawerActivity.accessToken = AccessToken.getCurrentAccessToken();
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
        LoginManager.getInstance().logOut();
        BaseDrawerActivity.accessToken = null;
    }

    JSONObject read() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    private void write(JSONObject account) throws Exception {
        Files.write(data.toPath(), account.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    void addFriend(String name) throws Exception {
        JSONObject account = read();
        account.getJSONArray("friends").put(new JSONObject().put("id", name).put("name", name)
                .put("picture", "https://graph.facebook.com/pictures/friend.png"));
        write(account);
    }

    void removeFriend(int index) throws Exception {
        JSONObject account = read();
        account.getJSONArray("friends").remove(index);
        write(account);
    }

    void declineFriends() throws Exception {
        JSONObject account = read();
        account.remove("friends");
        write(account);
    }

    static void waitForIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, while background tasks run on their threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for at most 20 seconds of wall-clock time, idling the main looper each round so
        // posted results are delivered, and sleeps 20 ms between rounds so worker threads can make
        // progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
