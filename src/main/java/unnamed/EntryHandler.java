/*
 * Callback that receives one parsed Item entry per call.
 */
package unnamed;

public interface EntryHandler {
	void handle(Item entry);
}
