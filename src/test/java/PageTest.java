/*
 * Gives each test a fresh TemporaryFolder whose home subfolder is set as user.home, and sends
 * System.out and System.err to one buffer until the test ends. open turns PARAMS, extra parameters
 * and a script into an HTML page, loads it through AppletHost, which calls init() and start(), and
 * then runs the script, so the script always meets a started applet.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Opens pages of the tests' own in the browser stand-in, with its own user.home, and keeps what they print. */
public abstract class PageTest {
    /**
     * Entries are split on commas and then on the first '=', so a value may hold '=' but never a
     * comma.
     */
    static final String PARAMS = "MerchantDescriptor=Center,MerchantUser=merchant,MerchantPassword=secret,"
            + "AMSURL=https://localhost/ams,AMSPort=443,AMSTimeout=30,USBPortName=COM9,PinpadDataEntryTimeout=20,"
            + "PinpadSwipeCardTimeout=40,CardAcceptorName=Pool,TerminalLocationAddress=1 Main St,TerminalLocationCity=Springfield,"
            + "TerminalLocationState=IL,TerminalLocationZIP=62701,TerminalNumber=007,WriteToLog=no";
    static final String CODE_BASE = new File("target/classes").toURI().toString();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * One autoflushing buffer for both streams keeps output and errors in the order they were
     * printed.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    String home;

    @Before
    public void capture() {
        home = folder.getRoot() + "/home";
        System.setProperty("user.home", home);
        PrintStream stream = new PrintStream(printed, true);
        System.setOut(stream);
        System.setErr(stream);
    }

    @After
    public void restore() {
        System.setOut(out);
        System.setErr(err);
    }

    /** Loads a page holding the applet with PARAMS and then extra_params, then runs the script; later params win. */
    AppletHost open(String code_base, String extra_params, String script) throws Exception {
        StringBuilder html = new StringBuilder("<applet code=\"APDEMVInterfaceApplet.class\" name=\"emv\" codebase=\"" + code_base + "\">\n");
        // With extra_params empty the joined text ends in a comma; split drops the trailing empty
        // string and the length check skips any entry without '='.
        for (String param : (PARAMS + "," + extra_params).split(",")) {
            String[] name_value = param.split("=", 2);
            if (name_value.length == 2) html.append("<param name=\"" + name_value[0] + "\" value=\"" + name_value[1] + "\">\n");
        }
        html.append("</applet>\n<script>\nvar emv = document.emv;\n"
                + "function show(r) { alert([r.getCallStatus(), r.getTransactionResultCode(), r.getCardType(), r.getLastFourDigits(), r.getUserErrorMessage()].join(' ')); }\n" + script + "\n</script>\n");
        File page = folder.newFile();
        Files.writeString(page.toPath(), html);
        AppletHost host = AppletHost.load(page.getPath());
        host.runScripts();
        return host;
    }

    String printed() {
        return printed.toString();
    }

    File activenetFile(String name) {
        // On a system whose separator is '/', these backslashes stay inside a single file name
        // that sits in the temporary root beside the home folder.
        return new File(home + "\\.activenet\\" + name);
    }
}
