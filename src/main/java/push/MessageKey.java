/*
 * Holds the push msg_key value that makes MiPushReceiver open a web page.
 */
package push;

public class MessageKey {

    public static final String open_url = "open_url";
}
