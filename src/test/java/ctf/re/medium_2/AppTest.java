/*
 * Exercises the app end to end: each test gets a fresh App on a new Stage, then drives its views
 * by setting node text, firing buttons and reading the message area. Every UI step is wrapped in
 * fx, which queues the work on the FX thread and blocks the test thread until it finishes,
 * returning its value or rethrowing its failure. Navigation goes through go, which types a pane
 * number into goto_text and presses Go. fill and flagOn build on go to set all ten panes and then
 * query one. Pane contents live in the AppState singleton, which persists from one test to the
 * next.
 */
package ctf.re.medium_2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ctf.re.medium_2.controllers.Controller_2;
import ctf.re.medium_2.controllers.Controller_3;
import ctf.re.medium_2.controllers.Controller_4;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the real program: App on a Stage, the views it loads and their controllers, on the FX
 * thread of Monocle's headless platform. The decrypted texts are never printed or asserted on.
 */
class AppTest {

    /**
     * Expected in msg_area after every Go input that is refused.
     */
    private static final String ERROR = "I only accept numbers between 0 and 9, sorry :(";

    /**
     * Replaced before each test by startApp; every node lookup goes through this stage's scene.
     */
    private Stage stage;

    @BeforeAll
    static void startFx() {
        // Platform.startup may run only once per JVM, hence @BeforeAll; the empty runnable is
        // enough because only the running FX thread is needed.
        Platform.startup(() -> { });
    }

    @BeforeEach
    void startApp() throws Exception {
        // Stage creation and App.start must happen on the FX thread, so both run inside fx.
        stage = fx(() -> {
            Stage s = new Stage();
            new App().start(s);
            return s;
        });
    }

    @Test
    void startsOnPaneZeroWithItsState() throws Exception {
        // The singleton may hold values left by earlier tests, so the view is compared with its
        // current contents, not with fixed values.
        AppState state = AppState.getInstance();
        fx(() -> {
            assertEquals("Pane n. 0", this.<Text>node("pane_number").getText());
            assertEquals(state.getSelected(0), this.<CheckBox>node("check_selected").isSelected());
            assertEquals(state.getValue(0), this.<TextField>node("pane_value").getText());
            return null;
        });
    }

    @Test
    void goesToPaneOrRefusesOtherInput() throws Exception {
        fx(() -> {
            go("3");
            assertEquals("Pane n. 3", this.<Text>node("pane_number").getText());
            // Covers a word, an empty string, a negative number and 10, just past 9; each one must
            // leave pane 3 shown and set ERROR.
            for (String input : new String[]{"three", "", "-1", "10"}) {
                go(input);
                assertEquals("Pane n. 3", this.<Text>node("pane_number").getText());
                assertEquals(ERROR, message());
            }
            return null;
        });
    }

    @Test
    void keepsCheckboxAndTextAcrossPanes() throws Exception {
        AppState state = AppState.getInstance();
        fx(() -> {
            // The expected state is the inverse of the current one, because an earlier test may
            // already have toggled the shared checkbox.
            boolean checked = !this.<CheckBox>node("check_selected").isSelected();
            this.<CheckBox>node("check_selected").fire();
            this.<TextField>node("pane_value").setText("kept");
            // Leaving pane 0 and coming back shows that its values survive navigation, both in the
            // view and in AppState.
            go("5");
            go("0");
            assertEquals(checked, this.<CheckBox>node("check_selected").isSelected());
            assertEquals("kept", this.<TextField>node("pane_value").getText());
            assertEquals(checked, state.getSelected(0));
            assertEquals("kept", state.getValue(0));
            return null;
        });
    }

