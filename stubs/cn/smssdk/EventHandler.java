// Stand-in for Mob SMSSDK (not available here): the callback of SMSSDK requests, overridden by its users
package cn.smssdk;

public class EventHandler {

	/**
	 * Called on a background thread when a request ends. event: SMSSDK.EVENT_*; result:
	 * SMSSDK.RESULT_COMPLETE or RESULT_ERROR; data: the answer, or a Throwable on error.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
