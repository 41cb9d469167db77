/*
 * Runs each kind of payment call through the applet from page scripts and checks what PageTest's
 * show helper prints for it: call status, result code, card type, last four digits and user
 * message, joined by single spaces. Pages opened one after another in a test share only the files
 * under the temporary home, such as the device files, the cookie file and the record of earlier
 * approvals, which lets a capture or void on a later page find its original. The card the pinpad
 * reads comes from the pinpad.card system property.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class BridgeTest extends PageTest {
    /**
     * Leaves r and sale as script globals, so text appended after a formatted SALE can reuse them;
     * %s is the amount string exactly as the page passes it.
     */
    static final String SALE = "var r = emv.APDStartTransaction(); r.setOrderAmount('%s'); var sale = r.processAPDPayment(false); show(sale);";

    @Before
    public void giveCard() {
        // System properties outlive a test in this JVM and two tests change this one, so it is set
        // again before each.
        System.setProperty("pinpad.card", "4111111111111111=2812");
    }

    @Test
    public void deviceKeysAreInitializedOncePerCookieAndWhenAFileIsMissing() throws Exception {
        assertTrue(activenetFile("EMVConfig.xml").mkdirs()); // the keys can't be written: init fails, no cookie
        open(CODE_BASE, "", "");
        assertTrue(printed(), printed().contains("Exception from submitTransaction"));
        // With no cookie left by the failed init, the next load tries the keys again.
        assertFalse(new File(home, ".cookies").exists());
        // Removing the empty folder lets the next load write the keys.
        assertTrue(activenetFile("EMVConfig.xml").delete());

        open(CODE_BASE, "", "");
        assertTrue(activenetFile("JNIDotNetBridgeEMV.dll").exists());
        assertTrue(printed(), printed().contains("JNIDotNetBridgeEMV.dll loaded"));
        // The expected folder joins home and .activenet with backslashes, so the assertion holds
        // only if the applet builds its path the same way.
        assertTrue(printed(), printed().contains("Assembly handler location registered: " + home + "\\.activenet\\"));
        assertTrue(printed(), printed().contains("Device keys initialization completed"));
        assertTrue(new File(home, ".cookies").exists());

        // Cleared so that the assertFalse below sees only this third load and not the text of the
        // load that did initialize.
        printed.reset();
        open(CODE_BASE, "", "");
        assertTrue(printed(), printed().contains("activenetAPDEMVInit cookie: activenetAPDEMVInit=1"));
        assertFalse(printed().contains("initialize device keys"));

        // A missing device file makes the applet initialize again even while the cookie is still
        // valid, and the file is written back.
        assertTrue(activenetFile("CAKey.xml").delete());
        open(CODE_BASE, "", "");
        assertTrue(printed(), printed().contains("Missing device configuration files"));
        assertTrue(activenetFile("CAKey.xml").exists());
    }

    @Test
    public void saleByCreditAndDebitCard() throws Exception {
        open(CODE_BASE, "", String.format(SALE, "25.00") + "r.setOrderAmount('7.00'); show(r.processAPDPayment(true));"
                + "alert(sale.getMerchantCTR()); alert(sale.getAmount() + ' ' + sale.getCCGAUTHCode());");
        // Two result lines, credit then debit on the same request, followed by the merchant
        // receipt of the first sale: location, address, city line, type and amount, masked card
        // and auth code.
        assertTrue(printed(), printed().contains("0 0 VISA 1111 APPROVED\n0 0 DEBIT 1111 APPROVED\nPool\n1 Main St\nSpringfield, IL 62701\n"
                + "SALE 25.00\nVISA ************1111\nAUTH CODE: "));
        // (?s) lets .* cross line breaks; the amount and a six-digit auth code come from the
        // second alert.
        assertTrue(printed(), printed().matches("(?s).*MERCHANT COPY\n25.00 \\d{6}\n.*"));
    }

    @Test
    public void authIsCapturedOnALaterPageLoad() throws Exception {
        open(CODE_BASE, "", "var r = emv.APDStartTransaction(); r.setOrderAmount('9.50'); var auth = r.processAPDAuth(); show(auth);"
                + "alert('auth id ' + auth.getAMSTransactionID());");
        // (?s) makes the pattern span the whole output, so replaceFirst keeps only the token after
        // "auth id"; without that line the whole output would come back unchanged.
        String auth_id = printed().replaceFirst("(?s).*auth id (\\S+).*", "$1");
        open(CODE_BASE, "", "var r = emv.APDStartTransaction(); r.setReferenceID('" + auth_id + "'); show(r.processAPDCapture());");
        assertTrue(printed(), printed().contains("0 0 VISA 1111 APPROVED\nauth id "));
        // A capture answers no card type or digits; join turns those empty values into empty
        // strings, which leaves three spaces between "0 0" and APPROVED.
        assertTrue(printed(), printed().endsWith("0 0   APPROVED\n"));
    }

    @Test
    public void refundToAnotherCardAndItsVoidOfCredit() throws Exception {
        // A number starting with 5 is reported as MASTERCARD with 0004 as its last four digits.
        System.setProperty("pinpad.card", "5500000000000004=2701");
        open(CODE_BASE, "", "var r = emv.APDStartTransaction(); r.setOrderAmount('5'); var refund = r.processAPDRefund(false); show(refund);"
                + "var v = emv.APDStartTransaction(); v.setReferenceID(refund.getAMSTransactionID()); show(v.processAPDVoidOfCredit());");
        assertTrue(printed(), printed().contains("0 0 MASTERCARD 0004 APPROVED\n0 0   APPROVED\n"));
    }

    @Test
    public void voidOfSale() throws Exception {
        open(CODE_BASE, "", String.format(SALE, "12.00")
                + "var v = emv.APDStartTransaction(); v.setReferenceID(sale.getAMSTransactionID()); show(v.processAPDVoid(false));");
        assertTrue(printed(), printed().contains("0 0 VISA 1111 APPROVED\n0 0   APPROVED\n"));
    }

    @Test
    public void walletSaveAnswersNewWalletId() throws Exception {
        open(CODE_BASE, "", "var w = emv.APDStartTransaction().processAPDWalletSave(); show(w); alert('wallet ' + w.getAccountID());");
        assertTrue(printed(), printed().matches("(?s).*0 0 VISA 1111 APPROVED\nwallet [0-9a-f-]{36}\n.*"));
    }

    @Test
    public void deviceInitOnDemandWritesTheDeviceFiles() throws Exception {
        AppletHost page = open(CODE_BASE, "", "");
        for (String name : new String[] {"EMVConfig.xml", "config.xml", "CAKey.xml", "BINTable.xml"}) activenetFile(name).delete();
        APDEMVInterfaceApplet applet = (APDEMVInterfaceApplet) page.getApplet();
        assertTrue("0".equals(applet.APDStartTransaction().initializeDevice().getTransactionResultCode()));
        assertTrue(activenetFile("EMVConfig.xml").exists() && activenetFile("BINTable.xml").exists());
    }

    @Test
    public void lostKeysAreInitializedAgainAndTheUserToldToRetry() throws Exception {
        // runScripts then runs the same script again with the same applet after config.xml is
        // gone, so the second sale meets the lost key file.
        AppletHost page = open(CODE_BASE, "", String.format(SALE, "1.00"));
        activenetFile("config.xml").delete();
        page.runScripts();
        assertTrue(printed(), printed().contains("0 1   Device keys initialized, please try again\n"));
        assertTrue(activenetFile("config.xml").exists());
    }

    @Test
    public void pinpadTimesOutWithoutACard() throws Exception {
        System.clearProperty("pinpad.card");
        open(CODE_BASE, "", String.format(SALE, "1.00") + "show(emv.APDStartTransaction().processAPDWalletSave());");
        assertTrue(printed(), printed().contains("0 1   Pinpad Timeout\n0 1   Pinpad Timeout\n"));
    }

    @Test
    public void declinesSayTheirMessage() throws Exception {
        // Traced: -5, 0.00 and an empty amount are each declined with their own text, capturing
        // the last declined sale finds nothing, 3.00 is approved, and capturing that approved sale
        // is refused as well.
        open(CODE_BASE, "", String.format(SALE, "-5") + String.format(SALE, "0.00") + String.format(SALE, "")
                + "var c = emv.APDStartTransaction(); c.setReferenceID(sale.getAMSTransactionID()); show(c.processAPDCapture());"
                + String.format(SALE, "3.00") + "c.setReferenceID(sale.getAMSTransactionID()); show(c.processAPDCapture());");
        assertTrue(printed(), printed().contains("0 1   Invalid amount: -5\n0 1   Invalid amount: 0.00\n0 1   Invalid amount: \n"
                + "0 1   Original transaction not found\n0 0 VISA 1111 APPROVED\n0 1   Original transaction not found\n"));
    }
}
