/*
 * Stand-in for the browser Java Plug-in's LiveConnect class: only the members the applet calls.
 * The window of a page is the AppletContext that the browser stand-in (AppletHost) hands the applet.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

    public abstract Object getMember(String name);

    public abstract void setMember(String name, Object value);

    /** The window of the page that holds the applet. */
    public static JSObject getWindow(Applet applet) {
        return (JSObject) applet.getAppletContext();
    }
}
