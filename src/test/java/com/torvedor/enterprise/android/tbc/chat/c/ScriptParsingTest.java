/*
 * Tests the path an episode script takes from the stub server to parsed scenes. Scripts reach
 * SceneParserTask as files holding the encrypted ASCII text that the server serves or that its
 * encryptScript produces. parseFile runs the task on the test thread, requires errors to be
 * present exactly when the caller expects them, and returns the scene list. The expected numbers
 * of scenes and conversations come from counting "<scene " and "<item " in the plain XML. Other
 * checks cover the exact error lines for a broken script, the empty result of decrypting
 * non-script text, and an ImageBubble's secondary media surviving a Gson round trip.
 */
package com.torvedor.enterprise.android.tbc.chat.c;

import com.google.gson.Gson;
import com.torvedor.enterprise.android.tbc.common.utils.crypto.XmlDecryptionHelper;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.models.chat.AbstractConversation;
import com.torvedor.enterprise.android.tbc.models.chat.ChatBubble;
import com.torvedor.enterprise.android.tbc.models.chat.FullScreenConversation;
import com.torvedor.enterprise.android.tbc.models.chat.ImageBubble;
import com.torvedor.enterprise.android.tbc.models.chat.Position;
import com.torvedor.enterprise.android.tbc.models.chat.Scene;
import com.torvedor.enterprise.android.tbc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Episode scripts as the replacement server serves them: decrypted by XmlDecryptionHelper and read
 * by SceneParserTask through XmlObjectParser; a broken script giving collected errors; and an image
 * bubble through its JSON form.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptParsingTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets a newly started server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Calls the task's background step directly on the calling thread, so no executor or looper
     * idling is needed; the file path is its only argument. The error holder's message is the
     * assertion text, so a failing check prints every collected error. expectErrors must match
     * hasErrors exactly: false fails on any error, and true fails on a clean parse.
     */
    private ArrayList<Scene> parseFile(File file, boolean expectErrors) {
        @SuppressWarnings("unchecked")
        XmlResult<ArrayList<Scene>> result =
                (XmlResult<ArrayList<Scene>>) new SceneParserTask().doInBackground(new String[]{file.getPath()});
        assertNotNull(result);
        XmlErrorHolder errors = result.getContext();
        assertEquals(errors.toMessage(), expectErrors, errors.hasErrors());
        return result.getValue();
    }

    /**
     * Counts non-overlapping matches, so count("<scene a><scene b>", "<scene ") is 2, and it is 0
     * when nothing matches. The trailing space in the patterns used below keeps the "<scenes>"
     * root from being counted as a scene.
     */
    private static int count(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    @Test
    public void servedScriptIsDecryptedAndParsedIntoScenes() throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL(server.baseUrl() + "/scripts/ep-midnight-1.xml").openConnection();
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at end of stream, and writes only the n bytes each read
            // filled, not the whole 4096-byte buffer.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
        }
        // The body is decoded as US-ASCII, the charset the served encrypted text is written back
        // with below.
        String served = body.toString("US-ASCII");
        String xml = new String(Files.readAllBytes(new File("stubs/server/data/scripts/midnight-ep1.xml").toPath()),
                StandardCharsets.UTF_8);
        // The plain root element must not appear in the served body, so the next check proves that
        // the body was encrypted and that it decrypts to the data file byte for byte.
        assertFalse(served.contains("<scenes"));
        assertEquals(xml, XmlDecryptionHelper.INSTANCE.decrypt(served));

        File file = File.createTempFile("episode", ".xml");
        // The parser is handed the encrypted text, as it would receive a downloaded script, not
        // the plain XML.
        Files.write(file.toPath(), served.getBytes(StandardCharsets.US_ASCII));
        ArrayList<Scene> scenes = parseFile(file, false);
        assertEquals(3, scenes.size());
        Scene first = scenes.get(0);
        assertEquals("s1", first.getId());
        assertEquals(Scene.SceneMeta.FULL_SCREEN, first.getSceneMeta());
        assertEquals(Scene.Transition.FADE, first.getTransition());
        // The cast fails the test if the first conversation of scene s1 is of any other type.
        FullScreenConversation opening = (FullScreenConversation) first.getConversations()[0];
        assertEquals("It was past midnight when the first message arrived.", opening.getContent().getValue());
        Scene second = scenes.get(1);
        assertEquals(Scene.Transition.PUSH, second.getTransition());
        ChatBubble bubble = (ChatBubble) second.getConversations()[0];
        assertEquals("s2-1", bubble.getId());
        assertEquals("Mia", bubble.getName().getValue());
        assertEquals("Are you still awake?", bubble.getContent().getValue());
        file.delete();
    }

    @Test
    public void everyServerScriptParsesWithoutErrors() throws Exception {
        // Every file in the server's script directory is checked, with the path taken relative to
        // the working directory.
        File[] scripts = new File("stubs/server/data/scripts").listFiles();
        assertTrue(scripts.length > 0);
        for (File script : scripts) {
            byte[] xml = Files.readAllBytes(script.toPath());
            String text = new String(xml, StandardCharsets.UTF_8);
            File file = File.createTempFile("episode", ".xml");
            // Each raw script is encrypted with the server's own encryptScript, so every file is
            // tested in the form the parser receives.
            Files.write(file.toPath(), server.encryptScript(xml).getBytes(StandardCharsets.US_ASCII));
            ArrayList<Scene> scenes = parseFile(file, false);
            // The script's file name is the failure message, so a mismatch names the file that
            // broke.
            assertEquals(script.getName(), count(text, "<scene "), scenes.size());
            int items = 0;
            for (Scene scene : scenes) {
                items += scene.getConversations().length;
            }
            // The items summed over all parsed scenes must equal the "<item " tags in the XML, so
            // an item dropped without an error still fails the test.
            assertEquals(script.getName(), count(text, "<item "), items);
            file.delete();
        }
    }

    @Test
    public void brokenScriptCollectsErrors() throws Exception {
        // Scene a lacks a meta element. In scene b, items b-1, b-2 and b-3 each break a rule, and
        // only b-4 is well formed. The expected lines below show how each fault is reported.
        String xml = "<scenes>"
                + "<scene id=\"a\"><items><item type=\"text\" style=\"chat\" position=\"left\" id=\"a-1\"><text>Hi</text></item></items></scene>"
                + "<scene id=\"b\"><meta style=\"chat\"/><items>"
                + "<item type=\"text\" style=\"chat\" id=\"b-1\"><text>No side</text></item>"
                + "<item type=\"text\" style=\"shout\" position=\"left\" id=\"b-2\"><text>Loud</text></item>"
                + "<item type=\"sound\" style=\"msg\" position=\"left\" id=\"b-3\"><media type=\"sound\"/></item>"
                + "<item type=\"text\" style=\"chat\" position=\"right\" id=\"b-4\"><text>Fine</text></item>"
                + "</items></scene></scenes>";
        File file = File.createTempFile("broken", ".xml");
        Files.write(file.toPath(), server.encryptScript(xml.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.US_ASCII));
        ArrayList<Scene> scenes = parseFile(file, true);
        // scene a has no meta and is dropped; scene b keeps only its good item
        assertEquals(1, scenes.size());
        assertEquals("b", scenes.get(0).getId());
        assertEquals(1, scenes.get(0).getConversations().length);
        assertEquals("b-4", scenes.get(0).getConversations()[0].getId());

        // The script is parsed a second time to reach the error holder, which parseFile checks but
        // does not return.
        @SuppressWarnings("unchecked")
        XmlResult<ArrayList<Scene>> result =
                (XmlResult<ArrayList<Scene>>) new SceneParserTask().doInBackground(new String[]{file.getPath()});
        String message = result.getContext().toMessage();
        // Six errors: one for scene a, one each for b-1 and b-2, and three for b-3, made up of two
        // from its media element followed by one for the item itself.
        assertEquals(message, 6, result.getContext().getErrors().size());
        // The assertions rely on toMessage giving one error per line in the order the errors were
        // found, so lines[i] is the i-th error.
        String[] lines = message.split("\n");
        assertEquals("<scene id=\"a\"> missing or mismatched: meta", lines[0]);
        assertEquals("<item id=\"b-1\"> missing or mismatched: position (ChatBubble)", lines[1]);
        assertEquals("<item id=\"b-2\"> missing or mismatched: style (Text)", lines[2]);
        assertEquals("<media> missing or mismatched: type", lines[3]);
        assertEquals("<media> missing or mismatched: src", lines[4]);
        assertEquals("<item id=\"b-3\"> missing or mismatched: media (MsgVoice)", lines[5]);
        file.delete();
    }

    @Test
    public void textThatIsNotAScriptDecryptsToNothing() {
        // Input that is not a script yields an empty string rather than an exception.
        assertEquals("", XmlDecryptionHelper.INSTANCE.decrypt("not base64 at all!"));
        assertNull(new XmlResult<String>(null).getValue());
    }

    /**
     * An image bubble made as the parser makes it keeps its secondary media through the JSON form
     * that its serializer writes and its deserializer reads.
     */
    @Test
    public void imageBubbleKeepsItsSecondaryMediaThroughItsJson() {
        // The constructor takes thirteen arguments. Only the strings, the position and the false
        // flag are set; the other arguments are null.
        ImageBubble bubble = new ImageBubble("b1", "a.png", "video", "b.mp4", null, null, null,
                "#FFFFFFFF", Position.LEFT, null, false, null, null);
        // createGson is used instead of a plain Gson, so the model's registered serializer and
        // deserializer are the ones exercised.
        Gson gson = GsonModelsKt.createGson();
        ImageBubble read = gson.fromJson(gson.toJson(bubble), ImageBubble.class);
        assertEquals("video", read.getSecondaryType());
        assertEquals("b.mp4", read.getSecondaryPath());
    }
}
