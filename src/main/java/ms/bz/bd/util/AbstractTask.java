/*
 * Base of the install SDK's tasks; it holds nothing of its own.
 */
package ms.bz.bd.util;

public abstract class AbstractTask {
}