    @Test
    void controller1PrintsToStandardOutput() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush pushes each printed line into the buffer at once.
        System.setOut(new PrintStream(out, true));
        try {
            fx(() -> press("Get flag"));
        } finally {
            // Restoring in finally keeps a failure here from leaving System.out redirected for
            // later tests.
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains("These aren't the droids you're looking for"));
        assertEquals("Can't you see my STDOUT?", fx(this::message));
    }

    @Test
    void controller2HashesWithSha1AndStaysQuietOnMismatch() throws Exception {
        // This is the standard SHA-1 vector for "abc", so hash must return the raw 20-byte digest,
        // shown as 40 hex characters.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                     HexFormat.of().formatHex(new Controller_2().hash("abc")));
        fx(() -> {
            go("1");
            // Seeding the area means unchanged text proves the handler wrote nothing for a wrong
            // input.
            this.<TextArea>node("msg_area").setText("as it was");
            press("Get flag");
            assertEquals("as it was", message());
            return null;
        });
    }

    @Test
    void controller3ChecksSelectionsThenValues() throws Exception {
        // Index i is the text for pane i; fill pairs it with the i-th checkbox flag.
        String[] values = {"xnPf0iuyQ+sU6y7rLEBSsqfK86oNdnA0", "iabytj8X+TNDle43e115rsc/a0PzpiX9", "", "",
                           "0BPfUDeu", "GodioNkd", "", "Now, this is for real", "zhK6Ww==", "please!"};
        fx(() -> {
            fill(values, true, false, false, false, false, false, true, false, true, true);
            assertDecrypted(flagOn("2"));
            // Only pane 1's checkbox differs from the first pattern, and the reply names the
            // selections.
            fill(values, true, true, false, false, false, false, true, false, true, true);
            assertEquals("Check your selections ;)", flagOn("6"));
            // The selections are correct again, but pane 7's text changes, so only the value check
            // can fail.
            values[7] = "Now, this is for fun";
            fill(values, true, false, false, false, false, false, true, false, true, true);
            assertEquals("Your selections are correct, but you should check your values :P", flagOn("2"));
            return null;
        });
    }

    @Test
    void controller4ChecksValuesOnly() throws Exception {
        String[] values = {"qIMvUTZy9vfvBe/Nug2P+GcR3ii4SSMUkXlPRImlLXYQ",
                           "X9wigcADc9TpCDA4aipFNQucj2mmsJB1swK7mAWwqQ==", "", "", "ARIjNEVW", "Z3iJmqu8", "",
                           "I need a flag{", "zd7v8A==", "please}"};
        fx(() -> {
            fill(values, false, true, false, true, false, true, false, true, false, true);
            assertDecrypted(flagOn("3"));
            // A single space instead of an empty string, with the same checkboxes, is enough to
            // fail the value check.
            values[2] = " ";
            fill(values, false, true, false, true, false, true, false, true, false, true);
            assertEquals("You should check your values :P", flagOn("7"));
            return null;
        });
    }

    @Test
    void decryptRoundTripsAndReportsARefusedKey() throws Exception {
        // The string is exactly 16 UTF-8 bytes, a valid AES-128 key.
        byte[] key = "a key of 16 byte".getBytes(StandardCharsets.UTF_8);
        byte[] iv = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
                     (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF, 0x69};
        // Longer than one 16-byte block, so CBC chaining and padding across blocks are exercised.
        byte[] plain = "this test's own data, over one block".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain);
        fx(() -> {
            Controller_3 controller3 = show("view_2");
            assertArrayEquals(plain, controller3.decrypt(encrypted, key));
            // A 5-byte key is not a valid AES length; decrypt must return an empty array and
            // report the failure in msg_area.
            assertArrayEquals(new byte[0], controller3.decrypt(encrypted, new byte[5]));
            assertTrue(message().startsWith("Sorry, I can't decrypt the flag :(\n"));
            Controller_4 controller4 = show("view_3");
            assertArrayEquals(plain, controller4.decrypt(encrypted, key));
            assertArrayEquals(new byte[0], controller4.decrypt(encrypted, new byte[5]));
            assertTrue(message().startsWith("Sorry, I can't decrypt the flag :(\n"));
            return null;
        });
    }

    /** Loads a view into the scene as App.setRoot does, and hands back its controller. */
    private <T> T show(String view) throws IOException {
        // An FXMLLoader instance is used instead of App.setRoot, because only the instance gives
        // access to the controller it created.
        FXMLLoader loader = new FXMLLoader(App.class.getResource(view + ".fxml"));
        stage.getScene().setRoot(loader.load());
        return loader.getController();
    }

    private static void assertDecrypted(String message) {
        assertTrue(message.startsWith("Here's your decrypted text:\n"));
        // Checks that the success text carries no failure message alongside it.
        assertFalse(message.contains("Sorry"));
    }

    /** Goes to each pane in turn and sets its checkbox and text as a user would. */
    private void fill(String[] values, boolean... checked) {
        for (int i = 0; i < values.length; i++) {
            go(String.valueOf(i));
            // fire toggles the box and runs the same handler a click would, so it is called only
            // when the state differs.
            if (this.<CheckBox>node("check_selected").isSelected() != checked[i]) {
                this.<CheckBox>node("check_selected").fire();
            }
            this.<TextField>node("pane_value").setText(values[i]);
        }
    }

    /** Goes to the pane, presses its Get flag and reads the answer. */
    private String flagOn(String pane) {
        go(pane);
        press("Get flag");
        return message();
    }

    private void go(String input) {
        this.<TextField>node("goto_text").setText(input);
        press("Go");
    }

    private Void press(String text) {
        // Only the root's direct children are searched; a button nested deeper, or one with no
        // match, makes orElseThrow throw NoSuchElementException.
        stage.getScene().getRoot().getChildrenUnmodifiable().stream()
             .filter(n -> n instanceof Button b && b.getText().equals(text))
             .map(Button.class::cast).findFirst().orElseThrow().fire();
        // Returning Void lets press serve directly as the Callable handed to fx.
        return null;
    }

    private String message() {
        return this.<TextArea>node("msg_area").getText();
    }

    @SuppressWarnings("unchecked")
    private <T> T node(String id) {
        // lookup returns the first node with that CSS id, or null; the unchecked cast defers any
        // type mismatch to where the caller uses the node.
        return (T) stage.getScene().getRoot().lookup("#" + id);
    }

    private static <T> T fx(Callable<T> task) throws Exception {
        // get rethrows a failure inside the task wrapped in ExecutionException, and throws
        // TimeoutException after 10 seconds instead of hanging the test run.
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get(10, TimeUnit.SECONDS);
    }
}
