import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import netscape.javascript.JSObject;

/**
 * Interface between web page scripting and EMV device SDK.
 * Since SDK vendor provide .NET version of SDK this class has native method to perform interop with unmanaged code.
 * Unmanaged library JNIDotNetBridgeEMV.dll should be installed in .activenet subfolder of uses profile.
 */
public class APDEMVInterfaceApplet extends Applet {
    private static final long serialVersionUID = 1L;
    private boolean applet_is_ready = false;

    // tender types
    public static String TENDER_TYPE_CC = "CC_RETAIL";
    public static String TENDER_TYPE_DEBIT_CARD = "DEBIT";
    public static String TENDER_TYPE_WALLET = "WALLET";

    // transaction types
    public static String TRANSACTION_TYPE_SALE = "SALE";
    public static String TRANSACTION_TYPE_CREDIT = "CREDIT";
    public static String TRANSACTION_TYPE_CREDIT_OTHER_CARD = "CREDITOTHER";
    public static String TRANSACTION_TYPE_AUTH = "AUTH";
    public static String TRANSACTION_TYPE_CAPTURE = "CAPTURE";
    public static String TRANSACTION_TYPE_VOID = "VOID";
    public static String TRANSACTION_TYPE_VOIDOFCREDIT = "VOIDOFCREDIT";
    public static String TRANSACTION_TYPE_SAVE = "SAVE";
    /** Transaction type used to initialize the device keys */
    private static String TRANSACTION_TYPE_INIT_DEVICE = "INIT";

    String MerchantDescriptor = "";
    String MerchantUser = "";
    String MerchantPassword = "";
    String PaymenytPlatformURL = "";
    int PaymentPlatformPort = 0;
    int PaymentPlatformTimeout = 0;
    String CommPortName = "";
    boolean E2EEEnabled = true;
    int CommandTimeout = 0;
    int PromptTimeout = 0;
    String LocationName = "";
    String LocationAddress = "";
    String LocationCity = "";
    String LocationState = "";
    String LocationZIP = "";
    String TerminalNumber = "";
    boolean WriteToLog = false;


    /**
     * Loads .net assembly handler used by bridge dll for interop with managed code.
     * @param asseblyFilePath - absolute file path of .activenet folder, ending with a backslash
     * @param logRequired - if <code>true</code> bridge will write output into console
     */
    native int registerAssemblyHandler(String asseblyFilePath, boolean logRequired);

    /**
     * Performs bridge operation of sending <code>transactionRequest</code> to SDK and getting response.
     * The transactionRequest object from <code>this.APDStartTransaction()</code> has to be filled with all parameters.
     * It makes invocation between weakly typed scripting and strong typed java/.net code.
     * @param transactionRequest - request object created in <code>this.APDStartTransaction()</code>
     * @return <code>TransactionResponse</code> object filled with response properties
     */
    native TransactionResponse submitTransaction (Object transactionRequest);

    public TransactionRequest APDStartTransaction() {
        TransactionRequest request = new TransactionRequest();
        request.setMerchantDescriptor(MerchantDescriptor);
        request.setMerchantUser(MerchantUser);
        request.setMerchantPassword(MerchantPassword);
        request.setPaymenytPlatformURL(PaymenytPlatformURL);
        request.setPaymentPlatformPort(PaymentPlatformPort);
        request.setPaymentPlatformTimeout (PaymentPlatformTimeout);
        request.setUSBPortName(CommPortName);
        request.setPinpadDataEntryTimeout(CommandTimeout);
        request.setPinpadSwipeCardTimeout(PromptTimeout);
        request.setLocationName(LocationName);
        request.setCCAddress(LocationAddress);
        request.setLocationCity(LocationCity);
        request.setLocationState(LocationState);
        request.setCCZip(LocationZIP);
        request.setTerminalNumber(TerminalNumber);
        request.setWriteToLog(WriteToLog);
        return request;
    }

    /**
     * Returns <code>true</code> once the applet has been started.
     */
    @SuppressWarnings("unused")
    public boolean APDIsReady() {
        return applet_is_ready;
    }

