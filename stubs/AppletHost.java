/*
 * Stand-in for a web browser with its Java Plug-in. It opens a page, creates the applet of its
 * <applet> tag, hands it its <param>s, code and document base and status line, calls init() and
 * start(), runs the page's <script>s with Rhino (document.<name> is the applet, alert(text)
 * prints the text) and calls stop() as a browser leaving the page does.
 * It is also the page's window: its document.cookie is kept in a file under user.home.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class AppletHost extends JSObject implements AppletStub, AppletContext {
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final String[] COOKIE_DATE_FORMATS = {"EEE MMM dd HH:mm:ss zzz yyyy", "EEE, dd MMM yyyy HH:mm:ss zzz"};

    private final String html;
    private final URL documentBase;
    private final URL codeBase;
    private final String name;
    private final Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private Applet applet;
    private boolean active = false;
    private String status = "";

    private final JSObject document = new JSObject() {
        public Object getMember(String member) {
            return member.equals("cookie") ? readCookies() : null;
        }

        public void setMember(String member, Object value) {
            if (member.equals("cookie")) storeCookie(value.toString());
        }
    };

    public static void main(String[] args) throws Exception {
        AppletHost page = load(args[0]);
        page.runScripts();
        // A browser leaving a page also calls destroy() after stop(); this main calls only stop().
        page.getApplet().stop();
    }

    /** Opens the page and starts its applet, as a browser does. */
    public static AppletHost load(String page) throws Exception {
        AppletHost host = new AppletHost(new File(page));
        host.applet.init();
        host.active = true;
        host.applet.start();
        return host;
    }

    private AppletHost(File page) throws Exception {
        html = Files.readString(page.toPath());
        documentBase = page.toURI().toURL();
        // Only the first applet tag is read, whereas a browser creates an applet for each one on
        // the page.
        Matcher tag = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        if (!tag.find()) throw new IllegalArgumentException("No <applet> on " + page);
        Map<String, String> attributes = attributes(tag.group(1));
        String code_base = attributes.getOrDefault("codebase", ".");
        codeBase = new URL(documentBase, code_base.endsWith("/") ? code_base : code_base + "/");
        name = attributes.get("name");
        Matcher param = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(tag.group(2));
        while (param.find()) {
            Map<String, String> param_attributes = attributes(param.group(1));
            parameters.put(param_attributes.get("name"), param_attributes.get("value"));
        }
        String code = attributes.get("code").replaceFirst("\\.class$", "");
        applet = (Applet) new URLClassLoader(new URL[] {codeBase}).loadClass(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new HashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(tag);
        while (attribute.find()) {
            String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
            attributes.put(attribute.group(1).toLowerCase(), value);
        }
        return attributes;
    }

    /** Runs the page's scripts in order; an error is printed, as a browser's console does. */
    public void runScripts() {
        Context cx = Context.enter();
        try {
            Scriptable window = cx.initStandardObjects();
            Scriptable doc = cx.newObject(window);
            doc.put(name, doc, Context.javaToJS(applet, window));
            window.put("document", window, doc);
            window.put("alert", window, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    System.out.println(Context.toString(args.length > 0 ? args[0] : Undefined.instance));
                    return Undefined.instance;
                }
            });
            Matcher script = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
            while (script.find()) {
                int line = html.substring(0, script.start(1)).split("\n", -1).length;
                try {
                    cx.evaluateString(window, script.group(1), documentBase.toString(), line, null);
                } catch (RhinoException e) {
                    System.out.println("Script error: " + e.getMessage());
                }
            }
        } finally {
            Context.exit();
        }
    }

    public Applet getApplet() {
        return applet;
    }

    // the window of the page
    public Object getMember(String member) {
        return member.equals("document") ? document : null;
    }

    /**
     * Ignores the value, whereas a browser's window object keeps the new member.
     */
    public void setMember(String member, Object value) {
    }

    // the browser's cookie store: name = "expiry-millis value"
    private File cookieFile() {
        return new File(System.getProperty("user.home"), ".cookies");
    }

    private Properties cookies() {
        Properties cookies = new Properties();
        if (cookieFile().exists()) {
            try (Reader in = new FileReader(cookieFile())) {
                cookies.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return cookies;
    }

    private String readCookies() {
        Properties cookies = cookies();
        StringJoiner joined = new StringJoiner("; ");
        for (String cookie : cookies.stringPropertyNames()) {
            String[] expiry_value = cookies.getProperty(cookie).split(" ", 2);
            if (Long.parseLong(expiry_value[0]) > System.currentTimeMillis()) joined.add(cookie + "=" + expiry_value[1]);
        }
        return joined.toString();
    }

    private void storeCookie(String cookie) {
        String[] parts = cookie.split(";");
        long expires = Long.MAX_VALUE;
        for (int i = 1; i < parts.length; i++) {
            String[] attribute = parts[i].trim().split("=", 2);
            // Only the expires attribute is honoured here; path, domain and max-age, which a
            // browser applies, are ignored.
            if (attribute[0].equalsIgnoreCase("expires") && attribute.length == 2) expires = parseCookieDate(attribute[1].trim());
        }
        int eq = parts[0].indexOf('=');
        Properties cookies = cookies();
        cookies.setProperty(parts[0].substring(0, eq).trim(), expires + " " + parts[0].substring(eq + 1).trim());
        cookieFile().getParentFile().mkdirs();
        try (Writer out = new FileWriter(cookieFile())) {
            cookies.store(out, "cookies");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static long parseCookieDate(String date) {
        for (String format : COOKIE_DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        return Long.MAX_VALUE;
    }

    // AppletStub
    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String param) {
        return parameters.get(param);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        // Always null in this stub, where a browser's AppletContext returns a clip for the URL.
        return null;
    }

    public Image getImage(URL url) {
        // Always null in this stub, where a browser returns an Image for the URL.
        return null;
    }

    public Applet getApplet(String applet_name) {
        return applet_name.equalsIgnoreCase(name) ? applet : null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    /**
     * Does nothing, while a browser shows the document at that URL in place of the page.
     */
    public void showDocument(URL url) {
    }

    public void showDocument(URL url, String target) {
    }

    /** The status line; the applet prints its status itself. */
    public void showStatus(String text) {
        status = text;
    }

    /**
     * The stream is dropped and getStream always gives null, while the Java Plug-in keeps each
     * stream under its key.
     */
    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
