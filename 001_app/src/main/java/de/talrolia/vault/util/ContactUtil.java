package de.talrolia.vault.util;

/**
 * The same helpers under the name some callers use.
 */
public class ContactUtil extends app.contacts.ContactUtil {
}
