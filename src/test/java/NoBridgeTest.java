import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Its own test class, so that its JVM has never loaded the bridge. */
public class NoBridgeTest extends PageTest {

    @Test
    public void paymentWithoutBridgeAnswersCallStatusOneAndThePageGoesOn() throws Exception {
        open(folder.newFolder("empty").toURI().toString(), "",
                "var r = emv.APDStartTransaction(); r.setOrderAmount('1.00'); show(r.processAPDPayment(false)); alert('page goes on');");
        assertTrue(printed(), printed().contains("UnsatisfiedLinkError"));
        assertTrue(printed(), printed().contains("1    \npage goes on\n"));
    }
}
