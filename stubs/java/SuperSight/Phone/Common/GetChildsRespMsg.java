/*
 * Stand-in for the video platform SDK's "child nodes" reply message (the stand-in platform never
 * sends one).
 */
package SuperSight.Phone.Common;

import java.util.ArrayList;
import java.util.List;

public class GetChildsRespMsg {
	private final List<Node> nodes = new ArrayList<Node>();

	public List<Node> getNodes() {
		return nodes;
	}
}
