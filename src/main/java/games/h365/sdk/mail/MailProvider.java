package games.h365.sdk.mail;

/** Built by H365SDK and not called yet. */
public class MailProvider {
}
