/*
 * Stand-in for the vendor's .NET EMV SDK (ActiveEMV.dll) that the bridge calls, with the pinpad and
 * the payment platform behind it. The pinpad reads the card given in the system property
 * pinpad.card as PAN=YYMM and times out without one. The platform approves what its rules allow
 * and records each approval in a ledger file in the .activenet folder.
 */
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

public class ActiveEMV {
    private static final String[] DEVICE_FILES = {"EMVConfig", "config", "CAKey", "BINTable"};
    /** Types that refer to an earlier transaction, and the type that one must have. */
    private static final Map<String, String> ORIGINAL_TYPES = Map.of("CAPTURE", "AUTH", "VOID", "SALE", "VOIDOFCREDIT", "CREDITOTHER");
    private static final String NOT_INITIALIZED = "PIN Pad Not Initialized";
    private static final Random random = new Random();

    private static String folder = "";
    private static boolean log = false;

    public static int registerAssemblyHandler(String assembly_folder, boolean log_required) {
        folder = assembly_folder;
        log = log_required;
        return 0;
    }

    public static APDEMVInterfaceApplet.TransactionResponse submitTransaction(APDEMVInterfaceApplet applet, Object transaction_request)
            throws IOException {
        APDEMVInterfaceApplet.TransactionRequest request = (APDEMVInterfaceApplet.TransactionRequest) transaction_request;
        if (log) System.out.println("ActiveEMV request: " + request);
        APDEMVInterfaceApplet.TransactionResponse response = applet.new TransactionResponse();
        response.setCallStatus("0");
        response.setClientTransactionID(request.getClientTransactionID());
        response.setAmount(request.getOrderAmount());
        process(request, response);
        if (log) System.out.println("ActiveEMV response: " + response);
        return response;
    }

    private static void process(APDEMVInterfaceApplet.TransactionRequest request, APDEMVInterfaceApplet.TransactionResponse response)
            throws IOException {
        String type = request.getTransactionType();
        if (type.equals("INIT")) {
            for (String name : DEVICE_FILES) {
                try (Writer out = new FileWriter(folder + name + ".xml")) {
                    out.write("<?xml version=\"1.0\"?>\n<" + name + "/>\n");
                }
            }
            response.setTransactionResultCode("0");
            response.setTransactionMessage("Device initialized");
            return;
        }
        for (String name : DEVICE_FILES) {
            if (!new File(folder + name + ".xml").exists()) {
                decline(response, NOT_INITIALIZED, NOT_INITIALIZED);
                return;
            }
        }
        if (ORIGINAL_TYPES.containsKey(type)) {
            if (!ORIGINAL_TYPES.get(type).equals(ledger().getProperty(String.valueOf(request.getReferenceID())))) {
                decline(response, "Original transaction not found", null);
                return;
            }
        } else {
            String amount = request.getOrderAmount();
            if (!type.equals("SAVE") && !(amount.matches("\\d*\\.?\\d+") && new BigDecimal(amount).signum() > 0)) {
                decline(response, "Invalid amount: " + amount, null);
                return;
            }
            if (!readCard(request, response)) return;
            if (type.equals("SAVE")) response.setAccountID(UUID.randomUUID().toString());
        }
        approve(request, response);
    }

    /** The pinpad: reads the card, or times out. */
    private static boolean readCard(APDEMVInterfaceApplet.TransactionRequest request, APDEMVInterfaceApplet.TransactionResponse response) {
        String card = System.getProperty("pinpad.card", "");
        if (card.isEmpty()) {
            decline(response, "Card not read", "PospadError:Pospad Error Code: 099");
            return false;
        }
        String[] pan_expiry = card.split("=");
        String pan = pan_expiry[0];
        response.setLastFourDigits(pan.substring(pan.length() - 4));
        response.setCCExpYear(pan_expiry[1].substring(0, 2));
        response.setCCExpMonth(pan_expiry[1].substring(2, 4));
        response.setCardType(request.isIsDebitCard() ? "DEBIT" : switch (pan.charAt(0)) {
            case '4' -> "VISA";
            case '5' -> "MASTERCARD";
            case '3' -> "AMEX";
            case '6' -> "DISCOVER";
            default -> "UNKNOWN";
        });
        return true;
    }

    private static void decline(APDEMVInterfaceApplet.TransactionResponse response, String message, String ccg_error) {
        response.setTransactionResultCode("1");
        response.setTransactionMessage(message);
        response.setCCGErrorMessage(ccg_error);
    }

    /** The payment platform's approval, recorded in its ledger. */
    private static void approve(APDEMVInterfaceApplet.TransactionRequest request, APDEMVInterfaceApplet.TransactionResponse response)
            throws IOException {
        response.setTransactionResultCode("0");
        response.setTransactionMessage("APPROVED");
        response.setAMSTransactionID(UUID.randomUUID().toString());
        response.setCCGTransactionId(UUID.randomUUID().toString());
        response.setCCGAUTHCode(String.format("%06d", random.nextInt(1000000)));
        response.setMerchantCTR(receipt(request, response, "MERCHANT COPY"));
        response.setCustomerCTR(receipt(request, response, "CUSTOMER COPY"));
        try (Writer out = new FileWriter(folder + "ledger.properties", true)) {
            out.write(response.getAMSTransactionID() + "=" + request.getTransactionType() + "\n");
        }
    }

    private static Properties ledger() throws IOException {
        Properties ledger = new Properties();
        File file = new File(folder + "ledger.properties");
        if (file.exists()) {
            try (Reader in = new FileReader(file)) {
                ledger.load(in);
            }
        }
        return ledger;
    }

    private static String receipt(APDEMVInterfaceApplet.TransactionRequest request, APDEMVInterfaceApplet.TransactionResponse response,
            String copy) {
        return request.getLocationName() + "\n" + request.getCCAddress() + "\n"
                + request.getLocationCity() + ", " + request.getLocationState() + " " + request.getCCZip() + "\n"
                + request.getTransactionType() + " " + request.getOrderAmount() + "\n"
                + (response.getLastFourDigits() == null ? "" : response.getCardType() + " ************" + response.getLastFourDigits() + "\n")
                + "AUTH CODE: " + response.getCCGAUTHCode() + "\n" + copy;
    }
}
