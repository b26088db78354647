package app.event;

import app.contacts.Contact;

import lombok.Data;

/**
 * Signals that a contact was whitelisted or not
 */
@Data
public class ContactWhitelistedEvent {
	public Contact contactData;
	public boolean whiteListed;

	public ContactWhitelistedEvent(Contact contactData, boolean whiteListed) {
		this.contactData = contactData;
		this.whiteListed = whiteListed;
	}
}
