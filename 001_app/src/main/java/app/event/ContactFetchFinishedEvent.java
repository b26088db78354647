package app.event;

import lombok.Data;

/**
 * Signals whether fetching the contacts has finished
 */
@Data
public class ContactFetchFinishedEvent {
	public boolean finished;

	public ContactFetchFinishedEvent(boolean finished) {
		this.finished = finished;
	}
}
