/*
 * Stand-in for the video platform SDK's device tree node (used as a type only).
 */
package SuperSight.Phone.Common;

public class Node {
}
