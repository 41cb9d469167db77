/*
 * Checks the applet as a page sees it: parameters read at load, a file from the code base copied
 * byte for byte into the .activenet folder under the test's home, readiness once started, the
 * request built from the parameters, fresh client ids, and a whole example page run in its own
 * JVM. Each page is built by PageTest.open, whose PARAMS give the values compared here, and what
 * the applet printed is read back from the shared buffer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class APDEMVInterfaceAppletTest extends PageTest {

    @Test
    public void loadReadsParamsAndInstallsWhatTheCodeBaseHolds() throws Exception {
        // A fresh code base holding only log4net.dll, so the test expects both the successful
        // install of that file and a printed FileNotFoundException.
        File code_base = folder.newFolder("codebase");
        Files.write(new File(code_base, "log4net.dll").toPath(), new byte[] {1, 2, 3});
        open(code_base.toURI().toString(), "", "");
        assertTrue(printed(), printed().contains("Param: TerminalNumber=007"));
        assertTrue(printed(), printed().contains("Param: WriteToLog=no"));
        assertTrue(printed(), printed().contains("log4net.dll succesfully installed"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(activenetFile("log4net.dll").toPath()));
        assertTrue(printed(), printed().contains("FileNotFoundException"));
    }

    @Test
    public void nonNumericParamIsReported() throws Exception {
        // AMSPort=443x comes after PARAMS, so it replaces AMSPort=443 in the host's parameter map;
        // the unparsable value is reported and the port is left at 0.
        APDEMVInterfaceApplet applet = (APDEMVInterfaceApplet) open(CODE_BASE, "AMSPort=443x", "").getApplet();
        assertTrue(printed(), printed().contains("Exception parsing params: For input string: \"443x\""));
        assertEquals(0, applet.APDStartTransaction().getPaymentPlatformPort());
    }

    @Test
    public void appletIsReadyOnceStarted() throws Exception {
        open(CODE_BASE, "", "alert('ready: ' + emv.APDIsReady());");
        assertTrue(printed(), printed().contains("ready: true"));
    }

    @Test
    public void startTransactionFillsRequestFromPage() throws Exception {
        APDEMVInterfaceApplet applet = (APDEMVInterfaceApplet) open(CODE_BASE, "", "").getApplet();
        APDEMVInterfaceApplet.TransactionRequest request = applet.APDStartTransaction();
        // List.of boxes the numbers as Integer, so the lists are equal only if the port and
        // timeout getters give values that also box to Integer.
        assertEquals(List.of("Center", "merchant", "secret", "https://localhost/ams", 443, 30, "COM9", 20, 40,
                        "Pool", "1 Main St", "Springfield", "IL", "62701", "007", false),
                List.of(request.getMerchantDescriptor(), request.getMerchantUser(), request.getMerchantPassword(),
                        request.getPaymenytPlatformURL(), request.getPaymentPlatformPort(), request.getPaymentPlatformTimeout(),
                        request.getUSBPortName(), request.getPinpadDataEntryTimeout(), request.getPinpadSwipeCardTimeout(),
                        request.getLocationName(), request.getCCAddress(), request.getLocationCity(), request.getLocationState(),
                        request.getCCZip(), request.getTerminalNumber(), request.isWriteToLog()));
    }

    @Test
    public void clientIdIsNewUuidEachCall() throws Exception {
        open(CODE_BASE, "", "alert(emv.generateClientId()); alert(emv.generateClientId());");
        String[] lines = printed().split("\n");
        // Each alert prints one line and split drops the trailing empty string, so the last two
        // entries are the two ids.
        String first = lines[lines.length - 2];
        String second = lines[lines.length - 1];
        // Lowercase hex with the version digit 4 opening the third group, the form
        // UUID.randomUUID().toString() gives.
        assertTrue(first.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertNotEquals(first, second);
    }

    @Test
    public void examplePageSellsAndLeavingItEndsTheProcess() throws Exception {
        Process browser = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.se",
                "-Djava.awt.headless=false", "-Duser.home=" + home, "-Dpinpad.card=4111111111111111=2812", "-cp", System.getProperty("java.class.path"),
                "AppletHost", "examples/checkout.html").redirectErrorStream(true).start();
        // All output is read to its end before waitFor, so the child cannot stall on a full pipe
        // while the test waits for it to exit.
        String output = new String(browser.getInputStream().readAllBytes());
        assertEquals(0, browser.waitFor());
        assertTrue(output, output.contains("Message: APPROVED\n"));
        // AppletHost.main calls stop() after the page's scripts, so its trace must be the last
        // line.
        assertTrue(output, output.endsWith("stop ()\n"));
    }
}
