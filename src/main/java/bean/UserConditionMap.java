/*
 * Wraps a mutable HashMap of conditions; serializing the wrapper works only if every stored value
 * is itself Serializable.
 */
package bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserConditionMap implements Serializable {
	public Map<String, Object> map = new HashMap<String, Object>();

}