    @Override
    /**
     * Initialization routines executed when interface is loaded into memory.
    */
    public void init() {
        showStatus("Initializing applet emv...");

        java.net.URL code_base = getCodeBase();
        System.out.println("Code base: " + code_base);
		String java_home = System.getProperty("java.home");
		System.out.println("Java.home: " + java_home);
        String user_home = System.getProperty("user.home");
        System.out.println("User.home: " + user_home);
        String activenet_home = user_home + "\\.activenet";
        System.out.println("Classloader: " + getClass().getClassLoader());

        try {
            // initialize data/paramters from the html param tags
            MerchantDescriptor = getParameter ("MerchantDescriptor");
            MerchantUser = getParameter ("MerchantUser");
            MerchantPassword = getParameter ("MerchantPassword");
            PaymenytPlatformURL = getParameter ("AMSURL");
            PaymentPlatformPort = Integer.parseInt (getParameter ("AMSPort"));
            PaymentPlatformTimeout = Integer.parseInt (getParameter ("AMSTimeout"));
            CommPortName = getParameter("USBPortName");
            CommandTimeout = Integer.parseInt (getParameter ("PinpadDataEntryTimeout"));
            PromptTimeout = Integer.parseInt (getParameter ("PinpadSwipeCardTimeout"));
            LocationName = getParameter ("CardAcceptorName");
            LocationAddress = getParameter ("TerminalLocationAddress");
            LocationCity = getParameter ("TerminalLocationCity");
            LocationState = getParameter ("TerminalLocationState");
            LocationZIP = getParameter ("TerminalLocationZIP");
            TerminalNumber= getParameter("TerminalNumber");
            WriteToLog = getParameter("WriteToLog").equalsIgnoreCase ("yes");
        } catch (Exception e) {
            System.err.println ("Exception parsing params: " + e.getMessage());
        }

        try {
            // download bridge dll and sdk dlls
        	String dll_file = "JNIDotNetBridgeEMV.dll";
        	String bridge_dll = activenet_home + "\\" + dll_file;
            File dll_target = new File(bridge_dll);
            if(!installFile(code_base, dll_file, dll_target)) {
                // TODO: change to alert
            }
        	dll_file = "ActiveEMV.dll";
            dll_target = new File(activenet_home + "\\" + dll_file);
            if(!installFile(code_base, dll_file, dll_target)) {
                // TODO: change to alert
            }
        	dll_file = "log4net.dll";
            dll_target = new File(activenet_home + "\\" + dll_file);
            if(!installFile(code_base, dll_file, dll_target)) {
                // TODO: change to alert
            }
            dll_file = "B2DrvIngenicoCPX.dll";
            dll_target = new File(activenet_home + "\\" + dll_file);
            if(!installFile(code_base, dll_file, dll_target)) {
                // TODO: change to alert
            }
            dll_file = "PTxCore.dll";
            dll_target = new File(activenet_home + "\\" + dll_file);
            if(!installFile(code_base, dll_file, dll_target)) {
                // TODO: change to alert
            }
            dll_file = "Nst.dll";
            dll_target = new File(activenet_home + "\\" + dll_file);
            if(!installFile(code_base, dll_file, dll_target)) {
                // TODO: change to alert
            }
        	dll_file = "ActiveEMV.dll.config";
            dll_target = new File(activenet_home + "\\" + dll_file);
            if(!installFile(code_base, (WriteToLog) ? dll_file : "ActiveEMVDisableLog.dll.config", dll_target)) {
                // TODO: change to alert
            }

            try {
	            System.load(bridge_dll);
	            System.out.println(bridge_dll + " loaded");
            } catch (Throwable e) {
            	System.out.println("Exception loading " + bridge_dll + ": " + e.getMessage());
            	return;
            }
            registerAssemblyHandler(activenet_home + "\\", WriteToLog);
            System.out.println("Assembly handler location registered: " + activenet_home + "\\");

            /*
             * client cookie to indicate that applet was initialized with keys and configuration files
             * for device was download and installed to .activenet
             */
            String apd_init_cookie_name = "activenetAPDEMVInit";

            // use java script access to read the cookie
            JSObject doc = null;
            // track cookie
            boolean have_cookie = false;
            try {
                JSObject browser = JSObject.getWindow(this);
                doc = (JSObject) browser.getMember("document");
        		String cookie_value = (String)doc.getMember("cookie"); // javascript document.cookie
                System.out.println(apd_init_cookie_name + " cookie: " + cookie_value);
        		if(cookie_value != null && cookie_value.length() > 0) {
        			String cookies[] = cookie_value.split(";");
        			for(String cookie:cookies) {
            			int eq_index = cookie.indexOf("=");
            			if(eq_index >= 0 && cookie.substring(0, eq_index).trim().equals(apd_init_cookie_name)) {
            				if(cookie.substring(eq_index + 1).length() > 0) { // cookie has some value
                                have_cookie = true;
            				}
                            break;
            			}
        			}
        		}
                if(!have_cookie) {
                    System.out.println("Valid cookie " + apd_init_cookie_name + " not found ... reinitializing device keys...");
                }

            } catch (Exception e) {
                System.out.println("Exception checking for initialization cookie..." + e.getMessage());
            }

            // if device keys was already downloaded check that configuration files was in place
            boolean have_device_config_files = false;
            if(have_cookie) {
                try {
                    if((new File(activenet_home + "\\EMVConfig.xml")).exists() &&
                            (new File(activenet_home + "\\config.xml")).exists() &&
                            (new File(activenet_home + "\\CAKey.xml")).exists() &&
                            (new File(activenet_home + "\\BINTable.xml")).exists()) {
                        have_device_config_files = true;
                    } else {
                        System.out.println("Missing device configuration files in "
                                + activenet_home + " ... reinitializing device keys...");
                    }
                } catch (Throwable e) {
                    System.out.println("Exception checking for device key files..." + e.getMessage());
                }
            }

            if(!have_cookie || !have_device_config_files) {
                if(initDeviceKeys() && !have_cookie && doc != null) {
                    // set cookie to expire tomorrow
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    c.add(Calendar.DATE, 1);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    String data = apd_init_cookie_name + "=1; path=/; expires=" + c.getTime().toString();
                    doc.setMember("cookie", data);
                }
            }
            showStatus("Initialization completed");
		} catch (Throwable th) { // need to capture errors in sdk method invocation
			System.err.println("Init error: " + th);
		}
    }

