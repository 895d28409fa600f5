/*
 * Stand-in for the video platform SDK's login reply message.
 */
package SuperSight.Phone.Common;

public class LoginRespMsg {
	private final boolean success;

	public LoginRespMsg(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