    /**
     * Asks the SDK to initialize the device keys.
     * @return <code>true</code> if successfully init device, <code>false</code> otherwise
     */
    boolean initDeviceKeys() {
        try {
            TransactionRequest request = APDStartTransaction();
            System.out.println("Requesting ActiveEMV library to initialize device keys...");
            TransactionResponse response = request.initializeDevice();
            if(response.TransactionResultCode != null && response.TransactionResultCode.equals("0")) {
                System.out.println("Device keys initialization completed");
                return true;
            }
            System.out.println("Device keys initialization error: "
                    + response.TransactionResultCode + "; Message: "
                    + response.TransactionMessage + ";CCGErrorMessage:" + response.CCGErrorMessage);
        } catch(Exception ex) {
            System.out.println("Exception initializing device keys: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Copies a file from code base url/location to specified local <code>dest_file</code>.
     * @param code_base - url of server from where the applet was loaded
     * @param source_file_name - name of file relative to the code base
     * @param dest_file - absolute local path of destination file
     * @return <code>true</code> if file was copied successfully, <code>false</code> otherwise.
     */
	boolean installFile(java.net.URL code_base, String source_file_name, File dest_file) {
		try {
	        URL source_url = new URL(code_base, source_file_name);
	        showStatus("Installing " + source_url.toString() + " to " + dest_file.getCanonicalPath() + "...");
            dest_file.getParentFile().mkdirs();
	        URLConnection connection = source_url.openConnection();
	        try (InputStream input_stream = connection.getInputStream();
	                FileOutputStream fos = new FileOutputStream (dest_file)) {

	            int count = 0;
	            byte buff[] = new byte [8192];

	            BufferedInputStream in = new BufferedInputStream (input_stream, buff.length);
	            BufferedOutputStream out = new BufferedOutputStream (fos, buff.length);
	            while ((count = in.read (buff, 0, buff.length)) != -1) {
	                out.write(buff, 0, count);
	            }
	            in.close ();
	            out.close ();
	        }
	        System.out.println(source_file_name + " succesfully installed");
	        return true;
		} catch (Exception exc) {
            showStatus("Exception installing file: " + exc);
        }
		return false;
	}

	@SuppressWarnings("unused")
        private boolean initServer () {
        try {
	        AccessController.doPrivileged (new PrivilegedAction<String>() {
	            public String run () {
	                try {
	                	initDeviceKeys();
	                } catch (Exception ex) {
	                    System.err.println ("Exception initializing server connection: " + ex.toString());
	                }
	                return ("");
	                }
	        });
        } catch (Exception ex2) {
            return (false);
            } // try
        return (true);
        }


	@Override
    public String getParameter(String name) {
        String value = super.getParameter(name);
        if(name.toLowerCase().indexOf("password") < 0)
        	System.out.println("Param: " + name + "=" + value);
        return value;
    }

    public void stop () {
        System.err.println ("stop ()");
        System.exit (0);
        } // stop

    @Override
    public void start() {
        applet_is_ready = true;
        System.err.println ("start ()");
        } // start

    @Override
    public void showStatus(String str) {
    	System.out.println(str);
        super.showStatus(str);
        } // showStatus

    /**
     * @return UUID v.4
     */
    public String generateClientId () {
        return (UUID.randomUUID().toString());
        } // uid

    /**
     * Class used as interface between scripting and .NET as transaction request.
     * All methods should be public and weakly typed to avoid invocation errors
     * through bridge methods where scripting call .net.
     */
    public class TransactionRequest
        {
        /**
         * Transaction identifier of payment process
         */
        private String TransactionId = "";
        /**
         * Identifier from previous transaction to link refunds/voids operations
         */
        private String RefTransactionId = "";
        /**
         * Internal transaction ID
         */
        private String ClientTransactionId = "";
        /**
         * Transaction type e.g.: SALE
         */
        private String TransactionType = "";
        /**
         * Type of payment which can be CC_RETAIL, DEBIT, WALLET
         */
        private String TenderType = "";
        /**
         * Formatted as decimal amount value of payment without dollar sign and comma separators
         */
        private String Amount = "0";
        /**
         * Card type
         */
        private String CardType = "";
        /**
         * Text that will be shown in statement for transaction
         */
        private String OrderDescriptor = "";
        /**
         * Order ID (optional for internal bookkeeping)
         */
        private String OrderId = "";

        /**
         * Merchant Account Descriptor
         */
        private String MerchantDescriptor = "";
        /**
         * Payment platform account user
         */
        private String MerchantUser = "";
        /**
         * Payment platform account password
         */
        private String MerchantPassword = "";

        /**
         * PaymentPlatform url for request/response messages
         */
        private String PaymenytPlatformURL = "";
        /**
         * PaymentPlatform Port for request/response messages
         */
        private int PaymentPlatformPort = 0;
        /**
         * Timeout when performing transactions with payment platform
         */
        private int PaymentPlatformTimeout = 0;

        /**
         * Merchant number
         */
        private String MerchantNumber = "";
        /**
         * Client number
         */
        private String ClientNumber = "";

        /**
         * Set true for manual entry of card on pinpad
         */
        private boolean IsManualEntry = false;
        /**
         * Account ID for wallet payments
         */
        private String AccountId = "";

        /**
         * Forces reversal advice, for testing
         */
        private boolean ForceReversalAdviseForTest = false;

        /**
         * Must be always set true for debit transacion, it opens PIN
         */
        private boolean IsDebitCard = false;

        /**
         * Payment device issuer
         */
        private String PaymentDeviceIssuerString = "Paymentech";
        /**
         * Payment device type, e.g. IPP320
         */
        private String PaymentDeviceTypeString = "IPP320";
        /**
         * Unattended mode flag
         */
        private boolean IsUnattended = false;

        /**
         * Input parameter for setting the COM Port name
         */
        private String CommPortName = "";
        /**
         * Maximum number of swipes
         */
         private int MaxSwipes= 0;
        /**
         * Display tip message or not
         */
        private boolean PromptForTip = false;
        /**
         * Indicate flag for enable/disable encryption, default value true
         */
        private boolean E2EEEnabled = true;
        /**
         * Pinpad data entry timeout
         */
        private int CommandTimeout = 10;
        /**
         * Pinpad swipe card timeout
         */
        private int PromptTimeout = 10;
        /**
         * Pinpad PIN entry timeout
         */
        private int PINEntryTimeout = 10;

        /**
         * Terminal location name
         */
        private String LocationName = "";
        /**
         * Terminal location address
         */
        private String LocationAddress = "";
        /**
         * Terminal location city
         */
        private String LocationCity = "";
        /**
         * Terminal location state
         */
        private String LocationState = "";
        /**
         * Terminal location zip
         */
        private String LocationZIP = "";

        /**
         * Terminal number
         */
        private String TerminalNumber = "";
        /**
         * User control prompts language
         */
        private String Language = "";
        /**
         * Cached object
         */
        private String CachedObject = "";
        /**
         * Indicates that input and output params/message should be logged into system output
         */
        private boolean WriteToLog = false;


        /**
         * Special operation to initialize the device keys
         * @return
         * <code>TransactionResponse</code> object with property <code>TransactionResultCode</code> == "0"
         * for successful result.
         */
        public TransactionResponse initializeDevice() {
            setTransactionType(TRANSACTION_TYPE_INIT_DEVICE);
            return doSubmitTransaction ();
        }

        /**
         * Processes a sale payment (normal payments or debit cards)
         * @return
         * <code>TransactionResponse</code> object
         */
        public TransactionResponse processAPDPayment(boolean is_debit_card) {
            setIsDebitCard(is_debit_card);
            setTransactionType(TRANSACTION_TYPE_SALE);
            return doSubmitTransaction ();
        }

        public TransactionResponse processAPDAuth(){
        	setTransactionType(TRANSACTION_TYPE_AUTH);
            return doSubmitTransaction();
        }

        public TransactionResponse processAPDCapture(){
        	setTransactionType(TRANSACTION_TYPE_CAPTURE);
            return doSubmitTransaction();
        }

        public TransactionResponse processAPDRefund(boolean is_debit_card){
        	setIsDebitCard(is_debit_card);
            setTransactionType(TRANSACTION_TYPE_CREDIT_OTHER_CARD);
            return doSubmitTransaction();
        }

        public TransactionResponse processAPDVoid(boolean is_debit_card){
        	setIsDebitCard(is_debit_card);
            setTransactionType(TRANSACTION_TYPE_VOID);
            return doSubmitTransaction();
        }

        public TransactionResponse processAPDVoidOfCredit(){
        	setTransactionType(TRANSACTION_TYPE_VOIDOFCREDIT);
            return doSubmitTransaction();
        }

        public TransactionResponse processAPDWalletSave(){
        	setTransactionType(TRANSACTION_TYPE_SAVE);
            return doSubmitTransaction();
        }


        /**
         * Executes the .net bridge method and returns its <code>TransactionResponse</code>.
         * Handles device initialization if response indicates device is not initialized.
         * @return <code>TransactionResponse</code> object.
         *
         */
        private TransactionResponse doSubmitTransaction () {
            if (WriteToLog) System.out.println ("REQUEST: " + toString());
            TransactionResponse tr = null;
            try {
                tr = submitTransaction (this);
                if(tr == null) {
                    System.err.println("RESPONSE: null");
                } else if(tr.TransactionMessage != null && tr.TransactionMessage.toLowerCase().indexOf("not initialized") >= 0) {
                    System.out.println("RESPONSE: " + tr.toString());
                    initDeviceKeys();
                } else if(WriteToLog) {
                    System.out.println("RESPONSE: " + tr.toString());
                }
            } catch (Throwable th) {
            	if(!WriteToLog) System.err.println("REQUEST: " + this.toString());
                System.err.println ("Exception from submitTransaction: " + th);
            }
            if(tr == null) {
                tr = new TransactionResponse();
                tr.setCallStatus ("1");
            }
            return tr;
        }

        /**
		 * Used for debugging/logging to see fields and values.
		 * @return - string with list of fields and values separated by comma.
		 */
        @Override
		public String toString() {
            StringBuilder sb = new StringBuilder();
			sb.append("TransactionType:").append(TransactionType).
					append(", TransactionId:").append(TransactionId).
					append(", RefTransactionId:").append(RefTransactionId).
					append(", OrderAmount:").append(Amount).
					append(", OrderDescriptor:").append(OrderDescriptor).
					append(", OrderID:").append (OrderId).
					append(", LocationAddress:").append(LocationAddress).
					append(", LocationZIP:").append(LocationZIP).
					append(", IsManualEntry:").append(IsManualEntry).
					append(", IsDebitCard:").append(IsDebitCard).
					append(", Language:").append(Language);
            if(AccountId != null && !AccountId.isEmpty())
					sb.append(", WalletID:").append(AccountId);
			return sb.toString();
		}

        /**
         * Returns the transaction id
         */
        public String getTransactionId() {
            return TransactionId;
        }
        public void setTransactionId (String s) {
            TransactionId = s;
        }

        public String getTransactionType() {
            return TransactionType;
        }
        public void setTransactionType(String TransactionType) {
            this.TransactionType = TransactionType;
        }


        public String getClientTransactionID() {
            return ClientTransactionId;
        }
        public void setClientTransactionID(String s) {
            ClientTransactionId = s;
        }

        public String getReferenceID() {
            return RefTransactionId;
        }
        public void setReferenceID(String s) {
            RefTransactionId = s;
        }

        public String getOrderAmount() {
            return Amount;
        }
        public void setOrderAmount(String s) {
            Amount = s;
        }

        public String getCardType() {
            return CardType;
        }
        public void setCardType(String s) {
            CardType = s;
        }

        public String getOrderDescriptor() {
            return OrderDescriptor;
        }
        public void setOrderDescriptor(String OrderDescriptor) {
            this.OrderDescriptor = OrderDescriptor;
        }

        public String getOrderID() {
            return OrderId;
        }
        public void setOrderID(String s) {
            OrderId = s;
        }

        public String getMerchantDescriptor() {
            return MerchantDescriptor;
        }
        public void setMerchantDescriptor(String s) {
            MerchantDescriptor = s;
        }

        public String getMerchantPassword() {
            return MerchantPassword;
        }
        public void setMerchantPassword(String s) {
            MerchantPassword = s;
        }

        public String getMerchantUser() {
            return MerchantUser;
        }
        public void setMerchantUser(String s) {
            MerchantUser = s;
        }

        public String getPaymenytPlatformURL() {
            return PaymenytPlatformURL;
        }
        public void setPaymenytPlatformURL (String s) {
            PaymenytPlatformURL = s;
        }

        public int getPaymentPlatformPort() {
            return PaymentPlatformPort;
        }
        public void setPaymentPlatformPort(int s) {
            PaymentPlatformPort = s;
        }

        public int getPaymentPlatformTimeout() {
            return PaymentPlatformTimeout;
        }
        public void setPaymentPlatformTimeout(int s) {
            PaymentPlatformTimeout = s;
        }

        public String getMerchantNumber() {
            return MerchantNumber;
        }
        public void setMerchantNumber(String s) {
            MerchantNumber = s;
        }

        public String getClientNumber() {
            return ClientNumber;
        }
        public void setClientNumber(String s) {
            ClientNumber = s;
        }


        public boolean isManualEntry() {
            return IsManualEntry;
        }
        public void setManualEntry(boolean ManualEntry) {
            IsManualEntry = ManualEntry;
        }


        public String getAccountID() {
            return AccountId;
        }
        public void setAccountID(String s) {
            AccountId = s;
        }

        public String getPaymentDeviceIssuerString() {
            return PaymentDeviceIssuerString;
        }
        public void setPaymentDeviceIssuerString(String PaymentDeviceIssuerString) {
            this.PaymentDeviceIssuerString = PaymentDeviceIssuerString;
        }

        public boolean isUnattended() {
            return IsUnattended;
        }
        public void setUnattended(boolean isUnattended) {
            this.IsUnattended = isUnattended;
        }

        public String getPaymentDeviceTypeString() {
            return PaymentDeviceTypeString;
        }
        public void setPaymentDeviceTypeString(String PaymentDeviceTypeString) {
            this.PaymentDeviceTypeString = PaymentDeviceTypeString;
        }

        public String getUSBPortName() {
            return CommPortName;
        }
        public void setUSBPortName(String CommPortName) {
            this.CommPortName = CommPortName;
        }


        public int getMaxSwipes() {
            return MaxSwipes;
        }
        public void setMaxSwipes(int s) {
            MaxSwipes = s;
        }

        public boolean isPromptForTip() {
            return PromptForTip;
        }
        public void setPromptForTip(boolean PromptForTip) {
            this.PromptForTip = PromptForTip;
        }


        public boolean isE2EEEnabled() {
            return E2EEEnabled;
        }
        public void setE2EEEnabled(boolean E2EEEnabled) {
            this.E2EEEnabled = E2EEEnabled;
        }

        public int getPinpadDataEntryTimeout() {
            return CommandTimeout;
        }
        public void setPinpadDataEntryTimeout(int CommandTimeout) {
            this.CommandTimeout = CommandTimeout;
        }

        public int getPinpadSwipeCardTimeout() {
            return PromptTimeout;
        }
        public void setPinpadSwipeCardTimeout(int PromptTimeout) {
            this.PromptTimeout = PromptTimeout;
        }


        public String getLocationName() {
            return LocationName;
        }
        public void setLocationName (String LocationName) {
            this.LocationName = LocationName;
        }

        public String getCCAddress() {
            return LocationAddress;
        }
        public void setCCAddress(String LocationAddress) {
            this.LocationAddress = LocationAddress;
        }

        public String getLocationCity() {
            return LocationCity;
        }
        public void setLocationCity(String LocationCity) {
            this.LocationCity = LocationCity;
        }

        public String getLocationState() {
            return LocationState;
        }
        public void setLocationState(String LocationState) {
            this.LocationState = LocationState;
        }

        public String getCCZip() {
            return LocationZIP;
        }
        public void setCCZip(String CCZip) {
            this.LocationZIP = CCZip;
        }


        public String getLanguage() {
            return Language;
        }
        public void setLanguage(String Language) {
            this.Language = Language;
        }


        public String getTerminalNumber() {
            return TerminalNumber;
        }
        public void setTerminalNumber(String TerminalNumber) {
            this.TerminalNumber = TerminalNumber;
        }

        public String getCachedObject() {
            return CachedObject;
        }
        public void setCachedObject(String CachedObject) {
            this.CachedObject = CachedObject;
        }

        public boolean isWriteToLog() {
            return WriteToLog;
        }
        public void setWriteToLog(boolean WriteToLog) {
            this.WriteToLog = WriteToLog;
        }


        public String getTenderType() {
            return TenderType;
        }

        public void setTenderType(String TenderType) {
            this.TenderType = TenderType;
        }

        public int getPinpadPINEntryTimeout() {
            return PINEntryTimeout;
        }

        public void setPinpadPINEntryTimeout(int PINEntryTimeout) {
            this.PINEntryTimeout = PINEntryTimeout;
        }

        public boolean isForceReversalAdviseForTest() {
            return ForceReversalAdviseForTest;
        }

        public void setForceReversalAdviseForTest(boolean forceReversalAdviseForTest) {
            ForceReversalAdviseForTest = forceReversalAdviseForTest;
        }

        public boolean isIsDebitCard() {
            return IsDebitCard;
        }

        public void setIsDebitCard(boolean IsDebitCard) {
            this.IsDebitCard = IsDebitCard;
        }
    }

    /**
     * Class used ass interface between scripting and .NET for transaction response result.
     * All methods should be public and weakly typed to avoid invocation errors
     * when .net call scripting methods.
     */
    public class TransactionResponse
        {

        /**
         * message if result code is not 0, displayed to user
         */
        private String TransactionMessage = null;

        /**
         * "0" if payment was successful, otherwise contains payment error code or null if fatal error
         */
        private String TransactionResultCode = null;

        /**
         * Transaction ID same as in request
         */
        private String ClientTransactionId = null;

        /**
         * AMS transaction ID
         */
        private String TransactionId = null;

        /**
         * Gateway result code
         */
        private String CCGResultCode = null;
        /**
         * Gateway authorization code
         */
        private String CCGAUTHCode = null;

        /**
         * Gateway transaction ID
         */
        private String CCGTransactionId = null;

        /**
         * Gateway error message
         */
        private String CCGErrorMessage = null;

        /**
         * Gateway response message
         */
        private String CCGResponseMessage = null;

        /**
         * Last four digits of card number
         */
        private String LastFourDigits = null;

        private String CCExpMonth = null;

        private String CCExpYear = null;


        private String AccountID = null;

        private String Amount = null;



        private String MerchantCTR = null;

        private String CustomerCTR = null;

        private String CardType = null;

        private boolean NeedVerify = false;

        private String callStatus = null;

        public String getUserErrorMessage() {
            if (TransactionMessage == null || TransactionMessage.isEmpty()) {
                if (TransactionResultCode != null && !TransactionResultCode.equals("0")) {
                    // non-zero code is processing result error
                    if(TransactionResultCode.isEmpty()) {
                        return "PinPad Device: Operation not completed";

                    }
                    return  "ActivePinPad result code: " + TransactionResultCode;
                } else
                    return null;
            } else if (CCGErrorMessage != null && !CCGErrorMessage.isEmpty()) {
                if (CCGErrorMessage.startsWith("PospadError:")) {
                	String error_message = CCGErrorMessage.replace("PospadError:", "");
                	if(error_message.equalsIgnoreCase("Pospad Error Code: 099")) return "Pinpad Timeout";
                    return error_message;
                } else if(CCGErrorMessage.equalsIgnoreCase("PIN Pad Not Initialized")){
                    return "Device keys initialized, please try again";
                }
            }
            return TransactionMessage;
        }

        public String getCCGResultCode() {
            return CCGResultCode;
        }
        public void setCCGResultCode(String s) {
            CCGResultCode = s;
        }

        public String getCCGResponseMessage() {
            return CCGResponseMessage;
        }
        public void setCCGResponseMessage(String s) {
            CCGResponseMessage = s;
        }

        public String getCCGErrorMessage() {
            return CCGErrorMessage;
        }
        public void setCCGErrorMessage(String s) {
            CCGErrorMessage = s;
        }

        public String getCCGAUTHCode() {
            return CCGAUTHCode;
        }
        public void setCCGAUTHCode(String s) {
            CCGAUTHCode = s;
        }


        public String getCCGAVSAddress() {
            return "";
        }

        public String getCCGAVSZIP() {
            return "";
        }

        public String getCCGCSC() {
            return "";
        }

        public String getTransactionMessage () {
            return TransactionMessage;
        }

        public void setTransactionMessage (String s) {
            TransactionMessage = s;
        }

        /**
         * "0" if payment was successful (approved), otherwise contains payment error code or null if fatal error
         *
         */
        public String getTransactionResultCode() {
            return TransactionResultCode;
        }

        public void setTransactionResultCode (String s) {
            TransactionResultCode = s;
        }

        public String getCardType() {
            return CardType;
        }

        public void setCardType(String s) {
            CardType = s;
        }

        /**
         * last four digits of PAN
         */
        public String getLastFourDigits() {
            return LastFourDigits;
        }

        public void setLastFourDigits(String s) {
            LastFourDigits = s;
        }

        public String getAccountID() {
            return AccountID;
        }

        public void setAccountID(String s) {
            AccountID = s;
        }

        public String getMerchantCTR() {
            return MerchantCTR;
        }

        public void setMerchantCTR(String s) {
            MerchantCTR = s;
        }
        public String getCustomerCTR() {
            return CustomerCTR;
        }

        public void setCustomerCTR(String s) {
            CustomerCTR = s;
        }

        public String getCallStatus() {
            return callStatus;
        }

        public void setCallStatus(String s) {
            callStatus = s;
        }

        public String toString()
            {
            StringBuilder sb = new StringBuilder();

			sb.append("TransactionMessage:").append(TransactionMessage).
					append(", TransactionResultCode:").append(TransactionResultCode).
					append(", ClientTransactionId:").append(ClientTransactionId).
					append(", CardType:").append(CardType).
					append(", MaskedNumber:").append(LastFourDigits).
                    append (", WalletID:").append(getAccountID()).
					append (", CCGResultCode:").append(CCGResultCode).
                    append(", CCGResponseMessage:").append(CCGResponseMessage).
		            append(", CCGErrorMessage:").append(CCGErrorMessage).

                    append (", CCGAUTHCode:").append (CCGAUTHCode).
					append (", CCExpYear:").append (CCExpYear).
					append (", CCExpMonth:").append (CCExpMonth).
                    append(", CallStatus:").append(callStatus).
		            append("\nMerchantCTR:").append (MerchantCTR).
                    append("\nCustomerCTR:").append (CustomerCTR);

                return sb.toString();
            }


        public String getClientTransactionID() {
            return ClientTransactionId;
        }

        public void setClientTransactionID(String s) {
            ClientTransactionId = s;
        }

        public String getAMSTransactionID() {
            return TransactionId;
        }

        public void setAMSTransactionID(String s) {
            TransactionId = s;
        }

        public String getCCGTransactionId() {
            return CCGTransactionId;
        }

        public void setCCGTransactionId(String CCGTransactionId) {
            this.CCGTransactionId = CCGTransactionId;
        }

        /**
         * Expiration month from card
         */
        public String getCCExpMonth() {
            return CCExpMonth;
        }

        public void setCCExpMonth(String CCExpMonth) {
            this.CCExpMonth = CCExpMonth;
        }

        /**
         * Expiration year from card
         */
        public String getCCExpYear() {
            return CCExpYear;
        }

        public void setCCExpYear(String CCExpYear) {
            this.CCExpYear = CCExpYear;
        }

        public String getAmount() {
            return Amount;
        }

        public void setAmount(String Amount) {
            this.Amount = Amount;
        }


        /**
         * true if verification is needed for card
         */
        public boolean isNeedVerify() {
            return NeedVerify;
        }

        public void setNeedVerify(boolean NeedVerify) {
            this.NeedVerify = NeedVerify;
        }
    }
}
